package ge.mobility.weather;

import forecast.ForecastApiStub;

/**
 * Starts the forecast API stand-in once on a free loopback port and points the app at it, before
 * WeatherServiceImpl is first made.
 */
public final class StubApi {

	private static ForecastApiStub stub;

	public static synchronized void start() throws Exception {
		if (stub == null) {
			stub = new ForecastApiStub(ForecastApiStub.DATA);
			stub.start(0);
			System.setProperty("weather.api.url", "http://localhost:" + stub.port() + "/api.php?action=");
		}
	}

	/** Runs the given code while nothing listens at the API's address. */
	public static void down(ThrowingRunnable code) throws Exception {
		int port = stub.port();
		stub.stop();
		try {
			code.run();
		} finally {
			stub.start(port);
		}
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}
}
