/*
 * Pairs an event loaded from event_<id>.dat with the byte X,Y position passed in; info is null if
 * loading fails.
 */
package MG.Engin.J2ME;

import java.io.DataInputStream;

public class MGEventOfMap
{
	public MGEventInfo info;
	public byte X,Y ;
	public MGEventOfMap(short id,byte x,byte y)
	{
		info = MGEventInfo.getEventInfo(id, new DataInputStream(getClass().getResourceAsStream(MGConfig.packageName+"event/event_"+id+".dat")));
		X = x;
		Y = y;
	}
}
