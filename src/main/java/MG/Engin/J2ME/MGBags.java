/*
 * Abstract item store; MGCanvas.checkMissioinIsOpen parses each getAllItems element's toString as
 * an item id.
 */
package MG.Engin.J2ME;

import java.util.Vector;

public abstract class MGBags {
	public abstract MGItems getItemById(int id);
	public abstract void addItem(MGItems item);
	public abstract void deleteItem(MGItems item);
	public abstract void deleteItemById(int id);
	public abstract Vector getAllItems();
	
}
