/*
 * Holds one event's type code and order string, read back through getters.
 */
package MG.Engin.J2ME;

public class MGEventData {
	private int type;
	private String order;
	
	public MGEventData(int type, String order){
		this.type = type;
		this.order = order;
	}
	public int getType(){
		return type;
	}
	public String getOrder(){
		return order;
	}
}
