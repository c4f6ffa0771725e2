/*
 * Draws the battle screen: background and actor name, bars and buff icons for the active player
 * and each enemy, the command menu with its animated cursor, and panels for experience, loot and
 * level-ups. The constructor loads only the background. AddImage must run once for each
 * batt.loadStep from 0 to 7 before the drawing methods that read the UI image ids or su, and Disp
 * releases the ids afterwards. Image ids are ints from MGPaintEngin, and a frame's size is a
 * sheet's width or height divided by its frame count. chooseTypeMove and strrun animate panelX,
 * panelWidth and panelHeight across calls, while selectedIndex and animFrame drive the menu.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleUI {
	/**
	 * The back number picks the background image, named bj plus that number. b is kept as batt and
	 * supplies the load step, players, targets and font sizes to the drawing methods.
	 */
	public BattleUI(int back,GameBattle b){
		batt=b;
		bgImageId=MGPaintEngin.addImageToSource("bj"+back);//加载图像
	}
	/**
	 * Loads at most two images per call, chosen by batt.loadStep, so loading can be spread across
	 * frames. Step 7 creates the ShareUI helper used by the bar drawing, and any other step value
	 * loads nothing.
	 */
	public void AddImage(){
		switch(batt.loadStep)
		{
		case 0:
			ct_Image=MGPaintEngin.addImageToSource("UI00");//下方角色
			xuan_Image=MGPaintEngin.addImageToSource("UI01");//选择
			break;
		case 1:
			xuanIcon_Image=MGPaintEngin.addImageToSource("UI02");//选项
			dialog_Image=MGPaintEngin.addImageToSource("UI03");
			break;
		case 2:
			hp_Image=MGPaintEngin.addImageToSource("UI04");//血条
			name_Image[0] = MGPaintEngin.addImageToSource("UITX0");//雷良
			break;
		case 3:
			name_Image[1] = MGPaintEngin.addImageToSource("UITX1");//雕丽芙
			name_Image[2] = MGPaintEngin.addImageToSource("UITX2");//琳丝缇
			break;
		case 4:
			num_Image=MGPaintEngin.addImageToSource("UINum1");//数字
			xuankuang_Image=MGPaintEngin.addImageToSource("UI21");//选项框
			break;
		case 5:
			xuankuang_Image1=MGPaintEngin.addImageToSource("UI22");//选项框
			buff_Image=MGPaintEngin.addImageToSource("buff");//buff和debuff
			break;
		case 6:
			buff_Image1=MGPaintEngin.addImageToSource("buff1");//怪物的buff图标
			sha_image=MGPaintEngin.addImageToSource("sha");//攻击的武器
			break;
		case 7:
			su=new ShareUI();//实例化独立UI角色
			break;
		}
	}
	/**
	 * Releases every id registered by the constructor and AddImage, then drops the cached
	 * translucent strip so that touKuang rebuilds it if it is drawn again.
	 */
	public void Disp(){
		MGPaintEngin.disposeImageDataSource(bgImageId);//关闭图像
		MGPaintEngin.disposeImageDataSource(ct_Image);//关闭图像
		MGPaintEngin.disposeImageDataSource(xuan_Image);//选择栏
		MGPaintEngin.disposeImageDataSource(xuanIcon_Image);
		MGPaintEngin.disposeImageDataSource(dialog_Image);
		MGPaintEngin.disposeImageDataSource(hp_Image);//血条
		MGPaintEngin.disposeImageDataSource(name_Image[0]);//雷良
		MGPaintEngin.disposeImageDataSource(name_Image[1]);//雕丽芙
		MGPaintEngin.disposeImageDataSource(name_Image[2]);//琳丝缇
		MGPaintEngin.disposeImageDataSource(num_Image);
		MGPaintEngin.disposeImageDataSource(xuankuang_Image);
		MGPaintEngin.disposeImageDataSource(xuankuang_Image1);//选项框的关闭
		MGPaintEngin.disposeImageDataSource(buff_Image);//buff的关闭
		MGPaintEngin.disposeImageDataSource(buff_Image1);//怪物buff的关闭
        MGPaintEngin.disposeImageDataSource(sha_image);//攻击剑的关闭
        bimg=null;//关闭小的透明框
	}
	//绘制头像
	public void npcXinXi(Graphics g,Npc[] up1){
		 // Counts the buff icons already drawn for each enemy, which places the next icon in one
		 // of four 19-pixel slots; for example, enemy 1's third icon goes at SW/3 + 2*19 + 2.
		 int[] buff1=new int[up1.length];
		touKuang(g,0,panelY-5);
		// Each enemy gets a column one third of the screen wide, starting at g0*SW/3.
		for(int g0=0;g0<up1.length;g0++){
			String name=up1[g0].name;
			int hp=up1[g0].pro.getHp();//玩家Hp
			int maxHp=up1[g0].pro.getMaxHp();//玩家最大Hp
			int x=g0*(MGConfig.SW/3);
			int y=260;
			paintUp(g,name,hp,maxHp,x,y,g0);
			// Buff icons are drawn only while the enemy is not ready. Flags 0, 2, 3 and 4 map to
			// frames 0 to 3 of the four-frame monster buff sheet, and flag 1 has no icon.
			if(!up1[g0].ready){
				for(int i=0;i<5;i++){
					if(up1[g0].flags[i]){
						switch(i){
						case 0:
							MGPaintEngin.drawFrame(buff_Image1,0,g0*(MGConfig.SW/3)+buff1[g0]%4*19+2,MGConfig.SH-19+2,dsWorld.getWidth(buff_Image1)/4,dsWorld.getHeight(buff_Image1),0,g);
							buff1[g0]++;
							break;
						case 2:
							MGPaintEngin.drawFrame(buff_Image1,1,g0*(MGConfig.SW/3)+buff1[g0]%4*19+2,MGConfig.SH-19+2,dsWorld.getWidth(buff_Image1)/4,dsWorld.getHeight(buff_Image1),0,g);
							buff1[g0]++;
							break;
						case 3:
							MGPaintEngin.drawFrame(buff_Image1,2,g0*(MGConfig.SW/3)+buff1[g0]%4*19+2, MGConfig.SH -19+2, dsWorld.getWidth(buff_Image1)/4, dsWorld.getHeight(buff_Image1), 0, g);
							buff1[g0]++;
							break;
						case 4:
							MGPaintEngin.drawFrame(buff_Image1,3,g0*(MGConfig.SW/3)+buff1[g0]%4*19+2, MGConfig.SH -19+2, dsWorld.getWidth(buff_Image1)/4, dsWorld.getHeight(buff_Image1), 0, g);
							buff1[g0]++;
							break;
						}
					 }
				  }
		       }
		  }
	  }
	//播放图片
	public void paintDown(Graphics g){
		// Centres the actor name horizontally by subtracting half its estimated width (character
		// count times font width), and vertically around y 27.
		MGPaintEngin.drawMGImage(bgImageId, 0 , 0, g);//播放背景图
		g.setColor(0xffffff);
		g.drawString(batt.actorName,MGConfig.SW/2 - batt.actorName.length()*dsWorld.fontWidth/2, 27-dsWorld.fontHeight/2, 0);
	 }
	//画玩家头像
	public void paintUp(Graphics g) {
		// The strip's y equals panelY. Stat bars go at (60, 273), the active player's portrait
		// comes from name_Image, and the status slot grid starts at x 145.
		touKuang(g,0,MGConfig.SH - 64+7);
		Attribute(g,60,273);
		MGPaintEngin.drawMGImage(name_Image[batt.activePlayer], 8, panelY+10, g);
		stateKuang(g,145,panelY+9,0);
	}
	//画怪头像
	public void paintUp(Graphics g,String name, int hp, int maxHp,int x, int y,int u) {
		///////////外框开始/////////////////////
		stateKuang(g,x,y,name.length()*dsWorld.fontWidth + 6, batt.fontHeight + 4);//开宽就+ 几个字
		// The name is highlighted if index u appears anywhere in batt.targetIndices, so several
		// enemies can be marked at once.
		for(int i=0;i<batt.targetIndices.length;i++){
			if(u==batt.targetIndices[i]){
				g.setColor(0x264db3);
			   g.fillRect(x+2,y+2,name.length()*dsWorld.fontWidth+2, batt.fontHeight);//选中目标的底色
			}
		}
		g.setColor(0x09d9c3);
		g.drawString(name,x+2,y+4,0);
		///////////////血条开始///////////////////////
		kuang(g,x,y+batt.fontHeight+4,77,13);
		MGPaintEngin.drawFrame(hp_Image, 0, x+1,y+batt.fontHeight+5, getWidth(hp_Image), getHeight(hp_Image)/3, 0, g);
		g.setColor(0x1ef364);
		// su.ratio fills the 48-pixel bar in the current green from hp against maxHp, using the
		// value from before the clamp below.
		su.ratio(g,x+29,y+8+batt.fontHeight+4,48, 3,hp,maxHp);
		// The clamp to 0 affects only the number drawn next.
		if(hp<0){
			hp=0;
		}
		
		// num_Image holds 14 equal glyphs, so each glyph is a fourteenth of the sheet's width.
		MGPaintEngin.drawMaxOrMinNum(g, hp,x+27,y+1+batt.fontHeight+4,getWidth(num_Image)/14,getHeight(num_Image),num_Image,maxHp);
		//画状态框
		for(int u1=0;u1<4;u1++){
			// Four empty 19-pixel slots are drawn along the bottom edge, starting at this enemy's
			// column.
			stateKuang(g,x+u1%4*19,MGConfig.SH-19,19,19);
		}
	   }
	
	//头像移动
	public boolean chooseTypeMove(boolean show){
		// Slides the menu panel with acceleration, adding 3 to moveSpeed before each move, so from
		// the starting value of 4 the steps are 7, 10 and 13 pixels. show moves panelX left to SW
		// minus the menu width plus 10; otherwise it moves right to SW, and any overshoot snaps to
		// the target. The method returns true only when the panel is already at its target, and it
		// then resets moveSpeed to 0, so later slides step 3, 6, 9.
		if(show){
			if(panelX>MGConfig.SW-getWidth(xuan_Image)+10){
				moveSpeed=moveSpeed+3;
				panelX=panelX-moveSpeed;
				if(panelX<=MGConfig.SW-getWidth(xuan_Image)+10){
					panelX=MGConfig.SW-getWidth(xuan_Image)+10;
				}
				return false;
			}else{
				moveSpeed=0;
				return true;
			}
		}else{
			if(panelX<MGConfig.SW){
				moveSpeed= moveSpeed+3;
				panelX=panelX+moveSpeed;
				if(panelX>=MGConfig.SW){
					panelX=MGConfig.SW;
				}
				return false;
			}else{
				moveSpeed=0;
				return true;
			}
		}
	}
	public boolean strrun(int w ,int h ){
		// Grows the result panel towards 9 characters wide and h+1 rows of font height plus 3
		// high, adding a quarter of each target per call and clamping, so from 0 it reaches full
		// size in four calls. It returns true once neither dimension changed in a call.
		int w1=9*dsWorld.fontWidth;
		int h1=(h+1)*(batt.fontHeight+3);
		boolean flags=false;
		if(panelWidth<w1){
			panelWidth=panelWidth+w1/4;
			flags=true;
			if(panelWidth>=w1){
				panelWidth=w1;
			}
		}
		if(panelHeight<h1){
			panelHeight=panelHeight+h1/4;
			flags=true;
			if(panelHeight>=h1){
				panelHeight=h1;
			}
		}
		if(!flags){
			return true;
		}else{
			return false;}
	}
	public void strExp(Graphics g,int x,int y,int exp){
		g.setColor(0x02FDE2);
		// The title is centred on x as six characters of batt.fontWidth, and the lines below start
		// 5 pixels inside the panel's left edge.
		g.drawString("战斗获得经验",x-batt.fontWidth*6/2,y-panelHeight/2+5,0);
		int num=0;
		num=num+1;
		// Writes one line for each non-null player, each showing the same exp. num counts only the
		// lines drawn, so null slots leave no gap.
		for(int i=0;i<batt.players.length;i++){//几个人物获得几个经验
			if(batt.players[i]!=null){
				g.drawString(batt.players[i].name+"获得:"+exp,x-panelWidth/2+5,y-panelHeight/2+(num*batt.fontHeight+3),0);
				num=num+1;
			}
		}
	}
	/**
	 * The box is sized by panelWidth and panelHeight around (x, y). The stone count goes on row 1
	 * and the loot names follow from row 2.
	 */
	public void strWupin(Graphics g,int x,int y,int jingb){
		stateKuang(g,x-panelWidth/2,y-panelHeight/2,panelWidth,panelHeight);
		g.setColor(0x02FDE2);
		int num=0;
		num=num+1;
		g.drawString("战斗获得物品",x-batt.fontWidth*6/2,y-panelHeight/2+5,0);
		g.drawString("获得灵石:"+jingb,x-panelWidth/2+5,y-panelHeight/2+1*(batt.fontHeight+3),0);
		num=num+1;
		// A loot row's offset is num*fontHeight+3, so with a font height of 12 the first loot name
		// (num 2) sits 27 pixels below the panel top.
		for(int y1=0;y1<batt.lootNames.length;y1++){
		g.drawString(batt.lootNames[y1], x-panelWidth/2+5, y-panelHeight/2+(num*batt.fontHeight+3), 0);
		num=num+1;
		}
		}
	
	/**
	 * pro1 holds the stats from before the level-up: index 7 is the old level, indices 0 to 4
	 * match the max HP, max SP, attack, magic and defence getters, and indices 5 and 6 are crit
	 * and dodge times 100. Each row shows the current value minus the stored one.
	 */
	public void shenji(Graphics g,int x,int y,int jingb,PlayAttribute pa,int[] pro1){
		stateKuang(g,x-panelWidth/2,y-panelHeight/2,panelWidth,panelHeight);
		g.setColor(0x02FDE2);
		int num=0;
		g.drawString(pa.name+"升级",x-batt.fontWidth*6/2,y-panelHeight/2+5,0);
		g.drawString(""+pro1[7]+"->"+pa.pro.getLv(),x-panelWidth/2+5,y-panelHeight/2+1*(batt.fontHeight+3),0);
		g.drawString("血量:+"+(pa.pro.getMaxHp()-pro1[0]),x-panelWidth/2+5,y-panelHeight/2+2*(batt.fontHeight+3),0);
		g.drawString("魔法:+"+(pa.pro.getMaxSp()-pro1[1]),x-panelWidth/2+5,y-panelHeight/2+3*(batt.fontHeight+3),0);
		g.drawString("物攻:+"+(pa.pro.getAct_L()-pro1[2]),x-panelWidth/2+5,y-panelHeight/2+4*(batt.fontHeight+3),0);
		g.drawString("仙伤:+"+(pa.pro.getMagic_L()-pro1[3]),x-panelWidth/2+5,y-panelHeight/2+5*(batt.fontHeight+3),0);
		g.drawString("防御:+"+(pa.pro.getDefence()-pro1[4]),x-panelWidth/2+5,y-panelHeight/2+6*(batt.fontHeight+3),0);
		// Crit is scaled by 100 and truncated to an int before pro1[5] is subtracted, then divided
		// back; for example, getCrit() of 0.25 with pro1[5] of 20 shows +0.05.
		int bj=(int)(pa.pro.getCrit()*100);
		g.drawString("爆击:+"+(bj-pro1[5])/100.0f,x-panelWidth/2+5,y-panelHeight/2+7*(batt.fontHeight+3),0);
		int bh=(int)(pa.pro.getDuck()*100);
		g.drawString("躲闪:+"+(bh-pro1[6])/100.0f,x-panelWidth/2+5,y-panelHeight/2+8*(batt.fontHeight+3),0);
		}
	/**
	 * Draws three bars 15 pixels apart for the active player: HP in green, SP in blue, and power
	 * in red against a fixed maximum of 100. Each fill starts 29 pixels right of x, and hp_Image
	 * is drawn whole afterwards over the bars' left ends.
	 */
	public void Attribute(Graphics g,int x,int y) {
		for(int i=0;i<3;i++){
			kuang(g,x,y+i*15,80,13);
			switch(i){
			case 0:
				g.setColor(0x1ef364);
				su.ratio(g,x+29,y+8,48, 3,batt.players[batt.activePlayer].pro.getHp(),batt.players[batt.activePlayer].getMaxHP());
				MGPaintEngin.drawMaxOrMinNum(g, batt.players[batt.activePlayer].pro.getHp(),x+29,y+1,getWidth(num_Image)/14,getHeight(num_Image),num_Image,batt.players[batt.activePlayer].getMaxHP());
				break;
			case 1:
				g.setColor(0x0f79cb);
				su.ratio(g,x+29,y+8+15,48, 3,batt.players[batt.activePlayer].pro.getSp(),batt.players[batt.activePlayer].getMaxSP());
				MGPaintEngin.drawMaxOrMinNum(g, batt.players[batt.activePlayer].pro.getSp(),x+29,y+1+15,getWidth(num_Image)/14,getHeight(num_Image),num_Image,batt.players[batt.activePlayer].getMaxSP());
				break;
			default:
				g.setColor(0xfd214a);
				su.ratio(g,x+29,y+8+30,48, 3,batt.players[batt.activePlayer].pro.getPow(),100);
				MGPaintEngin.drawMaxOrMinNum(g,batt.players[batt.activePlayer].pro.getPow(),x+29,y+1+30,getWidth(num_Image)/14,getHeight(num_Image),num_Image,100);
				break;
			}
		 }
		MGPaintEngin.drawMGImage(hp_Image, x+2,y+1, g);
	 }
	 public void stateKuang(Graphics g,int x,int y,int width){
		 for(int i=0;i<8;i++){
			 // (i)%8/4 gives row 0 for i from 0 to 3 and row 1 for i from 4 to 7, on a 23-pixel
			 // pitch.
			 stateKuang(g,x+i%4*23,y+(i)%8/4*23,21,21);
		 }
		 int i2=0;
		 x=x+2;
		 y=y+2;
		 // Flags 0, 2, 3, 4, 6, 7 and 8 map to frames 0 to 6 of the seven-frame buff sheet, and
		 // other flags draw nothing. i2 counts the icons drawn, so the fifth icon wraps to column
		 // 0 of the second row.
		 for(int i1=0;i1<batt.players[batt.activePlayer].statusFlags.length;i1++){
			 if(batt.players[batt.activePlayer].statusFlags[i1]){
				 switch(i1){
				 case 0:
					 MGPaintEngin.drawFrame(buff_Image,0,x+i2%4*23,y+i2/4*23,dsWorld.getWidth(buff_Image)/7,dsWorld.getHeight(buff_Image),0,g);
					 i2++;
					 break;
				 case 2:
					 MGPaintEngin.drawFrame(buff_Image,1,x+i2%4*23,y+i2/4*23,dsWorld.getWidth(buff_Image)/7,dsWorld.getHeight(buff_Image),0,g);
					 i2++;
					 break;
				 case 3:
					 MGPaintEngin.drawFrame(buff_Image,2,x+i2%4*23,y+i2/4*23,dsWorld.getWidth(buff_Image)/7,dsWorld.getHeight(buff_Image),0,g);
					 i2++;
					 break;
				 case 4:
					 MGPaintEngin.drawFrame(buff_Image,3,x+i2%4*23,y+i2/4*23,dsWorld.getWidth(buff_Image)/7,dsWorld.getHeight(buff_Image),0,g);
					 i2++;
					 break;
				 case 6:
					 MGPaintEngin.drawFrame(buff_Image,4,x+i2%4*23,y+i2/4*23,dsWorld.getWidth(buff_Image)/7,dsWorld.getHeight(buff_Image),0,g);
					 i2++;
					 break;
				 case 7:
					 MGPaintEngin.drawFrame(buff_Image,5,x+i2%4*23,y+i2/4*23,dsWorld.getWidth(buff_Image)/7,dsWorld.getHeight(buff_Image),0,g);
					 i2++;
					 break;
				 case 8:
					 MGPaintEngin.drawFrame(buff_Image,6,x+i2%4*23,y+i2/4*23,dsWorld.getWidth(buff_Image)/7,dsWorld.getHeight(buff_Image),0,g);
					 i2++;
					 break;
				 }
			 }
		 }
	 }
	//画一个黑底小框
	public void stateKuang(Graphics g,int x,int y,int width,int height){
		 // drawRect covers width-2 pixels from x+1, so the brown outline sits one pixel inside the
		 // black fill on every side.
		 g.setColor(0x000000);
		 g.fillRect(x, y, width, height);
		 g.setColor(0x664f32);
		 g.drawRect(x+1, y+1, width-3, height-3);
		}

	public void kuang(Graphics g,int x,int y,int width,int height){
		 // Draws a two-tone red frame, then a 50 by 5 socket 28 pixels in, which su.ratio later
		 // fills from x+29.
		 su.kuang(g,x,y, width, height,0xc64239, 0x9c3939);
		 su.rect(g,x+28,y+7,50,5,0x64334b,0x0,1);
		}
	 // 画控制菜单
	public void choose(Graphics g,int x,int y){
		// background
		MGPaintEngin.drawMGImage(xuan_Image, x, y, g);
		// For selectedIndex 0 to 3, the cursor cycles through eight frames: animFrame%4 picks the
		// column and animFrame/4 the row of the two-row xuankuang_Image sheet. Each slot is a
		// quarter of the icon sheet wide plus 4 pixels.
		drawChoiceIcons(g,x+15, y+10);
		if(selectedIndex<4){
			MGPaintEngin.clipDrawFrame(xuan_Image, 171, 16, x+30+selectedIndex*(getWidth(xuanIcon_Image)/4+4), y +16, 30, 30, g);
			MGPaintEngin.drawFrame(xuankuang_Image, animFrame%4, x +selectedIndex*(getWidth(xuanIcon_Image)/4+4), y - 5, getWidth(xuankuang_Image)/4, getHeight(xuankuang_Image)/2, animFrame/4, g);
			
			animFrame++;
			if (animFrame == 8) {
				animFrame = 0;
			}
		}
		else {
			// At index 4 or above, the sword animates over six frames of its 3 by 2 sheet:
			// animFrame runs from 0 to 5, with %3 giving the column and /3 the row. A value of 5
			// to 7 left by the cursor branch resets to 0.
			if (animFrame >=5) {
				animFrame = 0;
			}
			else {
				animFrame++;
			}
  		MGPaintEngin.drawFrame(sha_image, animFrame%3, x+selectedIndex*(getWidth(xuanIcon_Image)/4+4) + 19, y + 1, getWidth(sha_image)/3, getHeight(sha_image)/2, animFrame/3, g);

		}
		
	}
	/**
	 * Skips the selected icon, which is shown through frame selectedIndex of the larger highlight
	 * sheet. (i/3)<<1 shifts only the fourth icon right by 2 pixels.
	 */
	public void drawChoiceIcons(Graphics g,int x,int y) {
		for(int i=0; i<4; i++) {
			
			if(i!=selectedIndex){
			MGPaintEngin.drawFrame(xuanIcon_Image, i, x+i*(getWidth(xuanIcon_Image)/4+3)+((i/3)<<1),y,getWidth(xuanIcon_Image)/4,getHeight(xuanIcon_Image),0,g);//选项
			}
			
		 }
		// Centres the highlight on its slot by subtracting half the width difference between a
		// highlight frame and an icon frame, and half the height difference plus 5.
		MGPaintEngin.drawFrame(xuankuang_Image1,selectedIndex,x+selectedIndex*(getWidth(xuankuang_Image1)/4-3)-(getWidth(xuankuang_Image1)/4-getWidth(xuanIcon_Image)/4)/2,y-(getHeight(xuankuang_Image1)-getHeight(xuanIcon_Image))/2-5,getWidth(xuankuang_Image1)/4,getHeight(xuankuang_Image1),0,g);
	}
	public void touKuang(Graphics g,int x,int y){
		// The screen-wide, 64-pixel translucent dark strip is built once and cached in bimg until
		// Disp clears it.
		if (bimg == null) {
			bimg = ShareUI.createMaskedImage(MGConfig.SW, 64, 0x161616, 128);
		}
		g.drawImage(bimg,x, y, 0);
		
	}
	
	/**
	 * Gives the pixel width behind an id; a sheet of four frames has frames of getWidth/4.
	 */
	public int getWidth(int id){
		return MGPaintEngin.getImageFromSource(id).getWidth();
	}
	public int getHeight(int id){
		return MGPaintEngin.getImageFromSource(id).getHeight();
	}
	/**
	 * Countdown for slot i (0 to 2). The first call after a reset records the current time, and a
	 * call returns true once time milliseconds have passed, clearing the slot so the next call
	 * starts a new countdown. A time of 0 returns true on the first call.
	 */
	public boolean time1(int time,int i){
		if(!timerActive[i]){
			timestamps[i]=System.currentTimeMillis();
			timerActive[i]=true;
		}
		if(System.currentTimeMillis()-timestamps[i]>=time){
			timerActive[i]=false;
			return true;
		}
	return false;
	}
	
	private GameBattle batt;
	private ShareUI su;
	private Image bimg;
	/**
	 * Starts at SW, just off the right edge, until chooseTypeMove slides it in.
	 */
	int panelX=MGConfig.SW ;   //面板的坐标
	/**
	 * The result panel's size, grown from 0 by strrun.
	 */
	int panelWidth;
	int panelHeight;
	/**
	 * Start times and running flags for the three time1 slots.
	 */
	private long[] timestamps=new long[3];
	private boolean[] timerActive=new boolean[timestamps.length];
	/**
	 * The value 4 affects only the first slide, because chooseTypeMove sets this to 0 on arrival.
	 */
	private int moveSpeed=4;
	private int bgImageId;//存入背景图片
	private int ct_Image;//存入插图
	private int xuan_Image;//插图
	private int xuanIcon_Image;//存入选择图
	int dialog_Image;
	private int panelY=MGConfig.SH-64+7;
	private int baseY=0;
	private int hp_Image;//存入血条
	/**
	 * Portrait ids indexed by batt.activePlayer, loaded in steps 2 and 3.
	 */
	private int[] name_Image=new int[3];
	private int num_Image;
	private int xuankuang_Image;
	private int xuankuang_Image1;
	private int buff_Image;
	private int buff_Image1;
	private int sha_image;
	/**
	 * A counter shared by the cursor animation (0 to 7) and the sword animation (0 to 5) in
	 * choose.
	 */
	private int animFrame;
	/**
	 * Values 0 to 3 select one of the four icons, and higher values switch choose to the sword
	 * animation.
	 */
	byte selectedIndex;
}
