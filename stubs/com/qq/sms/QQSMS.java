/*
 * Stand-in for com.qq.sms.QQSMS, Tencent's QQ SMS billing SDK, which cannot be had.
 * It bills nothing: it answers what MessageShop needs to build its offer texts, sends no SMS and
 * answers every send unpaid, unless a test's own call to setPaid says otherwise.
 */
package com.qq.sms;

import javax.microedition.midlet.MIDlet;

public class QQSMS {
	private static boolean paid;

	/** For tests only: whether a send is answered as paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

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

	public boolean sendSMS(String address, String text) {
		return paid;
	}
}
