/*
 * Stand-in for Android's legacy android.net.http.AndroidHttpClient, which android-all 35 no longer
 * carries. It keeps the members the app calls and hands each request to Apache httpclient 4.5,
 * honouring the JVM's proxy settings (http.proxyHost, http.proxyPort).
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class AndroidHttpClient {

    private final CloseableHttpClient delegate;

    private AndroidHttpClient(String userAgent) {
        // Only plain http is registered: android-all carries old org.apache.http.conn.ssl classes
        // that the default TLS set-up of httpclient 4.5 cannot work with.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .build());
        // Android's AndroidHttpClient turns redirect handling off; this builder keeps httpclient's
        // default redirect following.
        delegate = HttpClientBuilder.create()
                .useSystemProperties()
                .setConnectionManager(connectionManager)
                .setUserAgent(userAgent)
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /**
     * Android's version throws when called on the main thread; this one makes no thread check.
     */
    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
        return delegate.execute(target, request);
    }

    public void close() {
        try {
            delegate.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
