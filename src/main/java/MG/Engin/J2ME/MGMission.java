/*
 * Loads one mission's record from a bundled resource and exposes its '#'-separated fields by
 * position. The constructor reads it once, and each getter returns one field, parsing fields 6 to
 * 9 as integers on every call.
 */
package MG.Engin.J2ME;

import java.io.DataInputStream;

public class MGMission {
	public String[] missionInfo;

	public int missionId;

	public int getNeedItemCount() {
		return Integer.parseInt(missionInfo[9]);
	}

	public int getNeedItem() {
		return Integer.parseInt(missionInfo[8]);
	}

	public int getOverMissionNpc() {
		return Integer.parseInt(missionInfo[7]);
	}

	public int getMissionNpc() {
		return Integer.parseInt(missionInfo[6]);
	}

	public String getMissionComplet() {
		return missionInfo[5];
	}

	public String getInMissionEvent() {
		return missionInfo[4];
	}

	public String getOverMissionEvent() {
		return missionInfo[3];
	}

	public String getMissionEvent() {
		return missionInfo[2];
	}

	public String getMissionDes() {
		return missionInfo[1];
	}

	public String getMissionName() {
		return missionInfo[0];
	}

	public MGMission(int id) {
		missionId = id;

		try {
			DataInputStream dis = new DataInputStream(this.getClass()
					.getResourceAsStream(
							MGConfig.packageName + "missionInfo/mission_" + id
									+ ".dat"));
			byte[] headLenBt = new byte[4];
			dis.readFully(headLenBt);

			// The first four bytes give the length of the UTF-8 header that follows, decoded by
			// MGWorld.byteToInt2.
			int headLen = MGWorld.byteToInt2(headLenBt);
			byte[] header = new byte[headLen];
			dis.readFully(header, 0, header.length);

			missionInfo = MGWorld.split(new String(header, "UTF-8"), "#");

			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
