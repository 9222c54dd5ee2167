/*
 * Holds two int values, one for a big icon and one for a small icon, both fixed when the object is
 * built.
 */
package ge.mobility.weather.entity;

public class IconImage {
	
	int bigIcon;
	int smallIcon;
	
	public IconImage(int bigI,int smallI){
		this.bigIcon=bigI;
		this.smallIcon=smallI;
	}
	public int getBigIcon() {
		return bigIcon;
	}
	public int getSmallIcon() {
		return smallIcon;
	}
	
	

}
