/*
 * Reads an event record from a resource stream and exposes its parsed parameter strings as
 * integers. getEventInfo reads two 2-byte header fields and a 4-byte length, then that many UTF-8
 * bytes, splits the text with MGSprite.parsePro and wraps the pieces. loadEvents opens
 * event_<id>.dat itself, rereads the same header, then reads a count byte followed by typed,
 * length-prefixed entries.
 */
package MG.Engin.J2ME;

import java.io.DataInputStream;
import java.util.Vector;

public class MGEventInfo
{
	private String [] params;
	private short id;
    public static final int NEEDMISSION = 0;
    public static final int NEEDITEMID = 1;
    public static final int NEEDITEMCOUNT = 2;
    
    public MGEventInfo(short id,short msgID,short unKnow, String[] result)
    {
    	this.id = id;
		this.params = result;
    }
    public int getNeedMission()
    {
    	// Slot 0 of the parsed pieces; a non-decimal piece throws NumberFormatException, and too
    	// few pieces throw an index exception.
    	return Integer.parseInt(params[NEEDMISSION]);
    }
    public int getNeedItem()
    {
    	return Integer.parseInt(params[NEEDITEMID]);
    }
    public int getNeedItemCount()
    {
    	return Integer.parseInt(params[NEEDITEMCOUNT]);
    }
    public int gettemp()
    {
    	return Integer.parseInt(params[3]);
    }
    /**
     * Returns null and prints the trace when any read or decode fails; the stream is closed only
     * on success.
     */
    public static MGEventInfo getEventInfo(short id,DataInputStream dis)
    {
    	try 
    	{
    		byte [] b = new byte[2];
    		dis.readFully(b);
    		final short msgID = MGWorld.byteToShort(b);
    		dis.readFully(b);
    		final short unKnow =  MGWorld.byteToShort(b);
    		b = new byte[4];
    		dis.readFully(b);
    		// The 4-byte field gives the exact UTF-8 byte count of the text; for example, a value
    		// of 12 reads 12 bytes.
    		byte[] msg = new byte[MGWorld.byteToInt2(b)];
			dis.readFully(msg, 0, msg.length);
    		String s = new String(msg, "UTF-8");
    		System.out.println("event "+id+" = "+s);
    		String result[] = MGSprite.parsePro(s);
    		final MGEventInfo ei = new MGEventInfo(id,msgID,unKnow,result);
    		dis.close();
    		return ei; 
    	} 
    	catch (Exception e) 
    	{
			System.out.println("读取事件错误， ID "+id);
			e.printStackTrace();
		} 
		return null;
    }
    final short getId() {
		return id;
	}
	final Vector loadEvents() {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(MGConfig.packageName+"event/event_"+id+".dat"));
		try 
		{
			byte [] b = new byte[2];
    		dis.readFully(b);
    		MGWorld.byteToShort(b);
    		dis.readFully(b);
    		MGWorld.byteToShort(b);
    		b = new byte[4];
    		dis.readFully(b);
    		byte[] msg = new byte[MGWorld.byteToInt2(b)];
			dis.readFully(msg, 0, msg.length);
    		String s = new String(msg, "UTF-8");
    		System.out.println("event = "+s);
    		// readByte is signed, so a count byte above 127 becomes negative and the loop then
    		// adds no entries.
    		int counts = dis.readByte();
    		Vector v = new Vector();
    		for(int i =0;i<counts;i++)
    		{
    			byte type = dis.readByte();
    			b = new byte[4];
    			dis.readFully(b);
    			byte [] data = new byte[MGWorld.byteToInt2(b)];
    			dis.readFully(data);
    			v.addElement(new MGEventData(type,new String(data,"UTF-8")));
    		}
    		dis.close();
    		return v;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
	}
}
