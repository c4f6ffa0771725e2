/*
 * Holds the player's bag as three vectors split by item type 0, 1 and 2, each capped at
 * slotCapacity shifted left four bits. Items are added by type and are found or removed by id, and
 * every read casts elements to GameItems. For saving and counting, the bag also reaches the
 * equipment of the player sprite, held statically in dsWorld.ps, and of party roles 0 and 2
 * through the world passed in. It can turn all of these into one id@other1@other2 string or a
 * single count.
 */
import MG.Engin.J2ME.MGBags;
import MG.Engin.J2ME.MGItems;

import java.util.Vector;

public class GameBeiBao extends MGBags{
    
    /**
     * Starts at 25, giving a per-type cap of 25<<4 = 400 items. It is a byte, so addSpace sums
     * above 127 wrap to negative values.
     */
    byte slotCapacity;
     Vector itemsType0=new Vector();
     Vector itemsType1=new Vector();
     Vector itemsType2=new Vector();
     /**
      * Returns item ids as strings, type 0 first, then 1, then 2; equipped items are not included.
      */
     public Vector getAllItems(){
         Vector re=new Vector();
         for(int i=0;i<itemsType0.size();i++)
         {
             re.addElement(String.valueOf(((GameItems)itemsType0.elementAt(i)).getId()));
         }
         for(int i=0;i<itemsType1.size();i++)
         {
             re.addElement(String.valueOf(((GameItems)itemsType1.elementAt(i)).getId()));
         }
         for(int i=0;i<itemsType2.size();i++)
         {
             re.addElement(String.valueOf(((GameItems)itemsType2.elementAt(i)).getId()));
         }
         return re;
     }
    /**
     * Counts bag items plus the equipment of the player and of roles 0 and 2 when present; role
     * slot 1 is not counted.
     */
    public int getAllItemSize(){
        int len=0;
      
        len=len+itemsType0.size()+itemsType1.size()+itemsType2.size()+((dsSprite)dsWorld.ps).getEquitSize();
        if(world.allRole[0]!=null)
        {
            len=len+world.allRole[0].getEquitSize();
        }
        if(world.allRole[2]!=null)
        {
            len=len+world.allRole[2].getEquitSize();
        }
        return len;
    }
     /**
      * Each item becomes id@other1@other2 followed by a middle dot, appended in the order type 0,
      * 1, 2, player equipment, role 0 equipment, role 2 equipment. Empty equipment slots are
      * skipped. For example, an item with id 3, other1 5 and other2 0 adds "3@5@0·".
      */
     public String getItemsToString(){
       String re="";
         for(int i=0;i<itemsType0.size();i++)
         {
             GameItems it=(GameItems)itemsType0.elementAt(i);
             re=re+it.getId()+"@"+it.other1+"@"+it.other2+"·";
         }
        for(int i=0;i<itemsType1.size();i++)
         {
             GameItems it=(GameItems)itemsType1.elementAt(i);
             re=re+it.getId()+"@"+it.other1+"@"+it.other2+"·";
         }
        for(int i=0;i<itemsType2.size();i++)
         {
             GameItems it=(GameItems)itemsType2.elementAt(i);
             re=re+it.getId()+"@"+it.other1+"@"+it.other2+"·";
         }
        for(int i=0;i<((dsSprite)dsWorld.ps).equipment.length;i++)
        {
            GameItems it;
            if((it=((dsSprite)dsWorld.ps).equipment[i])!=null)
            {
               re=re+it.getId()+"@"+it.other1+"@"+it.other2+"·";
            }
        }
        
        if(world.allRole[0]!=null)
        {
          
            for(int i=0;i<world.allRole[0].equipment.length;i++)
            {
                GameItems it;
                if((it=world.allRole[0].equipment[i])!=null)
                {
                   re=re+it.getId()+"@"+it.other1+"@"+it.other2+"·";
                }
           
            }
        }
        if(world.allRole[2]!=null)
        {
            for(int i=0;i<world.allRole[2].equipment.length;i++)
            {
                GameItems it;
                if((it=world.allRole[2].equipment[i])!=null)
                {
                   re=re+it.getId()+"@"+it.other1+"@"+it.other2+"·";
                }
           
            }
        }
         return re;
     }
     
