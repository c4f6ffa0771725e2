/*
 * Shows one line of speech at the bottom of the screen: a name tab, an optional portrait and a
 * text box whose text MGDrawString prints. The constructor parses a message holding a head id, a
 * name and text separated by "·". Run and KeyPressed drive the printer until it reports done,
 * after which Paing draws nothing, and Dispose frees both images and the printer.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGDrawString;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGWorld;

import javax.microedition.lcdui.Graphics;

public class ShowDailog {
	/**头像图片*/	
	private int headImageId;
	/**背景图*/	
	private int boxImageId;
	/**名字*/
	private String name;
	/**逐个显示的文字*/
	private MGDrawString textPrinter;
	/**绘制的x坐标*/
	private int drawX;
	/**绘制的y坐标*/
	private int drawY;
	/**绘制宽度*/
	private int width = 240;
	/**绘制高度*/
	private int height = 64;
	
	
	/**
	 * Set once the printer reports getIsBack; after that Run, KeyPressed and Paing do nothing.
	 */
	private boolean finished;
	
	/**
	 * Needs at least three fields and an integer first field, or indexing and parseInt throw. Head
	 * id 0 stores -1 so Paing skips the portrait. Example: "3·name·text" loads "headimage_3".
	 */
	public ShowDailog(String message){
	
		this.drawX = 0;
		this.drawY = MGConfig.SH-this.height;
		String[] s = MGWorld.split(message, "·");
		int headid = Integer.parseInt(s[0]);
		if(headid!=0){
			headImageId = MGPaintEngin.addImageToSource("headimage_"+headid);
		}else{
			headImageId = -1;
		}
		boxImageId = MGPaintEngin.addImageToSource("UI05");
		this.name = s[1];
		this.textPrinter = new MGDrawString(s[2],2, MGPaintEngin.defaultFont.getHeight()+5, false, MGConfig.SW2-10, 10, MGConfig.SH2-height+10);
		
	}
	
	
	public boolean getIsBack(){
		return finished;
	}
	
	public void Run(){
		
		if(!this.finished){
			this.textPrinter.Run();
			
			if(this.textPrinter.getIsBack()){
				this.finished = true;
			}
			else {
				// When the printer pauses and isContinue reports true, printing resumes without
				// waiting for a key.
				if(this.textPrinter.isContinue()){
					this.textPrinter.continuePrint();
				}
			}
		}
	}
	
	
	
	public void KeyPressed(int keyCode){
		if(!this.finished){
			this.textPrinter.KeyPressed(keyCode);
		}
	}
	
	public void Dispose(){
		MGPaintEngin.disposeImageDataSource(headImageId);
		MGPaintEngin.disposeImageDataSource(boxImageId);
		
		this.textPrinter.Dispose();
		
	}
		
	public void Paing(Graphics g){
		if(!this.finished){
			MGPaintEngin.drawDialog(g, 0, drawY-32, 96, 32, boxImageId);
				
			g.setColor(0xffffff);
			// The name is centred in the 96 by 32 tab that sits just above the text box.
			g.drawString(this.name, (96-g.getFont().stringWidth(this.name))/2, drawY-32+(32-g.getFont().getHeight())/2, 0);
			
			if(headImageId!=-1){
				
				// The portrait is right-aligned to the screen edge, with its bottom on the text
				// box top.
				MGPaintEngin.drawMGImage(headImageId, MGConfig.SW-MGPaintEngin.getImageFromSource(headImageId).getWidth(), drawY-MGPaintEngin.getImageFromSource(headImageId).getHeight(), g);
				
			}
			
			MGPaintEngin.drawDialog(g, 0, drawY, this.width, this.height, boxImageId);
			this.textPrinter.Paint(g);
		}
	}
}
