/*
 * A two-choice dialog over the world. The mode picks the option texts, up or down toggles the
 * highlighted option, and fire carries out the choice by changing the world state, opening the
 * shop or starting a scripted event.
 */
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;

public class JChoose {
	
	private int dialogImageId;
	/**
	 * Highlighted option, always 0 or 1.
	 */
	private int point;
	private dsWorld world;
	private int mode;
	private String firstOption;
	private String secondOption;
	public JChoose(dsWorld world,int mode) {
		this.mode = mode;
		switch(this.mode){
			case 0:
				firstOption = "去南疆阻止兽神";
				secondOption = "先休息休息再说";
				break;
			case 1:
				firstOption = "给它们一点教训";
				secondOption = "交灵石息事宁人";
				break;
		}
		this.world = world;
		dialogImageId = MGPaintEngin.addImageToSource("UI06");
	}
	public void KeyPressed(int keyCode) {
		if(keyCode == MGConfig.G_UP || keyCode == MGConfig.G_DOWN){
			if(point == 0){
				point = 1;
			}else {
				point = 0;
			}
		}else if(keyCode == MGConfig.G_FIRE){
			if(mode == 0){
				if(point  == 0){
					// The first option moves on to world state 24 only when the message count is
					// 2. Otherwise it opens the shop, with text that depends on the send mode.
					if(MessageShop.alreadySend == 2){//已发两条短信
						System.out.println("change choosemap............");
						world.changeState(24);
					}else{
						if(MessageShop.sendMode ==0){
							dsWorld.showShop("开启所有精彩剧情阻止兽神复活拯救苍生，只需信息费4元，需发送2条短信2元/条(不含通信费)", 1, 4, 0);
						
						}else{
							dsWorld.showShop("开启所有精彩剧情阻止兽神复活拯救苍生，只需信息费4元，需发送1条短信4元/条(不含通信费)", 1, 4, 0);
						}
						
					}
				}else {
					MGCanvas.startEventById((short)64);
					
				}
			}else if(mode == 1){
				// Both choices return the world to normal logic before starting their event, 158
				// for the first and 156 for the second.
				if(point == 0){
					world.changeState(dsWorld.RUNLOGIC);
					MGCanvas.startEventById((short)158);
				}else{
					world.changeState(dsWorld.RUNLOGIC);
					MGCanvas.startEventById((short)156);
				}
			}
		}
	}
	
	public void Paint(Graphics g) {
		// The 160x64 box is centred on screen. The highlighted option is drawn red and the other
		// white, at 10 and 35 pixels below the box top.
		MGPaintEngin.drawDialog(g,(MGConfig.SW-160)/2, (MGConfig.SH-64)/2, 160,64, dialogImageId);
		if(point == 0){
			g.setColor(0xFF0000);
			g.drawString(firstOption, (MGConfig.SW-160)/2+10, (MGConfig.SH-64)/2+10, 0);
			g.setColor(0xFFFFFF);
			g.drawString(secondOption, (MGConfig.SW-160)/2+10, (MGConfig.SH-64)/2+35, 0);
		}else{
			g.setColor(0xFFFFFF);
			g.drawString(firstOption, (MGConfig.SW-160)/2+10, (MGConfig.SH-64)/2+10, 0);
			g.setColor(0xFF0000);
			g.drawString(secondOption, (MGConfig.SW-160)/2+10, (MGConfig.SH-64)/2+35, 0);
		}
		
		
	}
}
