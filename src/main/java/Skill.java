/*
 * Reads skill values stored as strings in the inherited pro array. Each constant is an index into
 * that array, and each getter parses its entry with Integer.parseInt, so a missing or non-numeric
 * entry throws. The constructor passes the id to MGSkill.
 */
import MG.Engin.J2ME.MGSkill;

public class Skill extends MGSkill {
	public static final int ARG = 0;
	public static final int SP = 1;
	public static final int POW = 2;
	public static final int ACTIONSIZE = 3;
	public static final int ACT = 4;
	public static final int MAGIC = 5;
	public static final int SID = 6;
	public static final int RATE = 7;

	public int getRate() {
		return Integer.parseInt(this.pro[RATE]);
	}

	public int getSid() {
		return Integer.parseInt(this.pro[SID]);
	}

	public int getArg() {
		return Integer.parseInt(this.pro[ARG]);
	}

	public int getSp() {
		return Integer.parseInt(this.pro[SP]);
	}

	public int getPow() {
		return Integer.parseInt(this.pro[POW]);
	}

	public int getActionSize() {
		return Integer.parseInt(this.pro[ACTIONSIZE]);
	}

	public int getAct() {
		return Integer.parseInt(this.pro[ACT]);
	}

	public int getMagic() {
		return Integer.parseInt(this.pro[MAGIC]);
	}

	public Skill(int skillID) {
		super(skillID);
	}

}
