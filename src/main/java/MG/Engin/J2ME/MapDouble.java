/*
 * Prerenders a two-layer tile map into one image, then scrolls a screen-sized window over it,
 * drawn above an optional far background. The constructor loads the tileset into the paint
 * engine's pool, reads the tile arrays and sets the starting scroll offset. It then calls
 * renderMapImage, which draws every tile into an offscreen image and puts the result back in the
 * tileset's pool slot. From then on sourceImageIndex holds the whole map, and drawMap clips it at
 * X, Y. The move and set methods shift X and Y, capping them at mapEndX and mapEndY, the largest
 * offsets that still fill the screen.
 */
package MG.Engin.J2ME;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 双层地图类
 * 
 */

public class MapDouble
		extends MGMap
{

	public static boolean isrun;

	public MapDouble(int mapindex, int _imageid, byte _farbgid,
			short startX, short startY, int row, int autoMoveSpeed)
	{

		this.imageId = _imageid;
		this.imageId2 = _farbgid;
		this.autoMoveSpeed = autoMoveSpeed;

		// 生成背景图片
		if (imageId != 0)
		{
			sourceImageIndex = MGPaintEngin.addImageToSource("map_"
					+ imageId);
			// readMapArray must run before the bounds below and before renderMapImage, since both
			// read mapArray.
			readMapArray(mapindex);
		}

		// 生成第一背景

		this.rowImageCount = row;
		if (imageId2 != 0)
		{
			thirdImageIndex = MGPaintEngin.addImageToSource("farbg_"
					+ imageId2);
		}
		else
		{
			// -1 marks that there is no far background; dispose and drawMap both test for it.
			thirdImageIndex = -1;
		}
		// 计算原点
		short piontx = (short) (startX / tildeSize);
		short piony = (short) (startY / tildeSize);

		if (mapArray != null)
		{
			// The largest scroll offsets are the map size in pixels minus the visible size, so the
			// window's right and bottom edges stay inside the map.
			mapEndX = (short) (mapArray[0].length * tildeSize - MGConfig.SW);
			mapEndY = (short) (mapArray.length * tildeSize - MGConfig.SH2);
			X = piontx * tildeSize;
			// Centres the start point on screen, pinned to 0 near the top-left edge; e.g. with a
			// tildeSize of 16, startX 250 and SW 240, X is 15*16=240, then 240-120=120.
			if (X < MGConfig.SW / 2)
			{
				X = 0;
			}
			else if (X > MGConfig.SW / 2)
			{
				X += -MGConfig.SW / 2;
			}
			Y = piony * tildeSize;
			if (Y < MGConfig.SH2 / 2)
			{
				Y = 0;
			}
			else if (Y > MGConfig.SH2 / 2)
			{
				Y += -MGConfig.SH2 / 2;
			}
			// Pins the offset when the start point lies near the right or bottom edge.
			if (X > mapEndX)
			{
				X = mapEndX;
			}
			if (Y > mapEndY)
			{
				Y = mapEndY;
			}
		}
		else
		{
			X = 0;
			Y = 0;
		}

		// Must come last, because it reads the tileset at sourceImageIndex while drawing and then
		// replaces it.
		renderMapImage();

	}

	/**
	 * 释放内存
	 */
	public void dispose()
	{

		if (thirdImageIndex != -1)
		{
			MGPaintEngin.disposeImageDataSource(thirdImageIndex);
		}
		if (sourceImageIndex != -1)
		{
			MGPaintEngin.disposeImageDataSource(sourceImageIndex);
		}
	}

	public void drawMap(Graphics g)
	{
		// The far background is drawn first at the origin so the map image covers it, except where
		// its white pixels were made transparent.
		if (thirdImageIndex != -1)
		{
			// 绘制远景
			MGPaintEngin.drawMGImage(thirdImageIndex, 0, 0, g);
		}

		// 绘制地图
		MGPaintEngin.clipDrawFrame(sourceImageIndex, (int) X, (int) Y, 0, 0,
				MGConfig.SW2, MGConfig.SH2, g);

	}

	/**
	 * 绘制到MG引擎图像数据池中
	 */
	private void renderMapImage()
	{
		if (mapArray != null)
		{
			Image image = Image.createImage(mapArray[0].length
					* tildeSize, mapArray.length * tildeSize);
			Graphics g = image.getGraphics();
			int posy = 0;
			for (int i = 0; i < mapArray.length; i++)
			{
				int posx = 0;

				for (int j = 0; j < mapArray[0].length; j++)
				{
					if (mapArray[i][j] != 0)
					{
						// 地图层
						int tmpByte = mapArray[i][j];
						// Tile bytes are signed, and adding 256 reads them as 0-255; e.g. -56
						// becomes 200, which with rowImageCount 10 picks column 0, row 20 of the
						// tileset.
						if (tmpByte < 0)
						{
							tmpByte += 256;
						}
						// A tiledAngle of 1 to 9 is the transform for the base tile; any other
						// value draws it untransformed.
						if (tiledAngle[i][j] > 0 && tiledAngle[i][j] < 10)
						{
							MGPaintEngin.drawRegion(g, sourceImageIndex,
									tmpByte % rowImageCount * tildeSize,
									(tmpByte / rowImageCount) * tildeSize, tildeSize,
									tildeSize, tiledAngle[i][j], posx * tildeSize,
									posy * tildeSize, 0);

						}
						else
						{
							MGPaintEngin.drawRegion(g, sourceImageIndex,
									tmpByte % rowImageCount * tildeSize,
									(tmpByte / rowImageCount) * tildeSize, tildeSize,
									tildeSize, 0, posx * tildeSize, posy
											* tildeSize, 0);
						}

						// 上层
						if (upArray[i][j] != 0)
						{
							tmpByte = upArray[i][j];
							if (tmpByte < 0)
							{
								tmpByte += 256;
							}
							if (tiledAngle[i][j] > 10 && tiledAngle[i][j] < 20)
							{
								MGPaintEngin.drawRegion(g, sourceImageIndex,
										tmpByte % rowImageCount * tildeSize,
										(tmpByte / rowImageCount) * tildeSize,
										tildeSize,
										tildeSize,
										tiledAngle[i][j] % 10,
										posx * tildeSize,
										posy * tildeSize,
										0);

							}
							else
							{
								MGPaintEngin.drawRegion(g, sourceImageIndex,
										tmpByte % rowImageCount * tildeSize,
										(tmpByte / rowImageCount) * tildeSize,
										tildeSize,
										tildeSize,
										0,
										posx * tildeSize,
										posy * tildeSize,
										0);
							}

						}
					}

					posx += 1;

				}
				posy += 1;
			}

			// 将白色像素的透明度置0
			int[] data = new int[image.getWidth() * image.getHeight()];
			image.getRGB(data, 0, image.getWidth(), 0, 0, image
					.getWidth(), image.getHeight());
			for (int i = 0; i < data.length; i++)
			{
				// Masking with 0xffffff clears the alpha byte, and createRGBImage with
				// processAlpha true honours it.
				if ((data[i] & 0xffffff) == 0xffffff)
				{
					data[i] = data[i] & 0xffffff;
				}
			}

			Image image_new = Image.createRGBImage(data, image.getWidth(),
					image.getHeight(), true);

			MGPaintEngin.setImageInSource(sourceImageIndex, image_new);

		}

	}

	/**
	 * 向左上移动
	 * 
	 * @param speed
	 *            移动距离
	 */
	public void moveLU(float speed)
	{
		// Each axis is clamped on its own, so at an edge a diagonal move still slides along the
		// other axis.
		moveUp(speed);
		moveLeft(speed);
	}

	public void moveLD(float speed)
	{
		moveDown(speed);
		moveLeft(speed);
	}

	public void moveRD(float speed)
	{
		moveDown(speed);
		moveRight(speed);
	}

	public void moveRU(float speed)
	{
		moveUp(speed);
		moveRight(speed);
	}

	/**
	 * 向上移动
	 * 
	 * @param speed
	 *            移动距离
	 */

	public void moveUp(float speed)
	{
		Y -= speed;
		if (Y < 0)
		{
			Y = 0;
		}
	}

	/**
	 * 向下移动
	 * 
	 * @param speed
	 *            移动距离
	 */

	public void moveDown(float speed)
	{
		Y += speed;
		if (Y > mapEndY)
		{
			Y = mapEndY;
		}
	}

	/**
	 * Only caps the value at mapEndX; it is not raised to 0.
	 */
	public void setX(int x)
	{
		this.X = x;
		if (this.X > mapEndX)
		{
			this.X = mapEndX;
		}
	}

	public void setY(int y)
	{
		this.Y = y;
		if (this.Y > mapEndY)
		{
			this.Y = mapEndY;
		}
	}

	/**
	 * 向左移动
	 * 
	 * @param speed
	 *            移动距离
	 */
	public void moveLeft(float speed)
	{
		X -= speed;
		if (X < 0)
		{
			X = 0;
		}
	}

	/**
	 * 向右移动
	 * 
	 * @param speed
	 *            移动距离
	 */

	public void moveRight(float speed)
	{
		X += speed;
		if (X > mapEndX)
		{
			X = mapEndX;
		}
	}

}
