/*
 * Stand-in for com.qq.sms.QQSMS, Tencent's QQ SMS billing SDK, which cannot be had.
 * It bills nothing: it only answers what MessageShop needs to build its offer texts.
 */
package com.qq.sms;

import javax.microedition.midlet.MIDlet;

public class QQSMS {
	public QQSMS(MIDlet midlet) {
	}

	public String getGameCenterUrl() {
		return "http://localhost/";
	}

	public int getFeeMode() {
		return 0;
	}

	public String[] requestSMS(int count) {
		return new String[] { "QQ" + count, "10661700" };
	}

	public String getChannelFirst() {
		return "00";
	}

	public String getChannelSecond() {
		return "00";
	}

	public String getInterChannel() {
		return "00";
	}

	public String getTerm() {
		return "J2ME";
	}

	public String getQQ() {
		return "0";
	}

	public String[] getDoFeeCode(int order, int gameId) {
		return new String[] { gameId + " " + order, "10661700" };
	}
}
