/*
 * Entry point for the app. The constructor prepares the image source, reads a start event id and a
 * config type from /mgConfing.dat, and stores the instance. The lifecycle callbacks show rpgWorld
 * and, once MGCanvas.GAMESTART is set, stop the background music and set the pause flag. quitApp
 * destroys and notifies through the stored instance, then clears it and running.
 */
package MG.Engin.J2ME;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MGMidlet extends MIDlet {
	public MGCanvas rpgWorld;
	public static MGMidlet instance;
	static boolean running = true;
    public MGMidlet(){
    	MGPaintEngin.initImageDataSource();
		 try{
			 // Each field is two bytes. A failure prints the trace, leaves startEventId unchanged
			 // and skips initMGConfig.
			 DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/mgConfing.dat"));
			 byte [] b = new byte[2];
			 dis.read(b);
			 MGCanvas.startEventId = MGWorld.byteToShort(b);
			 System.out.println("startEnveti id = "+MGCanvas.startEventId);
			 dis.read(b);
			 dis.close();
			 short configType = MGWorld.byteToShort(b);
			 MGConfig.initMGConfig(configType);
		 }catch (Exception e) {
			 e.printStackTrace();
		}
        instance = this ;
    }
    public void startApp() {
    	if(MGCanvas.GAMESTART)
    	{
    		MGCanvas.ps.stopBgMusic_S();
    		MGCanvas.pause = true;
    	}
    	Display.getDisplay(this).setCurrent(rpgWorld);
    	if(MGCanvas.GAMESTART){
    		MGCanvas.ps.stopBgMusic_S();
    		MGCanvas.pause = true;
    	}
    }
    public void pauseApp() {
    	if(MGCanvas.GAMESTART){
    		MGCanvas.ps.stopBgMusic_S();
    		MGCanvas.pause = true;
    	}
    }
    public void destroyApp(boolean unconditional) {
    }
    public static void quitApp()
    {
    	instance.destroyApp(true);
    	instance.notifyDestroyed();
    	instance = null;
    	running  = false;
    }
}
