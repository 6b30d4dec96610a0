/*
 * Installs a process-wide https handler that wraps each connection the JVM opens in this class.
 * Each https URL is resolved against a URL created before the factory was set, so it gets the
 * JVM's own handler and does not loop back into the factory. The wrapper stores a
 * chunked-streaming request and applies it to the wrapped connection only when a request body is
 * asked for through getOutputStream. The other overridden methods forward directly to the wrapped
 * connection.
 */
package com.bralevo.unified;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.Permission;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * The device's HTTPS connections as Android makes them, on the JVM's: Android's HttpURLConnection
 * streams a request body in chunks only when there is a body, while the JVM's one, in chunked
 * streaming mode, opens an output stream even for a GET and then refuses it (the Facebook SDK sets
 * chunked mode on each Graph API request). Everything else is the JVM's connection.
 */
final class AndroidHttps extends HttpsURLConnection {

    /**
     * Guards against a second install in this class loader; install is synchronized so concurrent
     * callers see it.
     */
    private static boolean installed;

    /**
     * The JVM connection that does the real work; the superclass gets only its URL, to satisfy the
     * constructor.
     */
    private final HttpsURLConnection connection;
    /**
     * -1 means chunked mode was never asked for; any value ≥ 0 the caller set is replayed on the
     * wrapped connection in getOutputStream.
     */
    private int chunkLength = -1;

    private AndroidHttps(HttpsURLConnection connection) {
        super(connection.getURL());
        this.connection = connection;
    }

    static synchronized void install() throws IOException {
        if (installed) {
            return;
        }
        // A URL made from this one keeps the JVM's own https handler.
        final URL jvmHttps = new URL("https://localhost/");
        // setURLStreamHandlerFactory throws an Error when a factory is already defined for the
        // process; that case is swallowed below.
        try {
            setFactory(jvmHttps);
        } catch (Error definedByAnEarlierSandbox) {
            // once per process: the tests of another Robolectric sandbox installed it already
        }
        // Set even when the factory came from another sandbox, so later calls return at once.
        installed = true;
    }

    private static void setFactory(final URL jvmHttps) {
        // Returning null for any other protocol leaves the JVM's default handlers in place.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // The external form is absolute, so only the handler is taken from jvmHttps; the
                // JVM's HttpsURLConnection that results is wrapped.
                return new AndroidHttps((HttpsURLConnection) new URL(jvmHttps, url.toExternalForm()).openConnection());
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                // The same as above, but the caller's proxy is passed on to the wrapped
                // connection.
                return new AndroidHttps((HttpsURLConnection) new URL(jvmHttps, url.toExternalForm()).openConnection(proxy));
            }
        });
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        this.chunkLength = chunkLength;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // For example, a POST calls setChunkedStreamingMode(4096) and then getOutputStream; the
        // wrapped connection gets chunked mode 4096 just before the body is written.
        if (chunkLength >= 0) {
            connection.setChunkedStreamingMode(chunkLength);
        }
        return connection.getOutputStream();
    }

    /**
     * These forward to the wrapped connection, so settings made through this object live there and
     * not in the superclass fields.
     */
    @Override public void connect() throws IOException { connection.connect(); }
    @Override public void disconnect() { connection.disconnect(); }
    @Override public boolean usingProxy() { return connection.usingProxy(); }
    @Override public String getCipherSuite() { return connection.getCipherSuite(); }
    @Override public Certificate[] getLocalCertificates() { return connection.getLocalCertificates(); }
    @Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return connection.getServerCertificates(); }
    @Override public void setHostnameVerifier(HostnameVerifier verifier) { connection.setHostnameVerifier(verifier); }
    @Override public HostnameVerifier getHostnameVerifier() { return connection.getHostnameVerifier(); }
    @Override public void setSSLSocketFactory(SSLSocketFactory factory) { connection.setSSLSocketFactory(factory); }
    @Override public SSLSocketFactory getSSLSocketFactory() { return connection.getSSLSocketFactory(); }
    @Override public void setRequestMethod(String method) throws java.net.ProtocolException { connection.setRequestMethod(method); }
    @Override public String getRequestMethod() { return connection.getRequestMethod(); }
    @Override public void setRequestProperty(String key, String value) { connection.setRequestProperty(key, value); }
    @Override public void addRequestProperty(String key, String value) { connection.addRequestProperty(key, value); }
    @Override public String getRequestProperty(String key) { return connection.getRequestProperty(key); }
    @Override public Map<String, List<String>> getRequestProperties() { return connection.getRequestProperties(); }
    @Override public void setDoOutput(boolean doOutput) { connection.setDoOutput(doOutput); }
    @Override public boolean getDoOutput() { return connection.getDoOutput(); }
    @Override public void setDoInput(boolean doInput) { connection.setDoInput(doInput); }
    @Override public boolean getDoInput() { return connection.getDoInput(); }
    @Override public void setUseCaches(boolean useCaches) { connection.setUseCaches(useCaches); }
    @Override public boolean getUseCaches() { return connection.getUseCaches(); }
    @Override public void setConnectTimeout(int timeout) { connection.setConnectTimeout(timeout); }
    @Override public int getConnectTimeout() { return connection.getConnectTimeout(); }
    @Override public void setReadTimeout(int timeout) { connection.setReadTimeout(timeout); }
    @Override public int getReadTimeout() { return connection.getReadTimeout(); }
    @Override public void setInstanceFollowRedirects(boolean follow) { connection.setInstanceFollowRedirects(follow); }
    @Override public boolean getInstanceFollowRedirects() { return connection.getInstanceFollowRedirects(); }
    @Override public void setFixedLengthStreamingMode(int length) { connection.setFixedLengthStreamingMode(length); }
    @Override public void setFixedLengthStreamingMode(long length) { connection.setFixedLengthStreamingMode(length); }
    @Override public void setIfModifiedSince(long since) { connection.setIfModifiedSince(since); }
    @Override public void setAllowUserInteraction(boolean allow) { connection.setAllowUserInteraction(allow); }
    @Override public InputStream getInputStream() throws IOException { return connection.getInputStream(); }
    @Override public InputStream getErrorStream() { return connection.getErrorStream(); }
    @Override public int getResponseCode() throws IOException { return connection.getResponseCode(); }
    @Override public String getResponseMessage() throws IOException { return connection.getResponseMessage(); }
    @Override public String getHeaderField(String name) { return connection.getHeaderField(name); }
    @Override public String getHeaderField(int n) { return connection.getHeaderField(n); }
    @Override public String getHeaderFieldKey(int n) { return connection.getHeaderFieldKey(n); }
    @Override public Map<String, List<String>> getHeaderFields() { return connection.getHeaderFields(); }
    @Override public long getHeaderFieldDate(String name, long fallback) { return connection.getHeaderFieldDate(name, fallback); }
    @Override public Permission getPermission() throws IOException { return connection.getPermission(); }
    /**
     * Read from the wrapped connection rather than from the copy passed to the superclass
     * constructor.
     */
    @Override public URL getURL() { return connection.getURL(); }
    @Override public String toString() { return connection.toString(); }
}
