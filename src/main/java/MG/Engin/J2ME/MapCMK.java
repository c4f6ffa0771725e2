/*
 * Scrolls a tile map by drawing a pre-rendered buffer one tile larger than the view on each side
 * at a sub-tile offset. Movement calls clamp the camera position X, Y to the map and add the
 * distance actually moved to offsetX/offsetY. Each time an offset reaches a full tile, moveCache
 * shifts the buffer by one tile through a scratch buffer and renders only the newly exposed strip.
 * tempX/tempY give the tile ranges that the strip covers.
 */
package MG.Engin.J2ME;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapCMK extends MGMap
{
	/**
	 * Pixel position from which calcColumnRange and calcRowRange take the first visible column and
	 * row. moveCache sets these before it draws a strip.
	 */
	public float tempX;
	public float tempY;
	
	//地图分成小格时，一行有多少格
	private int tilesPerRow;
	//保存地图图片的指定区域显示缓存
	private int tcacheIndex;
	/**
	 * Scratch buffer of the same size as the cache: the cache is drawn into it shifted by one
	 * tile, and the result is copied back.
	 */
	private Graphics tcacheGraphics;
	//保存地图图片的本次显示缓存
	private int cacheIndex;
	private Graphics cacheGraphics;
	//缓存图片的绘制偏移
	private float offsetX;
	/**
	 * Pixel offset of the cache within its one-tile border. It stays strictly between -tildeSize
	 * and tildeSize because it wraps in the fire methods.
	 */
	private float offsetY;
	//缓存状态区域宽度
	private int viewWidth;
	//缓存状态区域高度
	private int viewHeight;
	//向那移动
	private int moveDirection;
	//地图向上发生位移
	public static final byte UP = 4;
	//地图向下发生位移
	public static final byte DOWN = 5;
	//地图向左发生位移
	public static final byte LEFT = 6;
	//地图向右发生位移
	public static final byte RIGHT = 7;
	//地图要显示的第一行
	private int topRow;
	//地图要显示的最后一行
	private int bottomRow;
	//从地图左面开始显示的列
	private int leftCol;
	//地图右面显示到的列
	private int rightCol;
	
	/**
	 *
	 * @param mapNumber 地图数据编号
	 * @param mapImageNumber 地图图片编号
	 * @param farMapNumber 远景背景编号
	 * @param startX 玩家或镜头的开始X坐标
	 * @param startY 玩家或镜头的开始Y坐标
	 * @param rowMax 地图图片的一行有多少个小格
	 * @param autoMoveSpeed 自动移动地图的速度（0为不自动移动）
	 */
	public MapCMK(int mapNumber, int mapImageNumber, byte farMapNumber, 
			short startX, short startY, int rowMax, int autoMoveSpeed)
	{
		super();
		imageId = mapImageNumber;
		imageId2 = farMapNumber;
		this.autoMoveSpeed = autoMoveSpeed;
		if(imageId != 0)
		{
			sourceImageIndex = MGPaintEngin.addImageToSource("map_"+imageId);
			readMapArray(mapNumber);
		}
		tilesPerRow = rowMax;
		if(imageId2 != 0)
		thirdImageIndex = MGPaintEngin.addImageToSource("farbg_"+imageId2);
		else
			thirdImageIndex = -1;
		// Rounds SW2 up to a whole number of tiles: with 16-pixel tiles, 250 becomes 256 and 240
		// stays 240.
		viewWidth = (MGConfig.SW2 + tildeSize - 1) / tildeSize * tildeSize;
		viewHeight = (MGConfig.SH2 + tildeSize - 1) / tildeSize * tildeSize;
		if(mapArray != null)
		{
			mapEndX = (short) (mapArray[0].length *tildeSize - MGConfig.SW);
			// Largest camera positions. The horizontal limit subtracts SW, while the vertical one
			// subtracts SH2.
			mapEndY = (short) (mapArray.length *tildeSize - MGConfig.SH2);
			X = 0;
			Y = 0;
		}
		// Both buffers get one extra tile on every side, so a strip can be drawn off-view before
		// it scrolls in.
		cacheIndex = MGPaintEngin.addImageToSource("cache", Image.createImage(viewWidth+(tildeSize<<1), viewHeight+(tildeSize<<1)));
		cacheGraphics = MGPaintEngin.getImageFromSource(cacheIndex).getGraphics();
		cacheGraphics.setColor(0x00000000);
		cacheGraphics.fillRect(0, 0, viewWidth + (tildeSize << 1), viewHeight + (tildeSize << 1));
		tcacheIndex = MGPaintEngin.addImageToSource("tcache", Image.createImage(viewWidth+(tildeSize<<1), viewHeight+(tildeSize<<1)));
		tcacheGraphics = MGPaintEngin.getImageFromSource(tcacheIndex).getGraphics();
		tcacheGraphics.setColor(0x00000000);
		tcacheGraphics.fillRect(0, 0, viewWidth + (tildeSize << 1), viewHeight + (tildeSize << 1));
		
		if(mapArray != null)
		{
			tempX = X;
			tempY = Y;
			calcRowRange();
			calcColumnRange();
			// Fills the inner block at tile cell (1,1), then the four border strips around it, all
			// from tempX = X and tempY = Y.
			drawTiles(cacheGraphics, 1, 1);
			cacheRight(cacheGraphics);
			cacheLeft(cacheGraphics);
			cacheDown(cacheGraphics);
			cacheUp(cacheGraphics);
			offsetX = 0;
			offsetY = 0;
		}
		// Can only move right and down, so it relies on X and Y having just been set to 0 above.
		centerOn(startX, startY);
	}
	
	//销毁背景数据
	public void dispose()
	{
		// Resets each index to -1 after it is released.
		MGPaintEngin.disposeImageDataSource(sourceImageIndex);
		sourceImageIndex = -1;
		MGPaintEngin.disposeImageDataSource(cacheIndex);
		cacheIndex = -1;
		MGPaintEngin.disposeImageDataSource(tcacheIndex);
		tcacheIndex = -1;
		MGPaintEngin.disposeImageDataSource(thirdImageIndex);
		thirdImageIndex = -1;
	}
	
	/**
	 * Steps one tile at a time until the start point is within half a view of X and Y, or the map
	 * end is reached. Each step goes through moveRight/moveDown, so the cache stays in step with
	 * the camera.
	 */
	private void centerOn(int StartX, int StartY)
	{
		while (StartX - X > viewWidth / 2)
		{
			if (X >= mapEndX)
			{
				X = mapEndX;
				break;
			}
			moveRight(tildeSize);
		}
		while (StartY - Y > viewHeight/2)
		{
			if (Y >= mapEndY)
			{
				Y = mapEndY;
				return;
			}	
				moveDown(tildeSize);
		}
	}
	
	public void drawMap(Graphics g)
	{
		// The far background is drawn first at the screen origin, under the tile cache.
		if(thirdImageIndex != -1)
		{
			System.out.println("-11111111111111111111111111111");
			MGPaintEngin.drawMGImage(thirdImageIndex, 0.0F, 0.0F, g);
		}
		// While isvarb is set, every pl-th frame draws the cache displaced by -varb and then by
		// +varb on alternate turns. tcount counts completed pairs, and the effect ends when tcount
		// reaches varibCount. With varibCount 0, tcount is forced to 100, the method returns and
		// isvarb stays set.
		if(isvarb)
		{
			plCount++;
			if(plCount == pl)
			{
				plCount = 0;
				if(tcount2 == 0)
				{
					tcount2 = 1;
					// Subtracting tildeSize hides the buffer's one-tile border.
					MGPaintEngin.drawMGImage(cacheIndex, (offsetX - tildeSize - varbX), (offsetY - tildeSize - varbY), g);
				}
				else
				{
					tcount2 = 0;
					MGPaintEngin.drawMGImage(cacheIndex, (offsetX - tildeSize + varbX), (offsetY - tildeSize + varbY), g);
					tcount++;
				}
				if(varibCount == 0)
				{
					tcount = 100;
					return;
				}
				if(tcount >= varibCount)
				{
					isvarb = false;
				}
			}
			else
			MGPaintEngin.drawMGImage(cacheIndex, (offsetX - tildeSize), (offsetY - tildeSize), g);
		}
		else
		MGPaintEngin.drawMGImage(cacheIndex, (offsetX - tildeSize), (offsetY - tildeSize), g);
	}
	
	/**
	 * Copies the cache into tcache moved one tile opposite to the camera, renders the exposed
	 * strip there, and copies the result back. The cache cannot be drawn onto itself.
	 */
	public void moveCache(int nDirect)
	{
		switch (nDirect)
		{
			case UP:
			{
				// Adding tildeSize - 1 makes the division in calcRowRange round up: with 16-pixel
				// tiles, Y 17 gives row 2, so cacheUp draws row 1 into cache row 0.
				tempY = Y + tildeSize - 1;
				MGPaintEngin.drawMGImage(cacheIndex, 0.0F, tildeSize, tcacheGraphics);
				cacheUp(tcacheGraphics);
				MGPaintEngin.drawMGImage(tcacheIndex, 0.0F, 0.0F, cacheGraphics);
				break;
			}
			case DOWN:
			{
				tempY = Y;
				MGPaintEngin.drawMGImage(cacheIndex, 0.0F, -tildeSize, tcacheGraphics);
				cacheDown(tcacheGraphics);
				MGPaintEngin.drawMGImage(tcacheIndex, 0.0F, 0.0F, cacheGraphics);
				break;
			}
			case LEFT:
			{
				tempX = X + tildeSize - 1;
				MGPaintEngin.drawMGImage(cacheIndex, tildeSize, 0.0F, tcacheGraphics);
				cacheLeft(tcacheGraphics);
				MGPaintEngin.drawMGImage(tcacheIndex, 0.0F, 0.0F, cacheGraphics);
				break;
			}
			case RIGHT:
			{
				tempX = X;
				MGPaintEngin.drawMGImage(cacheIndex, -tildeSize, 0.0F, tcacheGraphics);
				cacheRight(tcacheGraphics);
				MGPaintEngin.drawMGImage(tcacheIndex, 0.0F, 0.0F, cacheGraphics);
				break;
			}
			default:
				break;
		}
	}
	//向上缓存
	private void cacheUp(Graphics g)
	{
		// Each strip is widened by one tile at both ends so that the corner cells of the border
		// are filled too.
		calcRowRange();
		calcColumnRange();
		leftCol--;
		rightCol++;
		bottomRow = topRow;
		topRow--;
		drawTiles(g, 0, 0);
	}
	
	private void cacheDown(Graphics g)
	{
		calcRowRange();
		calcColumnRange();
		leftCol--;
		rightCol++;
		topRow = bottomRow;
		bottomRow++;
		// Targets the last tile row of the cache: a 272-pixel cache with 16-pixel tiles gives row
		// 16.
		drawTiles(g, (MGPaintEngin.getImageFromSource(cacheIndex).getHeight() / tildeSize) - 1, 0);
	}
	
	private void cacheRight(Graphics g)
	{
		calcRowRange();
		calcColumnRange();
		topRow--;
		bottomRow++;
		leftCol = rightCol;
		rightCol++;
		drawTiles(g, 0, (MGPaintEngin.getImageFromSource(cacheIndex).getWidth() / tildeSize) - 1);
	}
	
	private void cacheLeft(Graphics g)
	{
		calcRowRange();
		calcColumnRange();
		topRow--;
		bottomRow++;
		rightCol = leftCol;
		leftCol--;
		drawTiles(g, 0, 0);
	}
	
	/**
	 * rightCol is exclusive: leftCol plus the number of view columns.
	 */
	private void calcColumnRange()
	{
		leftCol = (int) (tempX / tildeSize);
		rightCol = viewWidth / tildeSize;
		rightCol = leftCol + rightCol;
	}
	
	private void calcRowRange()
	{
		topRow = (int)(tempY / tildeSize);
		bottomRow = viewHeight / tildeSize;
		bottomRow = topRow + bottomRow;
	}
	
	/**
	 * Draws rows topRow up to but not including bottomRow, and columns leftCol up to but not
	 * including rightCol, into the buffer starting at tile cell (row, col). Cells outside the map
	 * are skipped but still advance the target position, so later tiles stay aligned.
	 */
	private void drawTiles(Graphics g, int row, int col)
	{
		int tempRow = 0;
		int tempCol = 0;
		//行显示的地图索引
		tempRow = topRow;
		//行显示的地图位置
		int rRow = row;
		int rCol = 0;
		int index = 0;
		while (tempRow < bottomRow)
		{
			if (tempRow < mapArray.length && tempRow >= 0)
			{
				//列显示地图位置
				rCol = col;
				//列显示的地图索引
				tempCol = leftCol;
				while (tempCol < rightCol)
				{
					if (tempCol < mapArray[0].length && tempCol >= 0)
					{
						// A zero base tile means an empty cell, and then the upper layer is not
						// drawn either.
						if (mapArray[tempRow][tempCol] != 0)
						{
							//索引
							index = mapArray[tempRow][tempCol];
							//大于127时出现负值
							if(index < 0) index += 256;
							//旋转
							if(tiledAngle[tempRow][tempCol] > 0 && tiledAngle[tempRow][tempCol] < 10)
							{
								// The tile's source cell in the sheet is index % tilesPerRow
								// across and index / tilesPerRow down. With 8 tiles per row, index
								// 13 comes from column 5, row 1. An angle from 1 to 9 is passed as
								// the transform for the base layer.
								MGPaintEngin.drawRegion(g, sourceImageIndex, (index % tilesPerRow)*tildeSize, 
										(index / tilesPerRow)*tildeSize, tildeSize, tildeSize, 
										tiledAngle[tempRow][tempCol], rCol*tildeSize, rRow*tildeSize, 0);
							}
							else
							{
								MGPaintEngin.drawRegion(g, sourceImageIndex, (index % tilesPerRow)*tildeSize, 
										(index / tilesPerRow)*tildeSize, tildeSize, tildeSize, 
										0, rCol*tildeSize, rRow*tildeSize, 0);
							}
							if(upArray[tempRow][tempCol] != 0)
							{
								index = upArray[tempRow][tempCol];
								if(index < 0) index += 256;
								// Angles from 11 to 19 apply to the upper layer instead, and their
								// last digit is the transform.
								if(tiledAngle[tempRow][tempCol] > 10 && tiledAngle[tempRow][tempCol] < 20)
								{
									MGPaintEngin.drawRegion(g, sourceImageIndex, (index % tilesPerRow)*tildeSize, 
											(index / tilesPerRow)*tildeSize, tildeSize, tildeSize, 
											tiledAngle[tempRow][tempCol]%10, rCol*tildeSize, rRow*tildeSize, 0);
								}
								else
								{
									MGPaintEngin.drawRegion(g, sourceImageIndex, (index % tilesPerRow)*tildeSize, 
											(index / tilesPerRow)*tildeSize, tildeSize, tildeSize, 
											0, rCol*tildeSize, rRow*tildeSize, 0);
								}
							}
						}
						rCol++;
					}
					else
						rCol++;
					tempCol++;
				}
				rRow++;
			}
			else
				rRow++;
			tempRow++;
		}
	}	
	
	/**
	 * Each diagonal move applies the vertical part first, then the horizontal part, and each part
	 * is clamped on its own.
	 */
	public void moveLU(float distance)
	{
		moveUp(distance);
		moveLeft(distance);
	}
	public void moveLD(float distance)
	{
		moveDown(distance);
		moveLeft(distance);
	}
	public void moveRD(float distance)
	{
		moveDown(distance);
		moveRight(distance);
	}
	public void moveRU(float distance)
	{
		moveUp(distance);
		moveRight(distance);
	}
	//向上移动地图
	public void moveUp(float distance)
	{
		if(Y > 0)
		{
			// Splits the distance into whole tiles plus a remainder, so no single step moves more
			// than one tile. For 37 with 16-pixel tiles, the steps are 16, 16 and 5.
			int d = (int)distance/tildeSize;
			float tempSpeed_DrawZone = distance%tildeSize;
			for(int i = 0; i < d; i++)
				moveUpStep(tildeSize);
			moveUpStep(tempSpeed_DrawZone);
		}
	}
	
	private void moveUpStep(float distance)
	{
		if(Y > 0)
		{
			Y -= distance;
			// Clamps at 0 and passes on only the distance actually moved: Y 3 with a step of 5
			// moves 3.
			if(Y < 0)
			{
				float last_Y = distance + Y;
				Y = 0;
				fireUp(last_Y);
			}
			else
				fireUp(distance);
		}
	}
	
	private void fireUp(float distance)
	{
		moveDirection = UP;
		// Moving the camera up moves the content down, so the offset grows. At 14 + 5 = 19 it
		// wraps to 3 and the cache shifts once.
		offsetY += distance;
		if(offsetY >= tildeSize)
		{
			offsetY %= tildeSize;
			moveCache(moveDirection);
		}
	}
	
	public void moveDown(float distance)
	{
		if(Y < mapEndY)
		{
			int d = (int)distance/tildeSize;
			float tempSpeed_DrawZone = distance%tildeSize;
			for(int i = 0; i < d; i++)
				moveDownStep(tildeSize);
			moveDownStep(tempSpeed_DrawZone);
		}
	}
	
	private void moveDownStep(float distance)
	{
		if(Y < mapEndY)
		{
			Y += distance;
			if(Y > mapEndY)
			{
				// Only the part up to mapEndY is passed on: Y 95 with a step of 10 and mapEndY 100
				// moves 5.
				float last_Y = distance - (Y - mapEndY);
				Y = mapEndY;
				fireDown(last_Y);
			}
			else
				fireDown(distance);
		}
	}
	
	private void fireDown(float distance)
	{
		moveDirection = DOWN;
		offsetY -= distance;
		if(offsetY <= -tildeSize)
		{
			// Java's % keeps the sign, so -19 wraps to -3 and the offset stays negative.
			offsetY %= tildeSize;
			moveCache(moveDirection);
		}
	}
	
	public void moveRight(float distance)
	{
		if(X < mapEndX)
		{
			int d = (int)distance/tildeSize;
			float tempSpeed_DrawZone = distance%tildeSize;
			for(int i = 0; i < d; i++)
				moveRightStep(tildeSize);
			moveRightStep(tempSpeed_DrawZone);
		}
	}
	
	private void moveRightStep(float distance)
	{
		if(X < mapEndX)
		{
			X += distance;
			if(X > mapEndX)
			{
				// Only the part up to mapEndX is passed on, which keeps the offset in step with
				// the clamped X.
				float last_X = distance - (X - mapEndX);
				X = mapEndX;
				fireRight(last_X);
			}
			else
				fireRight(distance);
		}
	}
	
	private void fireRight(float distance)
	{
		moveDirection = RIGHT;
		// Moving right moves the content left, so the offset becomes negative.
		offsetX -= distance;
		if(offsetX <= -tildeSize)
		{
			offsetX %= tildeSize;
			moveCache(moveDirection);
		}
	}
	
	public void moveLeft(float distance)
	{
		if(X > 0)
		{
			int d = (int)distance/tildeSize;
			float tempSpeed_DrawZone = distance%tildeSize;
			for(int i = 0; i < d; i++)
				moveLeftStep(tildeSize);
			moveLeftStep(tempSpeed_DrawZone);
		}
	}
	
	private void moveLeftStep(float distance)
	{
		if(X > 0)
		{
			X -= distance;
			if(X < 0)
			{
				// Like moveUpStep, only the distance down to 0 is passed on.
				float last_X = distance + X;
				X = 0;
				fireLeft(last_X);
			}
			else
				fireLeft(distance);
		}
	}
	
	private void fireLeft(float distance)
	{
		moveDirection = LEFT;
		offsetX += distance;
		// Wraps the positive offset once it reaches a whole tile, as fireUp does for vertical
		// moves.
		if(offsetX >= tildeSize)
		{
			offsetX %= tildeSize;
			moveCache(moveDirection);
		}
	}
}
