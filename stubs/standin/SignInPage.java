package standin;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * Stand-in for tests (not part of the app): the device's web view on Facebook's sign-in page.
 * Robolectric's WebView loads no page, so for a web view that the app (the Facebook SDK's login
 * dialog) points at the sign-in page, this requests the page as the browser engine would, over
 * the device's network (FacebookSignIn answers it), and hands the page's redirect to the app's
 * scheme to the view's client, as a WebView does with a navigation it cannot load itself.
 */
public final class SignInPage {

    static final Pattern PAGE = Pattern.compile("https://m\\.facebook\\.com(/v[0-9.]+)?/dialog/oauth\\?.*");
    private static final Map<WebView, String> loaded = new WeakHashMap<>();

    private SignInPage() {
    }

    /**
     * Loads the sign-in page that the view shows, once per address; false for any other page.
     */
    public static boolean load(WebView view) throws IOException {
        String url = view.getUrl();
        WebViewClient client = view.getWebViewClient();
        if (url == null || client == null || !PAGE.matcher(url).matches() || url.equals(loaded.get(view))) {
            return false;
        }
        loaded.put(view, url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setInstanceFollowRedirects(false);
        try {
            String location = page.getHeaderField("Location");
            if (page.getResponseCode() / 100 == 3 && location != null) {
                client.shouldOverrideUrlLoading(view, location);
            }
        } finally {
            page.disconnect();
        }
        return true;
    }
}
