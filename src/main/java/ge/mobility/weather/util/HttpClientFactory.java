/*
 * Lazily creates one shared Apache HttpClient with no connect timeout and a 25-second socket read
 * timeout, then rebuilds it on a thread-safe connection manager so threads can share it.
 */
package ge.mobility.weather.util;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {
	 
    private static DefaultHttpClient client;
    
    /**
     * Synchronized so concurrent first calls cannot each build a client.
     */
    public synchronized  static DefaultHttpClient getThreadSafeClient() {
 
        if (client != null)
            return client;
 
        HttpParams params = new BasicHttpParams();
        // 0 means no connect timeout
        HttpConnectionParams.setConnectionTimeout(params, 0);
        HttpConnectionParams.setSoTimeout(params, 25000);

        client = new DefaultHttpClient(params);
 
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams mgrParams = client.getParams();
        // The first client only supplies its scheme registry and params; the replacement uses a
        // ThreadSafeClientConnManager instead of its default manager.
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(mgrParams, mgr.getSchemeRegistry()), mgrParams);
 
        return client;    
    }
    
    
}
