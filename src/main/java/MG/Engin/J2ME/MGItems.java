/*
 * Loads one item definition from item_<n>.dat: a name prefixed by a one-byte length, seven 4-byte
 * integer fields, then a length-prefixed property string and a length-prefixed description, all
 * UTF-8. Subclasses call init with the item number before using the getters. On a read error the
 * trace is printed and fields read so far keep their values.
 */
package MG.Engin.J2ME;

import java.io.DataInputStream;

public abstract class MGItems 
{
	private short id;
	private String name;
	private int imageId,equitPosition,type,useObj,color,allowUse,throwBan;
	public String property[];
	private String description;
	public void init(int n)
 	{
 		id = (short)n;
 		DataInputStream dis =null;
 		byte[] b = null;
 		try 
 		{
 			byte [] temp = null;
 	 		dis = new DataInputStream(getClass().getResourceAsStream(MGConfig.packageName+"item/item_"+ n +".dat"));
 	 		// The length byte is signed, so names up to 127 bytes fit; a higher byte gives a
 	 		// negative array size and aborts the rest of the load.
 	 		b = new byte[dis.readByte()];
 	 		dis.read(b, 0, b.length);
 	 		this.name = new String(b,"UTF-8");
 	 		b = new byte[4];
 	 		dis.read(b);								//读取图标;
 	 		this.imageId = MGWorld.byteToInt2(b);
 	 		
 	 		dis.read(b);								//读取装备位置;
 	 		this.equitPosition = MGWorld.byteToInt2(b);
 	 		
 	 		dis.read(b);								//读取种类
 	 		this.type = MGWorld.byteToInt2(b);
 	 		
 	 		dis.read(b);								//使用目标
 	 		this.useObj = MGWorld.byteToInt2(b);
 	 		
 	 		dis.read(b); 								//物品品质颜色;
 	 		this.color = MGWorld.byteToInt2(b); 		
 	 		
 	 		dis.read(b);								//允许使用;
 	 		this.allowUse = MGWorld.byteToInt2(b);
 	 		
 	 		dis.read(b); 								//禁止抛出;
 	 		this.throwBan = MGWorld.byteToInt2(b);
 	 		
 	 		dis.read(b); 								//读取属性
 	 		temp = new byte[MGWorld.byteToInt2(b)];
 	 		dis.read(temp, 0, temp.length);
 	 		String pro = new String(temp,"UTF-8");
 	 		// The last piece from the split is dropped, so three pieces give a two-entry property
 	 		// array and a single piece gives an empty one.
 	 		String [] p = MGWorld.split(pro, "·");
 	 		property = new String[p.length-1];
 	 		for(int i=0;i<property.length;i++)
 	 		{
 	 			property[i] = p[i];
 	 		}
 	 		
 	 		dis.read(b); 								//读取描述;
 	 		temp = new byte[MGWorld.byteToInt2(b)];
 	 		dis.read(temp, 0, temp.length);
 	 		this.description = new String(temp,"UTF-8");
 	 		dis.close();
 		} 
 		catch (Exception e) 
 		{
 			e.printStackTrace();
 		}
 	}
	public int getAllowUse()
	{
		return this.allowUse;
	}
	public int getColor()
	{
		return this.color;
	}
	public int getUseObj()
	{
		return this.useObj;
	}
	public int getType()
	{
		return this.type;
	}
	public int getEquitPosition()
	{
		return this.equitPosition;
	}
	public int getImageId()
	{
		return this.imageId;
	}
	public String getName()
	{
		return this.name;
	}
	public short getId()
	{
		return id;
	}
	public boolean getAllowThrow()
	{
		// Only a throwBan of exactly 0 allows throwing; any other value forbids it.
		if(throwBan ==0) return true;
		else 
			return false;
	}
	public String getDescription()
	{
		return description;
	}
}
