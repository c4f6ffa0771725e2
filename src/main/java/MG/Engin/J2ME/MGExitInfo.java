/*
 * Holds seven byte values for a map exit, each limited to -128..127. The constructor sets them
 * once, and after that they are only read through the getters.
 */
package MG.Engin.J2ME;

public class MGExitInfo
{
	private byte 	inX,
					inY, 
					sway, 
					outX,
					outY,
					mapId,
					way;

	public MGExitInfo(byte inX, byte inY,byte sway, byte outX, byte outY,
			byte mapId, byte way)
	{
		this.outX = outX;
		this.outY = outY;
		this.inX = inX;
		this.inY = inY;
		this.mapId = mapId;
		this.way = way;
		this.sway = sway;
	}
	
	public byte getSway()
	{
		return sway;
	}
	public byte getWay()
	{
		return way;
	}
	
	public byte getOutX()
	{
		return outX;
	}
	
	public byte getOutY()
	{
		return outY;
	}
	
	public byte getInX()
	{
		return inX;
	}
	
	public byte getInY()
	{
		return inY;
	}
	
	public byte getMapID()
	{
		return mapId;
	}
}
