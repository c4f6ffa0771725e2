/*
 * Shows a question with two choices. The text drawer runs until its state turns nonzero, and then
 * phase 1 reveals the options. Left or right toggles choose between 0 and 1, and fire sets isBack
 * so the caller can read choose.
 */
package MG.Engin.J2ME;

import javax.microedition.lcdui.Graphics;

/**
 * Yes或No选择对话框
 */
public class YesOrNoDailog
{
	// 选择的图片
	private int optionImage;

	// 面板图片
	private int backgroundImage;

	// 对话框内容绘制
	private MGDrawString textDrawer;

	// 左侧文本
	private String leftLabel;

	// 右侧文本
	private String rightLabel;

	// 对话框内容
	private String questionText;

	// 当前阶段
	private int phase = 0;

	// 选择
	public int choose;

	// 是否返回
	public boolean isBack;

	public YesOrNoDailog(String info)
	{
		// info must hold five '#'-separated fields: option image, background image, left label,
		// right label and question text.
		String param[] = MGWorld.split(info, "#");
		this.optionImage = MGPaintEngin.addImageToSource(param[0]);
		this.backgroundImage = MGPaintEngin.addImageToSource(param[1]);
		this.leftLabel = param[2];
		this.rightLabel = param[3];
		this.questionText = param[4];
		this.textDrawer = new MGDrawString(questionText, 2,
				MGPaintEngin.defaultFont.getHeight() + 5, false, MGConfig.SW2 - 10, 10,
				(MGConfig.SH - 64) / 2 + 10);
	}

	public void Dispose(){
		textDrawer.Dispose();
		MGPaintEngin.disposeImageDataSource(optionImage);		
		MGPaintEngin.disposeImageDataSource(backgroundImage);	
	}
	
	public void KeyPressed(int key)
	{
		// Keys are handled in either phase, so choose can change before the options are shown.
		if (key == MGConfig.G_LEFT || key == MGConfig.G_RIGHT)
		{
			if (choose == 0)
			{
				choose = 1;
			}
			else
			{
				choose = 0;
			}
		}
		else if (key == MGConfig.G_FIRE)
		{
			isBack = true;
			
		
		}
	}

	public void Run()
	{
		if (phase == 0)
		{
			this.textDrawer.Run();
			if (this.textDrawer.state != 0)
			{
				phase = 1;
			}
		}
	}

	public void Paint(Graphics g)
	{
		MGPaintEngin.drawDialog(g, 0, (MGConfig.SH - 64) / 2, MGConfig.SW, 64,
				backgroundImage);
		this.textDrawer.Paint(g);
		if (phase == 1)
		{
			g.setColor(0xffffff);
			if (choose == 0)
			{
				// The marker ends at x 100 or 200, which places it just left of the matching
				// label.
				MGPaintEngin.drawMGImage(optionImage, 100 - MGPaintEngin
						.getImageFromSource(optionImage).getWidth(),
						(MGConfig.SH - 64) / 2 + 40, g);
			}
			else
			{
				MGPaintEngin.drawMGImage(optionImage, 200 - MGPaintEngin
						.getImageFromSource(optionImage).getWidth(),
						(MGConfig.SH - 64) / 2 + 40, g);
			}

			g.drawString(leftLabel, 100, (MGConfig.SH - 64) / 2 + 40,
					0);
			g.drawString(rightLabel, 200, (MGConfig.SH - 64) / 2 + 40,
					0);

		}

	}
}
