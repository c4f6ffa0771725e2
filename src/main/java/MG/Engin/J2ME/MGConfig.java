/*
 * Holds global, mutable settings as statics: key codes, screen size, map limits, the asset path
 * prefix and the game type. initMGConfig stores the type and applies one preset. Each preset sets
 * the screen size, the direction and soft keys, and the map limits, but only type 4 touches the
 * digit, star and pound codes. Type 5, which MGCanvas treats as the bordered touch layout, falls
 * to the default preset like type 0.
 */
package MG.Engin.J2ME;

public class MGConfig {
	/**
	 * Every preset reassigns these values; only the soft-key codes differ between presets.
	 */
	public static int G_UP =-1;
	public static int G_DOWN=-2;		
	public static int G_LEFT=-3;			
	public static int G_RIGHT=-4; 	
	public static int G_FIRE=-5;	
	public static int G_LEFT_SOFT=-6;		
	public static int G_RIGHT_SOFT=-7;   

	/**
	 * The defaults are the character codes of '0' to '9', '*' and '#', the same values as the
	 * standard Canvas number-key codes.
	 */
	public static int G_KEY_NUM0 = 48;
	public static int G_KEY_NUM1 = 49;
	public static int G_KEY_NUM2 = 50;
	public static int G_KEY_NUM3 = 51;
	public static int G_KEY_NUM4 = 52;
	public static int G_KEY_NUM5 = 53;
	public static int G_KEY_NUM6 = 54;
	public static int G_KEY_NUM7 = 55;
	public static int G_KEY_NUM8 = 56;
	public static int G_KEY_NUM9 = 57;
	public static int G_KEY_STAR = 42;
	public static int G_KEY_POUND = 35;
	
	/**
	 * MGCanvas uses these to size the type-5 offscreen buffer and to center the pause text.
	 */
	public static int SW = 240;
	public static int SH = 320;
	
	public static int SW2 = 240;
	public static int SH2 = 320;
	/**
	 * Prefix for the action/, event/ and sfx/ resource paths; "/" makes them paths from the
	 * resource root.
	 */
	public static String packageName = "/";
	
	/**
	 * Every preset sets these to the same four values.
	 */
	public static int mapUpLimit;
	public static int mapDownLimit;
	public static int mapLeftLimit;
	public static int mapRightLimit;
	
	public static boolean doubleBuffer =true; //是否双缓冲
	/**
	 * MAXMISSION sizes MGCanvas.allMission and DEADSTATE sizes MGCanvas.deadState.
	 */
	public static final int MAXMISSION = 250; //最多允许多少个事件、任务
	public static final int MAPSHOWSPRITE = 50;//物体排序中单个图层最多显示数量
	public static final int DEADSTATE = 150;  //预设最多多少怪物对象
	public static int type;//游戏类型
	
	public static String getSoundPath(){
		return packageName+"sfx/";
	}
	
	private static void initMGConfig10(){
		SW=240;
		SH=320;
		SW2=240;
		SH2=320;
		
		G_UP = -1 ;
		G_DOWN = -2;		
		G_LEFT = -3;			
		G_RIGHT = -4; 	
		G_FIRE = -5;	
		G_LEFT_SOFT = -6;		
		G_RIGHT_SOFT = -7;
		
		mapUpLimit = 220;
		mapDownLimit = 100;
		mapLeftLimit = 150;
		mapRightLimit = 60;
	}
	
    public static void initMGConfig(short type) {
    	// The type is stored before the switch, so unlisted values such as 5 keep their number
    	// while getting the default preset.
    	MGConfig.type=type;
        switch (type) {
        case 0:		//if 0 , direct use initMGConfig10
            initMGConfig10();
            break;
        case 1:
        case 2:
        case 3:
        	System.out.println("init e2....");
        	// Types 1 to 3 differ from type 0 only in using -21 and -22 for the soft keys.
        	SW=240;
    		SH=320;
    		SW2=240;
    		SH2=320;
    		
    		G_UP = -1 ;
    		G_DOWN = -2;		
    		G_LEFT = -3;			
    		G_RIGHT = -4; 	
    		G_FIRE = -5;	
    		G_LEFT_SOFT = -21;		
    		G_RIGHT_SOFT = -22;
    		
    		mapUpLimit = 220;
    		mapDownLimit = 100;
    		mapLeftLimit = 150;
    		mapRightLimit = 60;
            break;
        case 4://4 横屏
        	// Type 4 swaps to 320 by 240 and maps the digit, star and pound keys to letter codes.
        	// No other preset resets these, so a later call with another type keeps the letter
        	// codes.
        	SW=320;
    		SH=240;
    		SW2=320;
    		SH2=240;
    		
    		G_UP = -1 ;
    		G_DOWN = -2;		
    		G_LEFT = -3;			
    		G_RIGHT = -4; 	
    		G_FIRE = -5;	
    		G_LEFT_SOFT = -6;		
    		G_RIGHT_SOFT = -7;
    		
    		mapUpLimit = 220;
    		mapDownLimit = 100;
    		mapLeftLimit = 150;
    		mapRightLimit = 60;
    		
    		G_KEY_NUM0 = 'm';
    		G_KEY_NUM1 = 'r';
    		G_KEY_NUM2 = 't';
    		G_KEY_NUM3 = 'y';
    		G_KEY_NUM4 = 'f';
    		G_KEY_NUM5 = 'g';
    		G_KEY_NUM6 = 'h';
    		G_KEY_NUM7 = 'v';
    		G_KEY_NUM8 = 'b';
    		G_KEY_NUM9 = 'n';
    		G_KEY_STAR = 'u';
    		G_KEY_POUND = 'j';
        	break;
        default:
            initMGConfig10();
            break;
        }
    }
}
