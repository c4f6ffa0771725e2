/*
 * A sprite with no behaviour of its own: it paints its two images, switches frame lists and keeps
 * one Property.
 */
import MG.Engin.J2ME.MGSprite;

import javax.microedition.lcdui.Graphics;

public class RoundNpc extends MGSprite {
  public RoundNpc() {
  }

  public Property pro; //角色的属性
  public int dailogImage;

  public void runState(int frameNum) {
  }

  public void setProperty(String[] value) {
    Property p = new Property(value);
    // Only the first call keeps its Property; later calls build one and drop it.
    if (pro == null) {
      pro = p;
    }
  }

  public void changeState(int statetype, boolean resetFrameIndex) {
    changeFrameList(statetype, resetFrameIndex);
  }

  public void drawSprite(Graphics g, boolean show) {
    paint(g, this.imgId, this.imgId2);
  }

  public void killHP(int point, int type, int x, int y) {
  }

  public void procDeadEvent() {
  }

  public void dispose() {
  }

}
