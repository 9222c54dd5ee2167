package ge.mobility.weather.util;

/**
 * A service call's result: the parsed data with the reply's errorCode and message.
 */
public class Response<T> {

	private T data;
	private int errorCode;
	private String message;

	public Response(T data, int errorCode, String message) {
		this.data = data;
		this.errorCode = errorCode;
		this.message = message;
	}

	public T getData() {
		return data;
	}

}
