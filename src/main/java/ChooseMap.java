/*
 * Runs a map-selection screen: a background image with a character marker that jumps between five
 * fixed screen spots. Up and down cycle the choice through 0–4 and move the marker. Fire sets a
 * flag. After that, Run starts the event tied to the choice instead of animating the marker, and
 * Paint stops drawing.
 */
import MG.Engin.J2ME.MGActData;
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;

public class ChooseMap 
{
	private int bgImage;
	private RoundNpc npc;
	private int choice;
	private boolean chosen;
	
	public ChooseMap(int c,dsWorld w)
	{
		npc =new RoundNpc();
		npc.readNpc((short)7);
		npc.setMGActData(new MGActData("act_"+npc.actId));
		npc.visible=true;
		npc.alwayShow=true;
		npc.changeState(0,true);	
		bgImage=MGPaintEngin.addImageToSource("startbg");
		
		choice=c;
		setPosition(choice);
	}
	
	public void KeyPressed(int code)
	{
		if(code==MGConfig.G_UP)
		{
			//上键
			
			choice++;
			// Up counts upward and wraps 4 to 0. Down counts downward and wraps 0 to 4.
			if(choice>4)
			{
				choice=0;
			}
			setPosition(choice);
		}
		else if(code==MGConfig.G_DOWN)
		{
			choice--;
			if(choice<0)
			{
				choice=4;
			}
			setPosition(choice);
		}
		else if(code==MGConfig.G_FIRE)
		{
			chosen=true;
		}
	}
	
	/**
	 * Only 0–4 move the marker; any other value leaves X and Y as they were.
	 */
	public void setPosition(int a)
	{
		switch(a)
		{
		case 0:
			npc.X=MGConfig.SW-70;
			npc.Y=MGConfig.SH-40;
			break;
		case 1:
			npc.X=70;
			npc.Y=MGConfig.SH-100;
			break;
		case 2:
			npc.X=50;
			npc.Y=140;
			break;
		case 3:
			npc.X=100;
			npc.Y=70;
			break;
		case 4:
			npc.X=125;
			npc.Y=160;
			break;
			
		}
	}
	
	public void Run()
	{
		if(chosen)
		{
			// Choice to event id: 0→65, 1→66, 2→68, 3→70, 4→72.
			switch(choice)
			{
			case 0:
				MGCanvas.startEventById((short)65);
				break;
			case 1:
				MGCanvas.startEventById((short)66);
				break;
			case 2:
				MGCanvas.startEventById((short)68);
				break;
			case 3:
				MGCanvas.startEventById((short)70);
				break;
			case 4:
				MGCanvas.startEventById((short)72);
				break;
			}
			return;
		}
		npc.Run();
	}

public void Paint(Graphics g)
{
	if(!chosen)
	{
		MGPaintEngin.drawMGImage(bgImage, 0.0F, 0.0F, g);
		npc.paint2(g, npc.imgId, npc.imgId2);
	}
}
}
