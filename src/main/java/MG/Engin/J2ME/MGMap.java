/*
 * Base for scrolling tile maps. Subclasses supply movement in eight directions and drawing, while
 * this class loads tile layers, answers per-pixel tile queries and scrolls to follow a sprite.
 * initMap builds a MapCMK whatever mapType is. readMapArray needs imageId and sourceImageIndex set
 * first, because it sizes the tile property table from that source image. The two tile queries
 * read the arrays it fills.
 */
package MG.Engin.J2ME;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public abstract class MGMap
{
	public abstract void moveUp(float distance);
	public abstract void moveDown(float distance);
	public abstract void moveLeft(float distance);
	public abstract void moveRight(float distance);
	public abstract void moveLU(float distance);
	public abstract void moveLD(float distance);
	public abstract void moveRU(float distance);
	public abstract void moveRD(float distance);
	public abstract void dispose();
	public abstract void drawMap(Graphics g);
	public byte[][] mapArray =null,upArray,topArrayLayer,tiledAngle;
	public byte[] mapSetup;
	public int tildeSize;
	public int sourceImageIndex,thirdImageIndex,rowImageCount;
	public int mapEndX,mapEndY;
	public int imageId = -1,imageId2 = -1;
	public int autoMoveSpeed;
	public float X,Y;
	public static MGMap initMap(int mapType,int mapNumber,int mapImageNumber,byte farMapNumber,short startX,short startY,int theMapRowImageCount,int autoMoveSpeed)
	{
		return new MapCMK(mapNumber,mapImageNumber,farMapNumber,startX,startY,theMapRowImageCount,autoMoveSpeed);
	}
	public int varibCount,tcount,tcount2,pl,plCount;
	public int varbX,varbY;
	public boolean isvarb;
	/**
	 * Scrolls only when the sprite's logical position has crossed the configured limit for its
	 * facing, with d as the overshoot. A small overshoot is closed exactly, a large one scrolls by
	 * moveSpeed plus autoMoveSpeed, and anything else by moveSpeed. For example, with moveSpeed 4
	 * and autoMoveSpeed 2, d 3 moves 3, d 10 moves 6 and d 5 moves 4. Facings other than the four
	 * listed leave the map unmoved.
	 */
	public void Run(MGSprite s)
	{
		int d = 0;
		switch(s.way)
		{
		case MGSprite.UP:
			if(s.getLogicY() >= MGConfig.mapUpLimit)
			{
				return;
			}
			d = MGConfig.mapUpLimit - s.getLogicY();
			if(d < ((int)s.moveSpeed))
			{
				moveUp(d);
			}
			else if(d > ((int)s.moveSpeed)+autoMoveSpeed)
				moveUp(((int)s.moveSpeed)+autoMoveSpeed);
			else
				moveUp(((int)s.moveSpeed));
			break;
		case MGSprite.DOWN:
			if(s.getLogicY() <= MGConfig.mapDownLimit)
			{
				return;
			}
			d = s.getLogicY() - MGConfig.mapDownLimit;
			if(d < ((int)s.moveSpeed))
			{
				moveDown(d);
			}
			else if(d > ((int)s.moveSpeed)+autoMoveSpeed)
				moveDown(((int)s.moveSpeed)+autoMoveSpeed);
			else
				moveDown(((int)s.moveSpeed));
			break;
		case MGSprite.LEFT:
			if(s.getLogicX() >= MGConfig.mapLeftLimit)
			{
				return;
			}
			d = MGConfig.mapLeftLimit - s.getLogicX();
			if(d < ((int)s.moveSpeed))
			{
				moveLeft(d);
			}
			else if(d > ((int)s.moveSpeed)+autoMoveSpeed)
				moveLeft(((int)s.moveSpeed)+autoMoveSpeed);
			else
				moveLeft(((int)s.moveSpeed));
			break;
		case MGSprite.RIGHT:
			if(s.getLogicX() <= MGConfig.mapRightLimit)
			{
				return;
			}
			d = s.getLogicX() - MGConfig.mapRightLimit;
			if(d < ((int)s.moveSpeed))
			{
				moveRight(d);
			}
			else if(d > ((int)s.moveSpeed)+autoMoveSpeed)
				moveRight(((int)s.moveSpeed)+autoMoveSpeed);
			else
				moveRight(((int)s.moveSpeed));
			break;
		}
	}
	public void readMapArray(int mapNum)
	{
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(MGConfig.packageName+"mapArray/map_"+mapNum+".map"));
		try
		{
			// Width and height are stored as unsigned bytes, so a raw -1 means 255, giving the
			// range 0 to 255.
			int w = dis.readByte();
			if(w<0)
			{
				w += 256;
			}
			int h = dis.readByte();
			if(h<0)
			{
				h += 256;
			}
			mapArray = new byte[h][w];
			upArray = new byte[h][w];
			tiledAngle = new byte [h][w];
			// Rows come from x over h and columns from y over w; each cell stores three
			// interleaved bytes, in the order mapArray, upArray, tiledAngle.
			for(int x=0;x<h;x++)
			{
				for(int y=0;y<w;y++)
				{
					mapArray[x][y] = dis.readByte();
					upArray[x][y] = dis.readByte();
					tiledAngle[x][y] = dis.readByte();
				}
			}
			int temp = dis.readByte();
			// A flag byte of 0 means an h-by-w top layer follows; any other value leaves
			// topArrayLayer as it was.
			if(temp == 0)
			{
				topArrayLayer = new byte[h][w];
				for(int x=0;x<h;x++)
				{
					for(int y=0;y<w;y++)
					{
						topArrayLayer[x][y] = dis.readByte();
					}
				}
			}
			dis.close();
			dis = new DataInputStream(getClass().getResourceAsStream(MGConfig.packageName + "mapImageInfo/mapImageInfo_"+imageId+".txt"));
			tildeSize = dis.readByte();
			
			// One property byte per tile of the source image; for example, a 160x96 image with
			// 16-pixel tiles gives 10*6 = 60 entries.
			mapSetup = new byte[(MGPaintEngin.getImageFromSource(sourceImageIndex).getWidth()/tildeSize)*(MGPaintEngin.getImageFromSource(sourceImageIndex).getHeight()/tildeSize)];
			for(int i=0;i<mapSetup.length;i++)
			{
				mapSetup[i] = dis.readByte();
			}
			dis.close();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Converts pixel coordinates to a tile cell clamped to the map edges. Returns 3 if the base
	 * tile, the upper tile or, when present, the top-layer tile there has property 3; otherwise
	 * returns 0.
	 */
	public byte getMapTildePro(int x,int y)
	{
		int tmp = y/tildeSize;
		if(tmp<0) tmp = 0;
		if(tmp>=mapArray.length)
			tmp = mapArray.length-1;
		
		int ta = x/tildeSize;
		if(ta<0) ta = 0;
		if(ta>=mapArray[0].length)
			ta = mapArray[0].length-1;
		
		int s = mapArray[tmp][ta];
		if(s < 0) s+=256;
		
		if(mapSetup[s]==3)
			return 3;
		
		s = upArray[tmp][ta];
		
		if(s < 0) s+=256;
		if(mapSetup[s]==3)
			return 3;
		
		if(topArrayLayer!=null)
		{
			s = topArrayLayer[tmp][ta];
			if(s < 0) s+=256;
			if(mapSetup[s]==3)
				return 3;
				
		}
		return 0;
	}
	
	
	/**
	 * Returns 1 when the upper tile's property is 1 or 3, otherwise the base tile's property; any
	 * exception also yields 1. For example, y 40 with 16-pixel tiles reads row 2.
	 */
	public byte getMapTilde(int x,int y)
	{
		try {
			int tmp = y/tildeSize;
			if(tmp<0) tmp = 0;
			if(tmp>=mapArray.length)
				tmp = mapArray.length-1;
			
			int ta = x/tildeSize;
			if(ta<0) ta = 0;
			if(ta>=mapArray[0].length)
				ta = mapArray[0].length-1;
			
			int s = upArray[tmp][ta];
			if(s < 0) s+=256;
				
			if(mapSetup[s]==1)
				return 1;
			
			if(mapSetup[s]==3)
				return 1;
			
				s = mapArray[tmp][ta];
			if(s < 0) s+=256;
			return mapSetup[s];
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	} 
		
	/**
	 * Stores x, y, the count and the interval, resets tcount to 0 and sets isvarb.
	 */
	public void varib(int x,int y,int tcount,int interval)
	{
		pl = interval;
		this.varbX = x;
		this.varbY = y;
		this.tcount = 0;
		this.varibCount = tcount;
		this.isvarb = true;
	}
	/**
	 * Leaves isvarb set and only lowers varibCount to 1.
	 */
	public void stopVarib()
	{
		varibCount = 1;
	}
}
