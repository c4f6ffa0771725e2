package MG.Engin.J2ME;

import java.io.DataInputStream;

public class MGActData {
	private short[][][] hitBoxes;
	private byte[] flags;
	private short[][] tiles;
	private short[][][] frames;
	private short[][] tiles2;
	private short[][] lists;

	public byte[] getFt() {
		return flags;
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
			byte[] b3 = new byte[2];
			ip.readFully(b3);
			int i1 = MGWorld.byteToShort(b3);
			tiles = new short[i1][4];
			for (int i = 0; i < tiles.length; i++) {
				for (int j = 0; j < 4; j++) {
					ip.readFully(b3);
					tiles[i][j] = MGWorld.byteToShort(b3);
				}
			}
			ip.readFully(b3);
			i1 = MGWorld.byteToShort(b3);
			tiles2 = new short[i1][4];
			for (int i = 0; i < tiles2.length; i++) {
				for (int j = 0; j < 4; j++) {
					ip.readFully(b3);
					tiles2[i][j] = MGWorld.byteToShort(b3);
				}
			}

			ip.readFully(b3);
			i1 = MGWorld.byteToShort(b3);
			frames = new short[i1][][];
			hitBoxes = new short[frames.length][][];
			for (int i = 0; i < frames.length; i++) {
				byte b1 = ip.readByte();
				frames[i] = new short[b1][5];
				for (int j = 0; j < b1; j++) {
					ip.readFully(b3);
					frames[i][j][0] = MGWorld.byteToShort(b3);
					ip.readFully(b3);
					frames[i][j][1] = MGWorld.byteToShort(b3);
					ip.readFully(b3);
					frames[i][j][2] = MGWorld.byteToShort(b3);
					frames[i][j][3] = ip.readByte();
					frames[i][j][4] = ip.readByte();
				}

				b1 = ip.readByte();
				hitBoxes[i] = new short[b1][4];
				for (int j = 0; j < b1; j++) {
					ip.readFully(b3);
					hitBoxes[i][j][0] = MGWorld.byteToShort(b3);
					ip.readFully(b3);
					hitBoxes[i][j][1] = MGWorld.byteToShort(b3);
					ip.readFully(b3);
					hitBoxes[i][j][2] = MGWorld.byteToShort(b3);
					ip.readFully(b3);
					hitBoxes[i][j][3] = MGWorld.byteToShort(b3);
				}
			}
			
			byte b1 = ip.readByte();
			lists = new short[b1][];
			flags = new byte[lists.length];
			for (int i = 0; i < lists.length; i++) {
				ip.readFully(b3);
				lists[i] = new short[MGWorld.byteToShort(b3)];
				flags[i] = ip.readByte();
				for (int j = 0; j < lists[i].length; j++) {
					ip.readFully(b3);
					lists[i][j] = MGWorld.byteToShort(b3);
				}
			}
			ip.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
