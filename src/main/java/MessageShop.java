/*
 * Runs a purchase by SMS: it shows a prompt, sends one or more messages on a worker thread after
 * confirmation, and reports progress and the outcome. initQQ must run before any instance is
 * built, because the constructor and sendMessage use the shared QQSMS object it creates; initQQ
 * also loads alreadySend and buyFly from the record store. KeyPressed moves result through its
 * states and starts run on a new Thread. Paint draws from result and sentCount, which run writes
 * on that thread.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import com.qq.sms.QQSMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class MessageShop implements Runnable{
	/**
	 * Holds the current state, one of the constants below; KeyPressed, run and Paint all change
	 * it.
	 */
	public int result;
	public static final int PROC = 0;
	public static final int CANCEL = 1;
	public static final int OK = 5;
	public static final int SENDING = 3;
	public static final int ERROR = 4;
	public static final int END = 2;
	public static final int FREE = 6;
	private String text;
	private int hintCount;
	private static QQSMS qqSms;
	public static int sendMode;
	private String smsCode;
	private String feeCode;
	private int totalCount;
	private int sentCount;
	public static String QQGameCenter;
	public static int alreadySend;
	public int sendOrder;
	public static int buyFly;
	public static void initQQ(){
		qqSms = new QQSMS(MIDlet1.instance);
		QQGameCenter = qqSms.getGameCenterUrl();
		sendMode = qqSms.getFeeMode();
		readRms();
	}
	public MessageShop(String message, int sendOrder, int totalCount, int result){
		try {
	    this. result = result;
	    sentCount = 0;
	    this.totalCount = totalCount;
	    this.sendOrder = sendOrder;
		text = message;
		// Mode 0 builds the message body from the channel data. Any other mode takes both codes
		// from getDoFeeCode. An exception is printed and stops the set-up at that point.
		if(sendMode==0){
			String c[] = qqSms.requestSMS(2);
			smsCode = c[0] + " 227 102 Z600 " +qqSms.getChannelFirst()+" "+qqSms.getChannelSecond()+" "
					+qqSms.getInterChannel()+" "+qqSms.getTerm()+" "+qqSms.getQQ()+" ";

			switch(sendOrder){
			case 1:
				smsCode += "01 01 Z600";
				// Order 1 resumes its count from the stored alreadySend, so messages sent in an
				// earlier session still count.
				sentCount = alreadySend;
				break;
			case 2:
				smsCode += "03 02 Z600";
				break;
			case 3:
				smsCode += "06 03 Z600";
				break;
			case 4:
				smsCode += "10 04 Z600";
				break;
			}
			feeCode = c[1];
		}else{
			
			String d[] = qqSms.getDoFeeCode(sendOrder, 227);
			smsCode = d[0];
			feeCode = d[1];
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void run(){
		if(sendMessage()){
			// In non-zero modes one successful send completes the purchase, and order 1 stores 2
			// so it counts as fully sent.
			if(sendMode!=0){
				if(sendOrder == 1){
					alreadySend = 2;
					saveRms();
				}
				result  = OK;
				return;
			}
			// Mode 0 counts each success. Order 1 reaches OK only at two sent and saves after
			// every send, while other orders turn OK at the first.
			sentCount++;
			if(sendOrder==1){
				alreadySend = sentCount;
				if(alreadySend == 2)
					result = OK;
				saveRms();
			}else
				result = OK;
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sends again after 2 s until sentCount reaches totalCount / 2. For example, with
			// totalCount 4 and alreadySend 1, one more send makes 2 and the sending stops.
			if(sentCount<totalCount/2){
				run();
			}
		}else{
			// A failure keeps sentCount, so a retry continues the count.
			result = ERROR;
		}
	}

	public boolean sendMessage() {
		return qqSms.sendSMS(feeCode, smsCode);
	}
	public void KeyPressed(int key){
		if(result ==PROC){
			if(key ==MGConfig.G_LEFT_SOFT){
				System.out.println("LLLLLLLLLLLLL2222222");
				result = SENDING;
				new Thread(this).start();
			}else if(key==MGConfig.G_RIGHT_SOFT){
				result = CANCEL;
			}
		}else if(result == OK){
			if(key ==MGConfig.G_LEFT_SOFT){
				result = END;
			}
		}else if(result == FREE){
			if(key==MGConfig.G_LEFT_SOFT){
				result = OK;
			}
			else if(key==MGConfig.G_RIGHT_SOFT){
				result = CANCEL;
			}
		}
	}
	public void Run(){
		
	}
	public int getStringWidth(String msg){
		
		return MGPaintEngin.defaultFont.charsWidth(msg.toCharArray(), 0, msg.toCharArray().length);
	}
	public void Paint(Graphics g){
		g.setColor(0);
		g.fillRect(0, 0, MGConfig.SW, MGConfig.SH);
		g.setColor(0xffffff);
		if(result ==SENDING){			
			MGPaintEngin.printText(g, text, 5, 20);
			g.drawString("正在发送短信(已发送"+sentCount+"条)", (MGConfig.SW-getStringWidth("正在发送短信(已发送"+sentCount+"条)"))/2, 230, 0);
			return;
		}
		else if(result == OK){
			g.drawString("购买成功", (MGConfig.SW-getStringWidth("购买成功"))/2, 130, 0);
			g.setColor(0x00ff00);
			g.drawString("返回", 0, MGConfig.SH-25, 0);
			return;
		}
		else if(result ==ERROR){
			MGPaintEngin.printText(g, text, 5, 20);
			g.drawString("发送失败，请重试", (MGConfig.SW-getStringWidth("发送失败，请重试"))/2, 230, 0);
			// hintCount counts painted frames; after 30 of them the screen returns to PROC so Send
			// can be pressed again.
			hintCount++;
			if(hintCount>=30){
				hintCount = 0;
				result = PROC;
			}
			return;
		}else if(result==PROC){
			MGPaintEngin.printText(g, text, 5, 20);
			g.drawString("(已发送"+sentCount+"条短信)", (MGConfig.SW-getStringWidth("(已发送"+sentCount+"条短信)"))/2, 230, 0);
			g.drawString("发送", 0, MGConfig.SH-25, 0);
			g.drawString("取消", MGConfig.SW-getStringWidth("取消"), MGConfig.SH-25, 0);
		}else{
			MGPaintEngin.printText(g, text, 5, 20);
			g.drawString("确定", 0, MGConfig.SH-25, 0);
			g.drawString("取消", MGConfig.SW-getStringWidth("取消"), MGConfig.SH-25, 0);
		}
	}
	
	public static void readRms(){
		int severalTimes = 0;
		RecordStore rms;
		ByteArrayInputStream bais;
		DataInputStream dis;
		try {
			 rms = RecordStore.openRecordStore("XMZJ2QQ", true);
			byte[] data = rms.getRecord(1);
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			severalTimes = dis.readInt();
			alreadySend = severalTimes;
			buyFly = dis.readInt();
			
			dis.close();
			bais.close();
			rms.closeRecordStore();
		} catch (Exception e) {
			// A missing store or record leaves alreadySend at 0, while buyFly keeps its previous
			// value.
			alreadySend = 0;
		}
		
	}
	public static void saveRms(){
		RecordStore rms ;
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		int failError = 0;
		try {
			rms = RecordStore.openRecordStore("XMZJ2QQ", true);
			 baos = new ByteArrayOutputStream();
			 dos = new DataOutputStream(baos);
			dos.writeInt(alreadySend);
			dos.writeInt(buyFly);
			byte[] data = baos.toByteArray();
			rms.setRecord(1, data, 0, data.length);
			rms.closeRecordStore();
			dos.close();
			baos.close();
		} catch (Exception e) {
			failError = 1;
		}
		// If record 1 cannot be overwritten, for example because it does not exist yet, the record
		// is added instead; the first record added to a store gets ID 1, which readRms reads.
		if(failError!=0)
		{
			try {
				rms = RecordStore.openRecordStore("XMZJ2QQ", true);
				 baos = new ByteArrayOutputStream();
				 dos = new DataOutputStream(baos);
				dos.writeInt(alreadySend);
				dos.writeInt(buyFly);
				byte[] data = baos.toByteArray();
				rms.addRecord(data, 0, data.length);
				rms.closeRecordStore();
				dos.close();
				baos.close();

			} catch (Exception e) {
					e.printStackTrace();
			}
		}	
	}
}