     private dsWorld world;
    public GameBeiBao(dsWorld w) {
        world=w;
        slotCapacity=25;
    }
    
    /**
     * The item goes only into the vector matching its type, and only while that vector holds fewer
     * than slotCapacity<<4 entries. Any other type, or a full vector, drops it without notice.
     * Stored items must be GameItems, since every read casts to that class.
     */
    public void addItem(MGItems item) {
        if(item.getType()==0&&itemsType0.size()<(slotCapacity<<4))
        {
            itemsType0.addElement(item);
        }
        if(item.getType()==1&&itemsType1.size()<(slotCapacity<<4))
        {
             itemsType1.addElement(item);
        }
        if(item.getType()==2&&itemsType2.size()<(slotCapacity<<4))
        {
             itemsType2.addElement(item);
        }
    }

    /**
     * Searches types 0, 1 and 2 in order and returns the first item with the id, or null.
     * Equipment is not searched.
     */
    public MGItems getItemById(int id) {
        for(int i=0;i<itemsType0.size();i++)
        {
            GameItems item=(GameItems) itemsType0.elementAt(i);
            if(item.getId()==id)
            {
                return item;
            }
        }
        for(int i=0;i<itemsType1.size();i++)
        {
            GameItems item=(GameItems) itemsType1.elementAt(i);
            if(item.getId()==id)
            {
                return item;
            }
        }
        for(int i=0;i<itemsType2.size();i++)
        {
            GameItems item=(GameItems) itemsType2.elementAt(i);
            if(item.getId()==id)
            {
                return item;
            }
        }
      return null;
    }

    /**
     * An index outside the vector makes elementAt throw; a type other than 0–2 returns null.
     */
    public GameItems getItems(int index, int type) {
       switch(type)
       {
           case 0:
               return (GameItems)itemsType0.elementAt(index);
           case 1:
               return (GameItems)itemsType1.elementAt(index);
           case 2:
               return (GameItems)itemsType2.elementAt(index);
               default:
        return null;
       }
    }

    public void deleteItem(MGItems item) {
        
    }
    /**
     * Same index rule as getItems; an unknown type removes nothing.
     */
    public void delete(int index,int type)
    {
         switch(type)
       {
           case 0:
               itemsType0.removeElementAt(index);
               break;
           case 1:
               itemsType1.removeElementAt(index);
               break;
           case 2:
               itemsType2.removeElementAt(index);
               break;
               
       }
    }
    /**
     * Removes at most one matching item from each type vector, so one call can remove up to three.
     * Only when none was found does it clear every one of the player's first five equipment slots
     * holding that id, so the equipment array must have at least five entries.
     */
    public void deleteItemById(int id) {
        boolean isDelete=false;
         for(int i=0;i<itemsType0.size();i++)
        {
            GameItems item=(GameItems) itemsType0.elementAt(i);
            if(item.getId()==id)
            {
                itemsType0.removeElementAt(i);
                isDelete=true;
                break;
            }
        }
        for(int i=0;i<itemsType1.size();i++)
        {
            GameItems item=(GameItems) itemsType1.elementAt(i);
            if(item.getId()==id)
            {
               isDelete=true;
                itemsType1.removeElementAt(i);
                break;
            }
        }
        for(int i=0;i<itemsType2.size();i++)
        {
            GameItems item=(GameItems) itemsType2.elementAt(i);
            if(item.getId()==id)
            {
                isDelete=true;
                itemsType2.removeElementAt(i);
                break;
            }
        }
        if(isDelete==false)
        {
            for(int i=0;i<5;i++)
            {
                if(((dsSprite)dsWorld.ps).equipment[i]!=null&&((dsSprite)dsWorld.ps).equipment[i].getId()==id)
                {
                    ((dsSprite)dsWorld.ps).equipment[i]=null;
                }
            }
        }
    }

    public void addSpace(int a) {
    slotCapacity+=a;
    }
    
    

}
