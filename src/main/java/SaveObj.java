/*
 * Holds one save record as a single '#'-separated string of 58 values taken from the live game,
 * plus mission and death-state bytes. The world constructor concatenates those values in a fixed
 * order and splits them into fields, while the other constructor takes a stored string and byte
 * arrays. Each getter reads one fixed index of fields and parses it, so getter indices and
 * concatenation order must stay in step. getBytes serialises the string, the mission and
 * death-state bytes and the save date.
 */
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGWorld;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class SaveObj {

	/**
	 * Indices 46 to 51 are the bonus stats of companion role 0, saved in the order hp, sp, bat,
	 * crit, def, miss; 52 to 57 repeat them for role 2. Getters are not in index order, e.g.
	 * getAdef reads 50 and getAbat reads 48.
	 */
	public int getAhp() {
		return Integer.parseInt(fields[46]);
	}

	public int getAsp() {
		return Integer.parseInt(fields[47]);
	}

	public int getAdef() {
		return Integer.parseInt(fields[50]);
	}

	public int getAbat() {
		return Integer.parseInt(fields[48]);
	}

	public int getAmiss() {
		return Integer.parseInt(fields[51]);
	}

	public int getAcrit() {
		return Integer.parseInt(fields[49]);
	}

	public int getAhp2() {
		return Integer.parseInt(fields[52]);
	}

	public int getAsp2() {
		return Integer.parseInt(fields[53]);
	}

	public int getAdef2() {
		return Integer.parseInt(fields[56]);
	}

	public int getAbat2() {
		return Integer.parseInt(fields[54]);
	}

	public int getAmiss2() {
		return Integer.parseInt(fields[57]);
	}

	public int getAcrit2() {
		return Integer.parseInt(fields[55]);
	}

	/**
	 * Flags are saved as 0 or 1, and any non-zero value reads as true. As in the other unguarded
	 * getters, a non-numeric entry makes parseInt throw NumberFormatException.
	 */
	public boolean getAllowFly() {
		int i = Integer.parseInt(fields[37]);
		if (i == 0) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Indices 38 to 45 are checked against fields.length, so a shorter record gives null, 0 or
	 * false instead of an index error.
	 */
	public String getAllMission() {
		if (39 < fields.length) {
			return fields[39];
		}
		else {
			return null;
		}
	}

	public int getTboss() {
		if (40 < fields.length) {
			return Integer.parseInt(fields[40]);
		}
		else {
			return 0;
		}
	}

	public boolean getIsFly() {
		if (38 < fields.length) {
			int i = Integer.parseInt(fields[38]);
			if (i == 0) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return false;
		}
	}

// ------------神识-------------------------
	public boolean getOpenSH() {
		if (41 < fields.length) {
			int i = Integer.parseInt(fields[41]);
			if (i == 0) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return false;
		}
	}

	public boolean getshTip1() {
		if (42 < fields.length) {
			int i = Integer.parseInt(fields[42]);
			if (i == 0) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return false;
		}
	}

	public boolean getshTip2() {
		if (43 < fields.length) {
			int i = Integer.parseInt(fields[43]);
			if (i == 0) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return false;
		}
	}

	public boolean getshTip3() {
		if (44 < fields.length) {
			int i = Integer.parseInt(fields[44]);
			if (i == 0) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return false;
		}
	}

	public boolean getshTip4() {
		if (45 < fields.length) {
			int i = Integer.parseInt(fields[45]);
			if (i == 0) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Fields 14 to 16 are the main character's hp, sp and pow; 23 to 25 and 32 to 34 hold the same
	 * values for companion roles 0 and 2.
	 */
	public int getHp1() {
		return Integer.parseInt(fields[14]);
	}

	public int getHp2() {
		return Integer.parseInt(fields[23]);
	}

	public int getHp3() {
		return Integer.parseInt(fields[32]);
	}

	public int getSp1() {
		return Integer.parseInt(fields[15]);
	}

	public int getSp2() {
		return Integer.parseInt(fields[24]);
	}

	public int getSp3() {
		return Integer.parseInt(fields[33]);
	}

	public int getPow1() {
		return Integer.parseInt(fields[16]);
	}

	public int getPow2() {
		return Integer.parseInt(fields[25]);
	}

	public int getPow3() {
		return Integer.parseInt(fields[34]);
	}

	public int getShenshi() {
		return Integer.parseInt(fields[36]);
	}

	public String getMapName() {
		return fields[35];
	}

	/**
	 * Set only by the string constructor; getBytes writes the MGCanvas arrays instead.
	 */
	public byte[] allMission;
	public byte[] deadState;

	/**
	 * Suffix _1 reads the main character's block (fields 9 to 13), _2 reads companion role 0 (17
	 * to 22) and _3 reads companion role 2 (26 to 31).
	 */
	public String getEQ_3() {
		return fields[31];
	}

	public int getExp_3() {
		return Integer.parseInt(fields[30]);
	}

	public String getSkill_3() {
		return fields[29];
	}

	public int getSkillSize3() {
		return Integer.parseInt(fields[28]);
	}

	public int getLev_3() {
		return Integer.parseInt(fields[27]);
	}

	public int hasRole2() {
		return Integer.parseInt(fields[26]);
	}

	public String getEQ_2() {
		return fields[22];
	}

	public int getExp_2() {
		return Integer.parseInt(fields[21]);
	}

	public String getSkill_2() {
		return fields[20];
	}

	public int getSkillSize2() {
		return Integer.parseInt(fields[19]);
	}

	public int getLev_2() {
		return Integer.parseInt(fields[18]);
	}

	public boolean hasRole1() {
		int i = Integer.parseInt(fields[17]);
		if (i == 0) {
			return false;
		}
		else {
			return true;
		}

	}

	public String getEQ_1() {
		return fields[13];
	}

	public int getExp_1() {
		return Integer.parseInt(fields[12]);
	}

	public String getSkill_1() {
		return fields[11];
	}

	public int getSkillSize1() {
		return Integer.parseInt(fields[10]);
	}

	public int getLev_1() {
		return Integer.parseInt(fields[9]);
	}

	public int getExp2() {
		return Integer.parseInt(fields[8]);
	}

	public int getMoney() {
		return Integer.parseInt(fields[7]);
	}

	public String getMission() {
		return fields[6];
	}

	public int getMissionSize() {
		return Integer.parseInt(fields[5]);
	}

	public String getItems() {
		return fields[4];
	}

	public int getItemSize() {
		return Integer.parseInt(fields[3]);
	}

	public float getY() {
		return Float.parseFloat(fields[2]);
	}

	public int getMapId() {
		return Integer.parseInt(fields[0]);
	}

	public float getX() {
		return Float.parseFloat(fields[1]);
	}

	private String[] fields;

	/**
	 * Filled only by the world constructor; the string constructor leaves it null.
	 */
	public String currentDate; //存档日期和时间

	/**
	 * Layout: UTF allPro, then MGConfig.MAXMISSION bytes of MGCanvas.allMission, then
	 * MGConfig.DEADSTATE bytes of MGCanvas.deadState, then UTF currentDate. An exception before
	 * the array is taken, such as writeUTF on a string over 65535 encoded bytes, is printed and
	 * null is returned.
	 */
	public byte[] getBytes() {
		ByteArrayOutputStream bytes = null;
		DataOutputStream dos = null;

		byte[] cc = null;
		try {
			bytes = new ByteArrayOutputStream();
			dos = new DataOutputStream(bytes);
			dos.writeUTF(allPro);
			for (int i = 0; i < MGConfig.MAXMISSION; i++) {
				dos.writeByte(MGCanvas.allMission[i]);
			}
			for (int i = 0; i < MGConfig.DEADSTATE; i++) {
				dos.writeByte(MGCanvas.deadState[i]);
			}
			dos.writeUTF(currentDate);
			cc = bytes.toByteArray();
			bytes.close();
			dos.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return cc;
	}

	/**
	 * Full record in which every value is followed by '#', the last one included.
	 */
	public String allPro;

	/**
	 * Booleans become 0 or 1 before joining so their getters can parse them.
	 */
	public SaveObj(dsWorld world) {
		allPro = "";
		// allowFly
		int allowFly = 0;
		if (((dsSprite) dsWorld.ps).allowFly)
			allowFly = 1;
		int isfly = 0;
		if (((dsSprite) dsWorld.ps).isFly)
			isfly = 1;

		// 神识
		int openSH, shTip1, shTip2, shTip3, shTip4;
		openSH = 0;
		shTip1 = 0;
		shTip2 = 0;
		shTip3 = 0;
		shTip4 = 0;
		if (world.openSH)
			openSH = 1;
		if (world.shTip1)
			shTip1 = 1;
		if (world.shTip2)
			shTip2 = 1;
		if (world.shTip3)
			shTip3 = 1;
		if (world.shTip4)
			shTip4 = 1;

		// This concatenation order fixes every index the getters read: 0 map id, 1 and 2 position,
		// 3 and 4 items, 5 and 6 missions, 7 to 16 main character, 17 to 25 role 0, 26 to 34 role
		// 2, 35 map name, 36 shenshi, 37 and 38 flight flags, 39 all-mission string, 40 tBoss, 41
		// to 45 shenshi flags, 46 to 57 bonus stats. A value inserted earlier shifts every later
		// index.
		allPro = allPro + world.mapID + "#" + dsWorld.ps.X + "#" +
			dsWorld.ps.Y + "#" + ( (GameBeiBao) dsWorld.bags).getAllItemSize() +
			"#" + ( (GameBeiBao) dsWorld.bags).getItemsToString()
			+ "#" + dsWorld.getMission().size() + "#" +
			dsWorld.getAllMissionToString()
			+ "#" + ( (dsSprite) dsWorld.ps).pro.getMoney() + "#"
			+ ( (dsSprite) dsWorld.ps).pro.getExp2() + "#" +
			( (dsSprite) dsWorld.ps).pro.getLv() + "#" +
			( (dsSprite) dsWorld.ps).getSkill().size() + "#" +
			dsWorld.ps.getAllSillToString() + "#" +
			( (dsSprite) dsWorld.ps).pro.getExp() + "#" +
			( (dsSprite) dsWorld.ps).getEquitToString() + "#" +
			( (dsSprite) dsWorld.ps).pro.getHp() + "#" +
			( (dsSprite) dsWorld.ps).pro.getSp() + "#" +
			( (dsSprite) dsWorld.ps).pro.getPow() + "#" +
			world.getRole1() + "#" +
			world.getRoleLv(0) + "#" + world.getRoleSkillsCount(0) + "#" +
			world.getRoleSkills(0) + "#" +
			world.getRoleExp(0) + "#" + world.getRoleEq(0) + "#" +
			world.getRoleHp(0) +
			"#" + world.getRoleSp(0) + "#" + world.getRolePow(0) + "#" +
			world.getRole2() +
			"#" + world.getRoleLv(2) + "#" + world.getRoleSkillsCount(2) + "#" +
			world.getRoleSkills(2) +
			"#" + world.getRoleExp(2) + "#" + world.getRoleEq(2) + "#" +
			world.getRoleHp(2) +
			"#" + world.getRoleSp(2) + "#" + world.getRolePow(2) + "#" +
			world.getMapName() + "#" + dsSprite.shenshi +
			"#" +
			allowFly + "#" + isfly + "#" + MGWorld.getAllMissionToString() +
			"#" +
			world.tBoss + "#" +

			// 神识
			openSH + "#" + shTip1 + "#" + shTip2 + "#" + shTip3 + "#" +
			shTip4 + "#" +
			// add company role
			world.getRoleAddHp(0) + "#" + world.getRoleAddSp(0) + "#" +
			world.getRoleAddBat(0) + "#" + world.getRoleAddCrit(0) + "#" +
			world.getRoleAddDef(0) + "#" + world.getRoleAddMiss(0) + "#" +

			world.getRoleAddHp(2) + "#" + world.getRoleAddSp(2) + "#" +
			world.getRoleAddBat(2) + "#" + world.getRoleAddCrit(2) + "#" +
			world.getRoleAddDef(2) + "#" + world.getRoleAddMiss(2) + "#";

		// Splitting the fresh string lets getters work on a new object the same way as on a loaded
		// one.
		fields = MGWorld.split(allPro, "#");
		currentDate = MGWorld.getCurrentDate();
	}

	/**
	 * pro has the format built by the other constructor; fields is parsed at once, so the getters
	 * need no further setup.
	 */
	public SaveObj(String pro, byte[] allMission, byte[] deadstate) {
		fields = MGWorld.split(pro, "#");
		this.allMission = allMission;
		this.deadState = deadstate;
		allPro = pro;
	}
}
