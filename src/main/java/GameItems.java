/*
 * Exposes an item's numeric attributes by reading fixed positions of the inherited property string
 * array and parsing them with Integer.parseInt. A missing position throws
 * ArrayIndexOutOfBoundsException, and a non-numeric entry throws NumberFormatException. The yes/no
 * getters treat 0 as false and any other number as true.
 */
import MG.Engin.J2ME.MGItems;

public class GameItems extends MGItems{
    /**
     * Written out with the id when the bag is serialized as id@other1@other2.
     */
    public int other1;
    public int other2;
    /**
     * Consecutive indexes 0 to 14 into property, ending with RUN at 14, so property needs at least
     * 15 entries for every getter to work.
     */
    public static final int NEEDLV=0;
     public static final int RATE=NEEDLV+1;
      public static final int SCALE=RATE+1;
     public static final int ADDMAXACT=SCALE+1;
      public static final int ADDDEFENCE=ADDMAXACT+1;
     public static final int ADDCRIT=ADDDEFENCE+1;
     public static final int ADDDUCK=ADDCRIT+1;     
     public static final int DELETEEXP2=ADDDUCK+1;
    public static final  int ADDMAXHP=DELETEEXP2+1;
    public static final  int ADDHP=ADDMAXHP+1;
    public static final  int ADDMAXSP=ADDHP+1;
    public static final  int ADDSP=ADDMAXSP+1;
    public static final  int RESUME=ADDSP+1;
    //为0不能复活
    public static final  int RELIFE=RESUME+1;
    public static final  int RUN=RELIFE+1;

    public GameItems(int id) {
        init(id);
        
    }

    public int getNeedLv() {
        return (Integer.parseInt(property[NEEDLV]));
    }

    public int getRate() {
        return Integer.parseInt(property[RATE]);
    }

    /**
     * Returns false for every item, whatever its properties.
     */
    public boolean getIsEquit() {
        return false;
    }
    public boolean getIsRun()
    {
        // Each call prints the parsed value to standard output.
        int jn=Integer.parseInt(property[RUN]);
        System.out.println("the run is  "+jn);
        if(jn==0)
        {
            return false;
        }
        return true;
    }
     public boolean getIsRelife(){
        int n=Integer.parseInt(property[RELIFE]);
        
        if(n==0)
        {
            return false;
        }
        return true;
     }
     public boolean getIsResume(){
        int n=Integer.parseInt(property[RESUME]);
        
        if(n==0)
        {
            return false;
        }
        return true;
     }
     public int getAddSp(){
         return Integer.parseInt(property[ADDSP]);
     }
     public int getAddMaxSp(){
         return Integer.parseInt(property[ADDMAXSP]);
     }
     public int getAddHp(){
         return Integer.parseInt(property[ADDHP]);
     }
     public int getAddMaxHp(){
         return Integer.parseInt(property[ADDMAXHP]);
     }
     public int getDeleteExp2()
     {
         return Integer.parseInt(property[DELETEEXP2]);
     }
       public int getAddDuck()
     {
         return Integer.parseInt(property[ADDDUCK]);
     }
       public int getAddCrit()
     {
         return Integer.parseInt(property[ADDCRIT]);
     }
       public int getAddDef()
     {
         return Integer.parseInt(property[ADDDEFENCE]);
     }
       public int getAddMaxAct()
     {
         return Integer.parseInt(property[ADDMAXACT]);
     }
     public int getScale()
     {
         return Integer.parseInt(property[SCALE]);
     }
}
