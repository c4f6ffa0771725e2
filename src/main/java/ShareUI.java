/*
 * Holds stateless drawing helpers that share the current Graphics colour and the character cell
 * size from dsWorld.fontWidth and fontHeight. Boxes, bars and popups are drawn with plain Graphics
 * calls, and the popups reuse rect for their frame. Digit strings are cut from a sprite sheet with
 * MGPaintEngin.clipDrawFrame. createMaskedImage builds a tinted translucent image from a blank
 * mutable image. drawTBDialog tiles a 32x32 border image into a dialog of any size, using the
 * local drawFrame to clip the partial tiles.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShareUI {

	/**
	 * 矩形框
	 */
	public void kuang(Graphics g,int x,int y,int w,int h,int RGB1,int RGB2){
		// The top half is filled with RGB1 and the bottom with RGB2, inset one pixel at each side;
		// side lines stop short of the ends so the corner pixels stay unpainted. With h 20 the top
		// fill covers rows 0 to 9 and the bottom fill covers rows 10 to 20.
		g.setColor(RGB1);
		g.fillRect(x + 1, y, w - 2, h / 2);

		g.drawLine(x, y + 1, x, y + h / 2 - 1);
		g.drawLine(x + w - 1, y + 1, x + w - 1, y + h / 2 - 1);

		g.setColor(RGB2);
		g.fillRect(x + 1, y + h / 2, w - 2, h / 2 + 1);

		g.drawLine(x, y + h / 2, x, y + h / 2 * 2 - 2);
		g.drawLine(x + w - 1, y + h / 2, x + w - 1, y + h / 2 * 2 - 2);
	}
	public void rect(Graphics g,int x,int y,int w,int h,int ColorOut,int ColorIn,int line){
		g.setColor(ColorOut);
		g.drawRect(x,y,w-1,h-1);
		g.setColor(ColorIn);
		g.fillRect(x + line, y + line, w - line * 2, h - line * 2);
	}
	/**
	 *血条
	 *最大值Max
	 *当前值Current
	 */
	public void ratio(Graphics g,int x,int y,int w,int h,int Current,int Max){
       // The width is scaled in float and truncated, using the caller's current colour: w 60,
       // Current 30 and Max 120 draw 15 px.
       g.fillRect(x,y,(int)((w*((float)Current/(float)Max))),h);
		
	}
	/**
	 * 绘制整型数字/image 数字 xy坐标 宽高 第几行 图像id
	 */
     public void drawNum(Graphics g,int num,int x,int y,int w,int h,int n,int imgId){
		
		// The sign is dropped, and each character minus '0' picks a sheet column, so 305 draws
		// columns 3, 0 and 5 from row n at x, x+w and x+2w.
		String str = String.valueOf(Math.abs(num));
		for (int i = 0; i < str.length(); i++) {
			MGPaintEngin.clipDrawFrame(imgId, (str.charAt(i)-48)*w, n, x+i*w, y, w, h, g);
		}
	}
     /**
      * 绘制浮点数字，"."使用图中第11帧
      */
     public void drawNum(Graphics g,float num,int x,int y,int w,int h,int n,int imgId){

 		// String.valueOf on a float always carries a fraction, so 3 becomes "3.0"; digits map as
 		// in the int version, while the dot uses sheet column 11 and is nudged 2 px left.
 		String str = String.valueOf(Math.abs(num));
 		String str1 = ".";
 		for (int i = 0; i < str.length(); i++) {
 			
 				if(str.charAt(i)!=str1.charAt(0)){
 					MGPaintEngin.clipDrawFrame(imgId, (str.charAt(i)-48)*w, n, x+i*w, y, w, h, g);
 				}else{
 					MGPaintEngin.clipDrawFrame(imgId, w*11, n, x+i*w - 2, y, w, h, g);
 				}
 				
		}
 	}
     
     /**
      * @param g
      * @param x 背景中心点X
      * @param y 背景中心点Y
      * @param w 背景的宽度
      * @param h 背景的高度
      * @param backGround 背景图
      * @param disposeText 文字图
      * @param backGround_Keys 按键图
      * @param count 按键图的帧
      */
	public void BJ(Graphics g,int x,int y,int w,int h,int backGround, int disposeText, int backGround_Keys,int count){
		//画背景
		MGPaintEngin.drawMGImage(backGround, x - w/2, y - h/2, g);
		//画文字
		MGPaintEngin.drawMGImage(disposeText, MGConfig.SW/2 - dsWorld.getWidth(disposeText)/2, MGConfig.SH/2 - h/2 - dsWorld.getHeight(disposeText) + 8, g);
		//画按键
		MGPaintEngin.drawFrame(backGround_Keys, 0, MGConfig.SW / 2 - dsWorld.getWidth(backGround_Keys)/ 2, MGConfig.SH / 2 - h/2- dsWorld.getHeight(backGround_Keys)/9, dsWorld.getWidth(backGround_Keys),dsWorld.getHeight(backGround_Keys)/9, count, g);
		
	}
	
	
	public void drawStr(String str,int x,int y,int width,Graphics g,int AnchorFlag){
		// Characters are placed one per font cell, wrapping after maxRow characters, and a width
		// of 0 keeps the whole string on one line. With width 60 and fontWidth 12, maxRow is 5, so
		// index 7 lands in column 2 of row 1.
		if(str == null) return;
		int maxRow = 0;
		if(width != 0) maxRow = width / dsWorld.fontWidth;
		else maxRow = str.length();
		switch(AnchorFlag){	
		case 0:break;
		// Anchor 1 centres the line on x by moving left half the line width; any other value
		// leaves x as the left edge.
		case 1:x -= (maxRow*dsWorld.fontWidth) / 2;break;
		}
		for (int i = 0; i < str.length(); i++) {
			g.drawString(String.valueOf(str.charAt(i)), x + i%maxRow*dsWorld.fontWidth, y + i/maxRow*dsWorld.fontHeight, 0);
		}
	}
	
	public void tankuang(Graphics g, int x , int y,int w,String str){
		// The box is fontHeight+4 tall and centred on (x,y), and it is drawn before the null
		// check, so a null str still shows an empty box.
		rect(g, x - w/2, y - dsWorld.fontHeight/2 - 2, w, dsWorld.fontHeight + 4, 0xE47616, 0x735722, 1);
		if(str == null)return;
		g.setColor(0x02FDE2);
		g.drawString(str, x - str.length()*dsWorld.fontWidth/2, y - dsWorld.fontHeight/2, 0);
	}
	
	public void tankuang(Graphics g, int x , int y,String TitleInfo,int color,String Yes,String No){
		// The box is the title length plus two character cells wide and four font lines tall,
		// centred on (x,y).
		int w = (TitleInfo.length()+2)*dsWorld.fontWidth;
		int h = 4*dsWorld.fontHeight;
		rect(g, x - w/2, y - h/2, w, h, 0xE47616, 0x735722, 1);
		// When Yes or No is null the empty frame is still drawn; the title sits 5 px below the
		// top, while Yes is left-aligned and No right-aligned on the third font line, 5 px inside
		// the edges.
		if(TitleInfo == null || Yes == null || No == null)return;
		g.setColor(color);
		g.drawString(TitleInfo, x - TitleInfo.length()*dsWorld.fontWidth/2, y - h/2 + 5, 0);
		g.drawString(Yes, x - w/2 + 5, y - h/2 - 5 + dsWorld.fontHeight*3, 0);
		g.drawString(No, x + w/2 - 5 - No.length()*dsWorld.fontWidth, y - h/2 - 5 + dsWorld.fontHeight*3, 0);
	}
	
	/**
	 * 生成按像素掩码和透明度处理的图片
	 * 
	 * */
	static javax.microedition.lcdui.Image createMaskedImage(int width, int height, int pixelmask, int alphamask)

    {

     // In MIDP a new mutable image is filled white, so after the AND every pixel equals
     // pixelmask's RGB; pixelmask 0xFF0000 yields pure red.
     Image temp = Image.createImage(width, height);

     int pixels[] = new int[width * height];

     temp.getRGB(pixels, 0, width, 0, 0, width, height);

     

     for (int i = 0; i < pixels.length; i++)

       pixels[i] &= pixelmask;

    

      // The top byte is replaced by alphamask, so only its low 8 bits survive the shift: alphamask
      // 0x80 turns 0xFF0000 into 0x80FF0000, half-transparent red.
      for (int i = 0; i < pixels.length; i++)

        pixels[i] = (alphamask << 24) | (pixels[i] & 0x00FFFFFF);

     

      // createRGBImage is called with processAlpha true so the alpha byte is honoured; the
      // collection request follows once the pixel buffer and mutable image are no longer
      // referenced.
      temp = Image.createRGBImage(pixels, width, height, true);

      System.gc();

      return temp;
      

    }
	public void drawTBDialog(Graphics g, int x, int y, int width, int height, Image img)

	 {

	   // img is read as a 32x32 sheet: 8x8 corners, 16x8 top and bottom edges, 8x16 side edges and
	   // a 16x16 centre tile.
	   Image topLeft = Image.createImage(img,0,0,8,8,0);

	   Image topRight = Image.createImage(img,24,0,8,8,0);

	   Image bottomLeft = Image.createImage(img,0,24,8,8,0);

	   Image bottomRight = Image.createImage(img, 24,24,8,8,0);

	   Image leftBottom = Image.createImage(img,0,8,8,16,0);

	   Image rightBottom = Image.createImage(img,24,8,8,16,0);

	   Image topBottom = Image.createImage(img,8,0,16,8,0);

	   Image bottomBottom = Image.createImage(img,8,24,16,8,0);

	   Image centerBottom = Image.createImage(
	     img,8,8,16,16,0);

	   int ramaiBarisH = (width / 16);
	   int ramaiBarisV = (height / 16);
	   if (ramaiBarisH % 16 != 0) {
	    ramaiBarisH++;
	   }
	   if (ramaiBarisV % 16 != 0) {
	    ramaiBarisV++;
	   }

	   // Walks a grid of 16 px cells. Corner cells are pinned to the exact rectangle corners using
	   // width-8 and height-8, and every other cell is placed at 8 plus (index-1)*16 from the
	   // origin.
	   for (int countBarisV = 0; countBarisV < ramaiBarisV; countBarisV++) {
	    for (int countBarisH = 0; countBarisH < ramaiBarisH; countBarisH++) {
	     if (countBarisV == 0 && countBarisH == 0) {
	      g.drawImage(topLeft, x, y, 0);
	     } else if (countBarisV == ramaiBarisV - 1 && countBarisH == ramaiBarisH - 1) {
	      g.drawImage(bottomRight, width + x - 8, height + y - 8, 0);
	     } else if (countBarisV == 0 && countBarisH == ramaiBarisH - 1) {
	      g.drawImage(topRight, width + x - 8, y, 0);
	     } else if (countBarisV == ramaiBarisV - 1 && countBarisH == 0) {
	      g.drawImage(bottomLeft, x, y + height - 8, 0);
	     } else if (countBarisV == 0) {
	      g.drawImage(topBottom, x + topLeft.getWidth() + ((countBarisH - 1) * topBottom.getWidth()), y, 0);

	      //修复操作
	      if (width % 16 != 0) {
	       // When width is not a multiple of 16, the second-to-last column also draws a strip
	       // width%16 wide one tile further right, covering the leftover span.
	       if (countBarisH == ramaiBarisH - 2) {
	        drawFrame(topBottom, 0, x + topLeft.getWidth() + countBarisH * topBottom.getWidth(), y, width % 16, topBottom.getHeight(), 0, g);
	       }
	      }
	     } else if (countBarisV == ramaiBarisV - 1) {
	      g.drawImage(bottomBottom, x+topLeft.getHeight() + ((countBarisH-1)* bottomBottom.getWidth())
	        , y + height
	          - bottomBottom.getHeight(), 0);

	      //tambal
	      if (width % 16 != 0) {
	       if (countBarisH == ramaiBarisH - 2) {
	        drawFrame(bottomBottom, 0, x + topLeft.getWidth() + countBarisH * bottomBottom.getWidth(), y + height - bottomBottom.getHeight(), width % 16, bottomBottom.getHeight(), 0, g);
	       }
	      }
	     } else if (countBarisH == 0) {
	      // The side edges use the same rule vertically: the second-to-last row adds a strip
	      // height%16 tall below.
	      g.drawImage(leftBottom, x, y + topLeft.getHeight() + ((countBarisV - 1) * leftBottom.getHeight()) , 0);
	      //tambal
	      if (height % 16 != 0 && countBarisV == ramaiBarisV - 2)
	       drawFrame(leftBottom, 0, x, y + topLeft.getHeight() + countBarisV * leftBottom.getHeight(), leftBottom.getWidth(), height % 16, 0, g);
	     } else if (countBarisH == ramaiBarisH - 1) {
	      g.drawImage(rightBottom, width + x - 8, y + topLeft.getHeight() + ((countBarisV - 1) * leftBottom.getHeight()), 0);
	      //tambal
	      if (height % 16 != 0 && countBarisV == ramaiBarisV - 2) 
	       drawFrame(rightBottom, 0, width + x - 8, y + topLeft.getHeight() + countBarisV * rightBottom.getHeight(), rightBottom.getWidth(), height % 16, 0, g);  
	      
	     } else {
	      g.drawImage(centerBottom, x + topLeft.getWidth() + ( (countBarisH-1) * centerBottom.getWidth()), y  + topLeft.getHeight() 
	        + ((countBarisV-1) * centerBottom.getHeight())
	        , 0);

	      //tambal
	      if (width % 16 != 0 && countBarisH == ramaiBarisH - 2) {
	        // Centre cells get a width%16 strip to the right and a height%16 strip below.
	        drawFrame(centerBottom, 0, x + topLeft.getWidth() + countBarisH * centerBottom.getWidth(), y + topLeft.getHeight() + (countBarisV-1)* centerBottom.getHeight(), width % 16, centerBottom.getHeight(), 0, g);
	      } 
	      if (height % 16 != 0 && countBarisV == ramaiBarisV - 2) {
	       drawFrame(centerBottom, 0, x + topLeft.getWidth() + ( (countBarisH-1) * centerBottom.getWidth()), y + topLeft.getHeight() + countBarisV * centerBottom.getHeight(), centerBottom.getWidth(), height % 16, 0, g);
	      }  
	      // Where both leftovers meet, one extra width%16 by height%16 patch fills the corner
	      // cell.
	      if (width % 16 != 0 && countBarisH == ramaiBarisH - 2 && countBarisV == ramaiBarisV - 2) {
	       drawFrame(centerBottom, 0, x + topLeft.getWidth() + countBarisH * centerBottom.getWidth(), y + topLeft.getHeight() + countBarisV * centerBottom.getHeight(), width % 16, height % 16, 0, g);
	       
	      }
	     }
	    }
	   }

	 }


	/**
	 * The clip is set to the target cell and the image is shifted so that frame (index, rows)
	 * lands inside it; index 2 with width 16 draws the image at x-32. Afterwards the clip is reset
	 * to the old origin with screen-size extent, and MGPaintEngin.restoreClip is called last.
	 */
	public void drawFrame(Image img,int index,int x,int y,int width,int height,int rows,Graphics g){
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		MGPaintEngin.saveClip(g);
		g.setClip(x, y, width, height);
		g.drawImage(img, x - width*index, y - height*rows, Graphics.LEFT|Graphics.TOP);
		g.setClip(clipX, clipY, MGConfig.SW, MGConfig.SH);
		MGPaintEngin.restoreClip(g);
	}


}
