/*
 * A checked exception that carries only a message; the fragments catch it and show its message in
 * a toast when a weather fetch fails.
 */
package ge.mobility.weather.exception;

public class DataException extends Exception {
	
	public DataException (String mesage){
		super(mesage);
	}

}
