/*
 * Builds an HTTP client with a pooled, thread-safe connection manager capped at 20 connections in
 * total and 6 per route. Plain HTTP uses port 80 and HTTPS uses 443 through
 * SystemTrustSocketFactory. The client uses the system proxy when one is set, 30-second timeouts
 * and a fixed User-Agent. Any failure while building returns null, so callers must check the
 * result.
 */
package com.lorbetor.xiyangjing.network;

import android.net.Proxy;
import android.util.Log;

import java.security.KeyStore;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory {

    /**
     * Milliseconds, used for both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT = 30000;

    private static final String USERAGENT = "XYJ-ANDROID";

    public static HttpClient create() {


        // The pool limits go into a separate params object that only the connection manager
        // receives; the client's own params are built further down.
        HttpParams connectionParams = new BasicHttpParams();
        // 允许的总连接数
        ConnManagerParams.setMaxTotalConnections(connectionParams, 20);
        // 每个host/port的允许连接数
        ConnManagerParams.setMaxConnectionsPerRoute(connectionParams,
                new MaxConnectionsPerRoute());
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // An empty keystore for the superclass. Certificates are judged by
            // SystemTrustSocketFactory's own SSL context instead.
            keyStore.load(null, null);
            SSLSocketFactory ssl = new SystemTrustSocketFactory(keyStore);
            // SystemTrustSocketFactory.createSocket applies this verifier to every layered socket.
            ssl.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", ssl, 443));
            // PoolingConnManager starts the idle-connection reaper whenever a connection is
            // requested from this pool.
            PoolingConnManager connManager = new PoolingConnManager(connectionParams,
                    schemeRegistry);

			/*
			 * 设置更多HTTP参数
			 */
            HttpParams params = new BasicHttpParams();
            HttpHost host = null;
            // Proxy.getDefaultHost returns null and getDefaultPort returns -1 when no system proxy
            // is set, so both are checked before requests are routed through one.
            String defaultHost = Proxy.getDefaultHost();
            int defaultPort = Proxy.getDefaultPort();

            if (defaultHost != null && defaultPort != -1) {
                Log.i("hybrid", "host: " + defaultHost + ",port: " + defaultPort);
                host = new HttpHost(defaultHost, defaultPort);
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
            }
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

			/* 设置自定义的User-Agent */
            HttpProtocolParams.setUserAgent(params, USERAGENT);

            // Each create() call builds its own manager and pool, which the new client then uses
            // for all its connections.
            return new DefaultHttpClient(connManager, params);

		} catch (Exception e) {
			/* 出错时返回 null */
            return null;
        }
    }
}
