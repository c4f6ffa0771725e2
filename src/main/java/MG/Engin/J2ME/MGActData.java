/*
 * Parses one animation file, packageName + "action/" + name + ".act", at construction and exposes
 * its tables through getters. The file is read strictly in order. First come two tables of four
 * shorts per entry. Then comes a frame count; each frame has rows of five values followed by its
 * own boxes of four shorts. Last come the short lists, each with one ticks byte. Any read error
 * prints a stack trace and leaves every table from that point on null.
 */
package MG.Engin.J2ME;

import java.io.DataInputStream;

public class MGActData {
	private short[][][] hitBoxes;
	private byte[] ticksPerFrame;
	private short[][] tiles;
	private short[][][] frames;
	private short[][] tiles2;
	private short[][] lists;

	public byte[] getFt() {
		return ticksPerFrame;
	}

	public short[][] getL() {
		return lists;
	}

	public short[][][] getFc() {
		return hitBoxes;
	}

	public short[][] getT() {
		return tiles;
	}

	public short[][] getT2() {
		return tiles2;
	}

	public short[][][] getF() {
		return frames;
	}
	

	public MGActData(String name) {
		loadAction(name);
	}
	
	private void loadAction(String name){
		DataInputStream ip;
		try {
			ip = new DataInputStream(getClass().getResourceAsStream(MGConfig.packageName + "action/" + name+".act"));
			byte[] buf = new byte[2];
			ip.readFully(buf);
			// Two-byte counts and values are decoded by MGWorld.byteToShort.
			int count = MGWorld.byteToShort(buf);
			tiles = new short[count][4];
			for (int i = 0; i < tiles.length; i++) {
				for (int j = 0; j < 4; j++) {
					ip.readFully(buf);
					tiles[i][j] = MGWorld.byteToShort(buf);
				}
			}
			ip.readFully(buf);
			count = MGWorld.byteToShort(buf);
			tiles2 = new short[count][4];
			for (int i = 0; i < tiles2.length; i++) {
				for (int j = 0; j < 4; j++) {
					ip.readFully(buf);
					tiles2[i][j] = MGWorld.byteToShort(buf);
				}
			}

			ip.readFully(buf);
			count = MGWorld.byteToShort(buf);
			frames = new short[count][][];
			hitBoxes = new short[frames.length][][];
			for (int i = 0; i < frames.length; i++) {
				// The per-frame row count, box count and list count are single signed bytes, so
				// each of these sections can hold at most 127 entries.
				byte len = ip.readByte();
				frames[i] = new short[len][5];
				for (int j = 0; j < len; j++) {
					ip.readFully(buf);
					frames[i][j][0] = MGWorld.byteToShort(buf);
					ip.readFully(buf);
					frames[i][j][1] = MGWorld.byteToShort(buf);
					ip.readFully(buf);
					frames[i][j][2] = MGWorld.byteToShort(buf);
					// The last two of the five values are stored as single signed bytes in the
					// file and widened into shorts.
					frames[i][j][3] = ip.readByte();
					frames[i][j][4] = ip.readByte();
				}

				len = ip.readByte();
				hitBoxes[i] = new short[len][4];
				for (int j = 0; j < len; j++) {
					ip.readFully(buf);
					hitBoxes[i][j][0] = MGWorld.byteToShort(buf);
					ip.readFully(buf);
					hitBoxes[i][j][1] = MGWorld.byteToShort(buf);
					ip.readFully(buf);
					hitBoxes[i][j][2] = MGWorld.byteToShort(buf);
					ip.readFully(buf);
					hitBoxes[i][j][3] = MGWorld.byteToShort(buf);
				}
			}
			
			byte len = ip.readByte();
			lists = new short[len][];
			ticksPerFrame = new byte[lists.length];
			for (int i = 0; i < lists.length; i++) {
				ip.readFully(buf);
				// For each list the order is its 2-byte length, then its ticks byte, then the
				// entries; reading the ticks before the entries is required to stay aligned with
				// the file.
				lists[i] = new short[MGWorld.byteToShort(buf)];
				ticksPerFrame[i] = ip.readByte();
				for (int j = 0; j < lists[i].length; j++) {
					ip.readFully(buf);
					lists[i][j] = MGWorld.byteToShort(buf);
				}
			}
			ip.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
