/*
 * Draws a volume settings screen. The constructor loads three images through MGPaintEngin, and
 * DisposeImage releases the same three ids. Paint clears the screen to black, draws two image
 * frames and five outlined bars, and fills bars in green from MGCanvas.ps.volume when isShowSound
 * there is set. KeyPressed steps the volume with left and right and raises isBack on the right
 * soft key.
 */
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;

public class Set {
	public boolean isBack;
	//资源索引
	private int fontImageId;
	private int uiImageId;
	private int uiImageId2;
	
	//设置行列起点坐标
	private int barX = 80;
	private int barBaseY = 170;
	
	public Set(){
		AddImage();
	}
	public void AddImage(){
		fontImageId = MGPaintEngin.addImageToSource("font4");
		uiImageId = MGPaintEngin.addImageToSource("UI51");
		uiImageId2 = MGPaintEngin.addImageToSource("UI52");
	}
	public void DisposeImage(){
		MGPaintEngin.disposeImageDataSource(fontImageId);
		MGPaintEngin.disposeImageDataSource(uiImageId);
		MGPaintEngin.disposeImageDataSource(uiImageId2);
	}
	
	public void Run(){
		
	}
	public void Paint(Graphics g){
		g.setColor(200,200,200);
		g.setColor(0x000000);
		g.fillRect(0,0,MGConfig.SW,MGConfig.SH);
		
		MGPaintEngin.drawFrame(fontImageId, 0, MGConfig.SW-dsWorld.getWidth(fontImageId)-5, MGConfig.SH-dsWorld.getHeight(fontImageId)/2-5, dsWorld.getWidth(fontImageId), dsWorld.getHeight(fontImageId)/2, 1, g);
		MGPaintEngin.drawFrame(uiImageId, 0, MGConfig.SW/2-dsWorld.getWidth(uiImageId)/2, MGConfig.SH/3, dsWorld.getWidth(uiImageId), dsWorld.getHeight(uiImageId)/2, 0, g);

		g.setColor(0xffffff);
		//绘制五条柱形框		
		if(!MGCanvas.ps.isShowSound){
			for(int i=0;i<5;i++){
				// Each bar sits 15 px right of the last and reaches 8 px higher, while every bar's
				// bottom stays at y 175; for i 4 that gives x 140, y 138 and height 37.
				g.drawRect(barX+i*15,barBaseY-(i<<3),5,(5+(i<<3)));
			}
		}else{
			for(int i=0;i<5;i++){
				
				g.drawRect(barX+i*15,barBaseY-(i<<3),5,(5+(i<<3)));
				
			}
			g.setColor(0x00ff00);
			// One bar is filled per 20 volume, inset one pixel inside its outline; volume 60 fills
			// bars 0 to 2.
			for(int i=0;i<MGCanvas.ps.volume/20;i++){
				g.fillRect(barX+1+i*15,barBaseY+1-(i<<3),4,(4+(i<<3)));
			}
		}
	}
	public void KeyPressed(int keyCode){
		if(keyCode == MGConfig.G_RIGHT){
			MGCanvas.ps.setVolume(true);
		}else if(keyCode == MGConfig.G_LEFT){
			MGCanvas.ps.setVolume(false);
		}else if(keyCode == MGConfig.G_RIGHT_SOFT){
			// Nothing in this class clears this flag.
			isBack = true;
		}
	}
	public void KeyRelease(int keyCode){
	}
}
