/*
 * Holds a positioned string and a color parsed from decimal text, which must be numeric.
 */
package MG.Engin.J2ME;

public class MGColorStringData {
	public int x,y;
	public String s;
	public int color;
	
	public MGColorStringData(int x , int y , String s, String colors) {
		this.x = x;
		this.y = y;
		this.s = s;
		this.color = Integer.parseInt(colors);
		
	}
}
