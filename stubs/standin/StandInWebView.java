package standin;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * Stand-in for tests (not part of the app): the device's web view as it hands what the app asks it
 * to load to the browser engine, a Robolectric shadow of WebView named in
 * src/test/resources/robolectric.properties. Robolectric's WebView only records the last request;
 * this one also queues each load (an address, data, a script) for the browser-engine stand-in
 * (GamePage), which the host runs as the device's engine thread would, also for web views in no
 * window (the JSON adapter's).
 */
@Implements(WebView.class)
public class StandInWebView extends ShadowWebView {

    @RealObject
    private WebView view;

    /**
     * Also loadUrl(url), which Robolectric's WebView passes here.
     */
    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        GamePage.request(view, url, null, null);
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        GamePage.request(view, baseUrl == null ? "about:blank" : baseUrl, data, null);
    }

    @Implementation
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        GamePage.request(view, "about:blank", "base64".equals(encoding) ? new String(java.util.Base64.getDecoder().decode(data),
                java.nio.charset.StandardCharsets.UTF_8) : android.net.Uri.decode(data), null);
    }

    @Implementation
    protected String getTitle() {
        return GamePage.title(view);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        GamePage.request(view, null, script, callback);
    }
}
