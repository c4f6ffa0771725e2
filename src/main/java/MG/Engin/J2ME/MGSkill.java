/*
 * Loads one skill's record from the resource "skillInfo/skill_<id>.dat": three length-prefixed
 * UTF-8 strings (name, description, property list) followed by four 4-byte integers. The length
 * prefixes and integers are converted by MGWorld.byteToInt2. Any exception is printed and caught,
 * leaving every field not yet read at its default.
 */
package MG.Engin.J2ME;

import java.io.DataInputStream;

//技能类
//每个技能的信息保存在各自的数据文件里
public class MGSkill
{
	//技能ID
	public int id;
	//技能名称
	public String name;
	//技能描述
	public String des;
	//技能属性
	public String[] pro;
	//俗称技能类型
	public int addType;
	//技能系别
	public int sid;
	//技能图标
	public int imgId;
	//魔法阵图标
	public int imgId2;
	
	public MGSkill(int skillID)
	{
		id = skillID;
		try
		{
			DataInputStream dis = new DataInputStream(this.getClass().
					getResourceAsStream(MGConfig.packageName+"skillInfo/skill_"+id+".dat"));
			// Reused for each 4-byte length prefix and for each 4-byte integer field.
			byte[] len = new byte[4];
			dis.readFully(len);
			byte[] temp = new byte[MGWorld.byteToInt2(len)];
			dis.readFully(temp);
			this.name = new String(temp, "UTF-8");
			System.out.println("name = "+ name);
			dis.readFully(len);
			temp = new byte[MGWorld.byteToInt2(len)];
			dis.readFully(temp);
			this.des = new String(temp, "UTF-8");
			dis.readFully(len);
			temp = new byte[MGWorld.byteToInt2(len)];
			dis.readFully(temp);
			// The last piece of the split is dropped, so pro holds e.length - 1 entries, and a
			// single piece gives an empty array.
			String[] e = MGWorld.split(new String(temp, "UTF-8"), "·");
			this.pro = new String[e.length - 1];
			for(int i = 0; i < this.pro.length; i++)
			{
				this.pro[i] = e[i];
			}
			
			dis.readFully(len);
			addType = MGWorld.byteToInt2(len);
			dis.readFully(len);
			sid = MGWorld.byteToInt2(len);
			System.out.println("sid = "+ sid);
			dis.readFully(len);
			imgId = MGWorld.byteToInt2(len);
			dis.readFully(len);
			imgId2 = MGWorld.byteToInt2(len);
			dis.close();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
}
