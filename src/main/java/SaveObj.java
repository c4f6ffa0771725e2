import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGWorld;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class SaveObj {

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

	public boolean getAllowFly() {
		int i = Integer.parseInt(fields[37]);
		if (i == 0) {
			return false;
		}
		else {
			return true;
		}
	}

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

// ------------shared-------------------------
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

	public byte[] allMission;
	public byte[] deadState;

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
		int i = Integer.parseInt(fields[26]);
		return i;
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

	public String currentDate; //存档日期和时间

	public byte[] getBytes() {
		ByteArrayOutputStream bytes = null;
		DataOutputStream dos = null;

		byte[] cc = null;
		try {
			bytes = new ByteArrayOutputStream();
			dos = new DataOutputStream(bytes);
			dos.writeUTF(allPro);
			for (int i = 0; i < 250; i++) {
				dos.writeByte(MGCanvas.allMission[i]);
			}
			for (int i = 0; i < 150; i++) {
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

	public String allPro;

	public SaveObj(dsWorld r) {
		allPro = "";
		// flyIndex
		int flyIndex = 0;
		if (((dsSprite) dsWorld.ps).allowFly)
			flyIndex = 1;
		int isfly = 0;
		if (((dsSprite) dsWorld.ps).isFly)
			isfly = 1;

		// shared
		int openSH, shTip1, shTip2, shTip3, shTip4;
		openSH = 0;
		shTip1 = 0;
		shTip2 = 0;
		shTip3 = 0;
		shTip4 = 0;
		if (r.openSH)
			openSH = 1;
		if (r.shTip1)
			shTip1 = 1;
		if (r.shTip2)
			shTip2 = 1;
		if (r.shTip3)
			shTip3 = 1;
		if (r.shTip4)
			shTip4 = 1;

		allPro = allPro + r.mapID + "#" + dsWorld.ps.X + "#" +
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
			r.getRole1() + "#" +
			r.getRoleLv(0) + "#" + r.getRoleSkillsCount(0) + "#" +
			r.getRoleSkills(0) + "#" +
			r.getRoleExp(0) + "#" + r.getRoleEq(0) + "#" +
			r.getRoleHp(0) +
			"#" + r.getRoleSp(0) + "#" + r.getRolePow(0) + "#" +
			r.getRole2() +
			"#" + r.getRoleLv(2) + "#" + r.getRoleSkillsCount(2) + "#" +
			r.getRoleSkills(2) +
			"#" + r.getRoleExp(2) + "#" + r.getRoleEq(2) + "#" +
			r.getRoleHp(2) +
			"#" + r.getRoleSp(2) + "#" + r.getRolePow(2) + "#" +
			r.getMapName() + "#" + dsSprite.shenshi +
			"#" +
			flyIndex + "#" + isfly + "#" + MGWorld.getAllMissionToString() +
			"#" +
			r.tBoss + "#" +

			// shared
			openSH + "#" + shTip1 + "#" + shTip2 + "#" + shTip3 + "#" +
			shTip4 + "#" +
			// add company role
			r.getRoleAddHp(0) + "#" + r.getRoleAddSp(0) + "#" +
			r.getRoleAddBat(0) + "#" + r.getRoleAddCrit(0) + "#" +
			r.getRoleAddDef(0) + "#" + r.getRoleAddMiss(0) + "#" +

			r.getRoleAddHp(2) + "#" + r.getRoleAddSp(2) + "#" +
			r.getRoleAddBat(2) + "#" + r.getRoleAddCrit(2) + "#" +
			r.getRoleAddDef(2) + "#" + r.getRoleAddMiss(2) + "#";

		fields = MGWorld.split(allPro, "#");
		currentDate = MGWorld.getCurrentDate();
	}

	public SaveObj(String pro, byte[] allMission, byte[] deadstate) {
		fields = MGWorld.split(pro, "#");
		this.allMission = allMission;
		this.deadState = deadstate;
		allPro = pro;
	}
}
