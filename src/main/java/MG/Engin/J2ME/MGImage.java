/*
 * Wraps an Image with its resource name and a reference count that starts at 1; callers move the
 * count with addCount and deleteCount, and dispose drops both references. Static helpers load PNGs
 * from the Image folder and copy or rewrite pixel data.
 */
package MG.Engin.J2ME;

import javax.microedition.lcdui.Image;

public class MGImage 
{
	private Image image;
	private String name;
	private int count;
	public MGImage(String name)
	{
		this.name = name;
		image = loadImage(this.name);
		count = 1;
	}
	public void setImage(Image img)
	{
		this.image = img;
	}
	public int getCount()
	{
		return this.count;
	}
	public void deleteCount()
	{
		count--;
	}
	public void addCount()
	{
		this.count++;
	}
	public MGImage(String name,Image image)
	{
		this.image = image;
		this.name = name;
		count = 1;
	}
	public void dispose()
	{
		image = null;
		this.name = null;
	}
	/**
	 * Returns null and prints the trace if the PNG is missing or cannot be decoded.
	 */
	public static Image loadImage(String path)
	{
		try 
		{
			return Image.createImage(MGConfig.packageName+"Image/"+path + ".png");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		return null;
	}
	public static int [] getData(Image i)
    {
    	int w = i.getWidth();
    	int h = i.getHeight();
    	int [] data = new int[w*h];
    	i.getRGB(data, 0, i.getWidth(), 0, 0, i.getWidth(), i.getHeight());
    	return data;
    }
    public static Image getRGBImage(Image i)
    {
    	int w = i.getWidth();
    	int h = i.getHeight();
    	int [] data = new int[w*h];
    	i.getRGB(data, 0, i.getWidth(), 0, 0, i.getWidth(), i.getHeight());
    	for(int in = 0;in<data.length;in++)
    	{
    		// Any pixel whose RGB is pure white gets alpha 0 in the alpha-enabled copy; for
    		// example, 0xFFFFFFFF becomes 0x00FFFFFF, while other pixels keep their alpha.
    		if((data[in]&0xffffff) == 0xffffff)
    		{
    			data[in]&=0xffffff;
    		}
    	}
    	return Image.createRGBImage(data, i.getWidth(), i.getHeight(), true);
    }
	public Image getImg() 
	{
		return image;
	}
	public String getName()
	{
		return this.name;
	}
}
