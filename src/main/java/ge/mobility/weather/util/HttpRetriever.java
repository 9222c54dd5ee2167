package ge.mobility.weather.util;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Fetches a URL with the shared client of HttpClientFactory.
 */
public class HttpRetriever {

	private static final String TAG = "HttpRetriever";

	/**
	 * Returns the response body read as UTF-8, or null when no response comes back.
	 */
	public String retrieve(String url) {
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = HttpClientFactory.getThreadSafeClient().execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				return EntityUtils.toString(entity, "UTF-8");
			}
		} catch (IOException e) {
			request.abort();
			Log.w(TAG, "Error for URL " + url, e);
		}
		return null;
	}

}
