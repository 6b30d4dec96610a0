package standin;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for tests (not part of the app): the device's browser engine on the game pages of the
 * stand-in's own games (/game/html5 and /game/live, GamesCdn). Robolectric's WebView loads no page
 * and runs no JavaScript, so for a web view that the app points at such a page this requests the
 * page over the device's network as the engine would, tells the view's client that the page started
 * and finished, and runs the body's onload. A user's tap on a text of the page does what the engine
 * does: a link's address goes to the client's shouldOverrideUrlLoading (loaded when the client
 * leaves it), a button's onclick runs. Scripts only of the one form the stand-in's pages use: a call
 * of a method of an object that the app added with addJavascriptInterface, with one string literal,
 * as in {@code AndroidPostMessage.postMessage('{"event":"autoplayStarted"}')}.
 */
public final class GamePage {

    private static final Pattern PAGE = Pattern.compile("http://127\\.0\\.0\\.1(:80)?/game/(html5|live)\\?.*");
    private static final Pattern ELEMENT = Pattern.compile("<(h1|a|button)((?:\\s+[a-z]+=\"[^\"]*\")*)\\s*>(.*?)</\\1>", Pattern.DOTALL);
    private static final Pattern BODY = Pattern.compile("<body((?:\\s+[a-z]+=\"[^\"]*\")*)\\s*>");
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-z]+)=\"([^\"]*)\"");
    private static final Pattern CALL = Pattern.compile("\\s*([A-Za-z_$][\\w$]*)\\.([A-Za-z_$][\\w$]*)\\('((?:[^'\\\\]|\\\\.)*)'\\)\\s*;?\\s*");

    /**
     * A shown element of a page: its text and the attributes that a tap acts on.
     */
    private static final class Element {
        final String text;
        final String href;
        final String onclick;

        Element(String text, String href, String onclick) {
            this.text = text;
            this.href = href;
            this.onclick = onclick;
        }
    }

    private static final class Page {
        final String url;
        final List<Element> elements = new ArrayList<>();

        Page(String url) {
            this.url = url;
        }
    }

    private static final Map<WebView, Page> pages = new WeakHashMap<>();

    private GamePage() {
    }

    /**
     * Loads the game page that the view shows, once per address; false for any other page.
     */
    public static boolean load(WebView view) {
        String url = view.getUrl();
        WebViewClient client = view.getWebViewClient();
        if (url == null || client == null || !PAGE.matcher(url).matches()) {
            pages.remove(view);
            return false;
        }
        if (pages.containsKey(view) && pages.get(view).url.equals(url)) {
            return false;
        }
        Page page = new Page(url);
        pages.put(view, page);
        client.onPageStarted(view, url, null);
        String html;
        try {
            html = fetch(url);
        } catch (IOException e) {
            client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
            return true;
        }
        Matcher element = ELEMENT.matcher(html);
        while (element.find()) {
            page.elements.add(new Element(unescape(element.group(3).replaceAll("<[^>]*>", "").trim()),
                    attribute(element.group(2), "href"), attribute(element.group(2), "onclick")));
        }
        client.onPageFinished(view, url);
        Matcher body = BODY.matcher(html);
        if (body.find() && attribute(body.group(1), "onload") != null) {
            run(view, attribute(body.group(1), "onload"));
        }
        return true;
    }

    /**
     * The texts of the page that the view shows, in the page's order; none when it shows no game page.
     */
    public static List<String> texts(WebView view) {
        Page page = pages.get(view);
        List<String> texts = new ArrayList<>();
        for (Element element : page == null ? Collections.<Element>emptyList() : page.elements) {
            texts.add(element.text);
        }
        return texts;
    }

    /**
     * A tap on the page's element with this text: false when the page shows no such text.
     */
    public static boolean tap(WebView view, String text) {
        Page page = pages.get(view);
        for (Element element : page == null ? Collections.<Element>emptyList() : page.elements) {
            if (element.text.equalsIgnoreCase(text)) {
                if (element.onclick != null) {
                    run(view, element.onclick);
                }
                if (element.href != null) {
                    String link = URI.create(page.url).resolve(element.href).toString();
                    if (!view.getWebViewClient().shouldOverrideUrlLoading(view, link)) {
                        view.loadUrl(link);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; in != null && (read = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, read);
            }
            return connection.getResponseCode() < 400 ? body.toString(StandardCharsets.UTF_8.name()) : "";
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Runs a script of the one supported form on the engine's JavaScript thread, as the engine
     * calls the app's interfaces; a script of another form, or one naming no added object, does
     * nothing.
     */
    private static void run(WebView view, String script) {
        Matcher call = CALL.matcher(script);
        if (!call.matches()) {
            return;
        }
        Object target = ((ShadowWebView) Shadow.extract(view)).getJavascriptInterface(call.group(1));
        String argument = call.group(3).replaceAll("\\\\(.)", "$1");
        if (target == null) {
            return;
        }
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(call.group(2)) && method.isAnnotationPresent(JavascriptInterface.class)
                    && method.getParameterCount() == 1 && method.getParameterTypes()[0] == String.class) {
                Thread bridge = new Thread(() -> {
                    try {
                        method.setAccessible(true);
                        method.invoke(target, argument);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                }, "JavaBridge");
                bridge.start();
                try {
                    bridge.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
        }
    }

    private static String attribute(String attributes, String name) {
        Matcher attribute = ATTRIBUTE.matcher(attributes);
        while (attribute.find()) {
            if (attribute.group(1).equals(name)) {
                return unescape(attribute.group(2));
            }
        }
        return null;
    }

    private static String unescape(String text) {
        return text.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'").replace("&amp;", "&");
    }
}
