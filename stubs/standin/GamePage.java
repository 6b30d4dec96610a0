package standin;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for tests (not part of the app): the device's browser engine for every web view of the
 * app. Robolectric's WebView loads no page and runs no JavaScript; StandInWebView queues what the
 * app asks a web view to load (loadUrl, loadData, loadDataWithBaseURL, evaluateJavascript), and on
 * each step of the host this engine loads it as a device's would: an http(s) address is requested
 * over the device's network (a redirect goes to the client's shouldOverrideUrlLoading first), data
 * is the page itself, and the view's client hears that the page started and finished (or the
 * error); the body's onload then runs. The page's texts are its elements' own texts in the page's
 * order, less the head, scripts and hidden elements; a file input shows as its title (else
 * "Choose file") and the chosen file's name (else "No file chosen"), a text field what was typed
 * into it (type: by its placeholder) or else its placeholder. A user's tap on a text does what the
 * engine does: the onclick handlers of the element and those around it run, a link's address (or a
 * submit button's form, sent by GET: its action with its named fields) goes to the client's
 * shouldOverrideUrlLoading (loaded when the client leaves it), a file
 * input (or its label) goes to the chrome client's onShowFileChooser, whose answer the input then
 * shows, and its onchange runs. The page's scripts (script elements, inline or from their src,
 * once the page is read; event handlers; evaluateJavascript and javascript: addresses) run in the
 * page's window on Rhino (PageScript), with the objects that the app added with
 * addJavascriptInterface, as in {@code AndroidPostMessage.postMessage('{"event":"autoplayStarted"}')}.
 */
public final class GamePage {

    private static final Pattern TOKEN = Pattern.compile("<!--.*?-->|<!.*?>|<(script|style)\\b([^>]*)>(.*?)</\\1\\s*>"
            + "|<(/?)([a-zA-Z][a-zA-Z0-9]*)((?:\\s+[^\\s=>/]+(?:\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s>]+))?)*)\\s*/?>|([^<]+|<)",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=>/]+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?");
    private static final Set<String> VOID = new HashSet<>(Arrays.asList("area", "base", "br", "col", "embed", "hr", "img",
            "input", "link", "meta", "source", "track", "wbr"));
    private static final Set<String> UNSHOWN = new HashSet<>(Arrays.asList("head", "title", "script", "style", "template",
            "noscript", "select", "option", "textarea"));

    /**
     * An element of a page: its tag, attributes, and its children (elements and texts) in order.
     */
    static final class Element {
        final String tag;
        final Map<String, String> attributes;
        final Element parent;
        final List<Object> children = new ArrayList<>();
        /**
         * The names of the files chosen in a file input.
         */
        List<String> files = Collections.emptyList();

        Element(String tag, Map<String, String> attributes, Element parent) {
            this.tag = tag;
            this.attributes = attributes;
            this.parent = parent;
        }

        String attribute(String name) {
            return attributes.get(name);
        }

        boolean isFileInput() {
            return tag.equals("input") && "file".equalsIgnoreCase(attribute("type"));
        }

        boolean isField() {
            String type = attribute("type") == null ? "text" : attribute("type").toLowerCase(Locale.ROOT);
            return tag.equals("textarea") || tag.equals("input") && !type.matches("file|hidden|submit|button|reset|checkbox|radio|image");
        }

        boolean isSubmit() {
            String type = attribute("type") == null ? "" : attribute("type").toLowerCase(Locale.ROOT);
            return tag.equals("input") && type.equals("submit") || tag.equals("button") && (type.isEmpty() || type.equals("submit"));
        }

        boolean hidden() {
            String style = attribute("style");
            return attributes.containsKey("hidden") || UNSHOWN.contains(tag)
                    || (tag.equals("input") && "hidden".equalsIgnoreCase(attribute("type")))
                    || (style != null && style.replace(" ", "").toLowerCase(Locale.ROOT).contains("display:none"));
        }

        /**
         * The text the element shows itself, outside its child elements.
         */
        String ownText() {
            if (tag.equals("input")) {
                String type = attribute("type") == null ? "text" : attribute("type").toLowerCase(Locale.ROOT);
                if (type.equals("file")) {
                    return attribute("title") != null ? attribute("title") : "Choose file";
                }
                if (type.matches("submit|button|reset")) {
                    return attribute("value") != null ? attribute("value") : "";
                }
                // a field shows what was typed into it (a password as dots), else its placeholder
                String value = attribute("value") == null ? "" : attribute("value");
                return value.isEmpty() ? (attribute("placeholder") == null ? "" : attribute("placeholder"))
                        : type.equals("password") ? value.replaceAll(".", "\u2022") : value;
            }
            StringBuilder text = new StringBuilder();
            for (Object child : children) {
                if (child instanceof String) {
                    text.append(child);
                } else if (((Element) child).tag.equals("br")) {
                    text.append(' ');
                }
            }
            return unescape(text.toString()).replaceAll("\\s+", " ").trim();
        }
    }

    static final class Page {
        final WebView view;
        final String url;
        final Element document = new Element("#document", Collections.<String, String>emptyMap(), null);
        /**
         * The objects that the app had added to the view when the page loaded, by name.
         */
        final Map<String, Object> interfaces;
        /**
         * The page's script window (PageScript), made when a script first runs.
         */
        Object window;

        Page(WebView view, String url) {
            this.view = view;
            this.url = url;
            this.interfaces = new LinkedHashMap<>(org.robolectric.util.ReflectionHelpers.<Map<String, Object>>getField(
                    Shadow.extract(view), "javascriptInterfaces"));
        }
    }

    /**
     * What the app asked a web view to load: an address, data (a page, or with no address a script
     * to run on the page shown) and the script's callback.
     */
    private static final class Request {
        final String url;
        final String data;
        final ValueCallback<String> callback;

        Request(String url, String data, ValueCallback<String> callback) {
            this.url = url;
            this.data = data;
            this.callback = callback;
        }
    }

    private static final Map<WebView, Page> pages = new WeakHashMap<>();
    private static final Map<WebView, Deque<Request>> requests = new WeakHashMap<>();

    private GamePage() {
    }

    /**
     * The app asks the view to load an address or data (StandInWebView), or with no address to run
     * a script; the engine takes it at the host's next step.
     */
    static synchronized void request(WebView view, String url, String data, ValueCallback<String> callback) {
        requests.computeIfAbsent(view, v -> new ArrayDeque<>()).add(new Request(url, data, callback));
    }

    private static synchronized Request next(WebView view) {
        Deque<Request> queue = requests.get(view);
        return queue == null ? null : queue.poll();
    }

    /**
     * The engine takes what the app asked each of its web views to load, shown or not, in order.
     */
    public static void loadAll() {
        List<WebView> views;
        synchronized (GamePage.class) {
            views = new ArrayList<>(requests.keySet());
        }
        for (WebView view : views) {
            load(view);
        }
    }

    /**
     * Loads what the app asked the view to load since the last time; false when it asked nothing.
     */
    public static boolean load(WebView view) {
        boolean loaded = false;
        for (Request request; (request = next(view)) != null; ) {
            loaded = true;
            if (((ShadowWebView) Shadow.extract(view)).wasDestroyCalled()) {
                continue;
            }
            if (request.url == null || request.url.regionMatches(true, 0, "javascript:", 0, "javascript:".length())) {
                String script = request.url == null ? request.data : Uri.decode(request.url.substring("javascript:".length()));
                String result = run(view, script);
                if (request.callback != null) {
                    request.callback.onReceiveValue(result);
                }
            } else if (!SignInPage.PAGE.matcher(request.url).matches()) {
                // Facebook's sign-in page is SignInPage's.
                navigate(view, request.url, request.data);
            }
        }
        return loaded;
    }

    private static WebViewClient client(WebView view) {
        return view.getWebViewClient() != null ? view.getWebViewClient() : new WebViewClient();
    }

    /**
     * Loads a page: the data given, else the address's (following redirects the client leaves).
     */
    private static void navigate(WebView view, String url, String data) {
        WebViewClient client = client(view);
        String html = data;
        if (html == null && url.matches("(?i)https?:.*")) {
            try {
                for (int redirects = 0; ; redirects++) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setInstanceFollowRedirects(false);
                    String agent = view.getSettings().getUserAgentString();
                    if (agent != null) {
                        connection.setRequestProperty("User-Agent", agent);
                    }
                    try {
                        String location = connection.getHeaderField("Location");
                        if (connection.getResponseCode() / 100 == 3 && location != null && redirects < 20) {
                            String next = URI.create(url).resolve(location).toString();
                            if (client.shouldOverrideUrlLoading(view, new Navigation(next, true))) {
                                return;
                            }
                            url = next;
                            continue;
                        }
                        client.onPageStarted(view, url, null);
                        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                        html = connection.getResponseCode() < 400 ? read(in) : "";
                    } finally {
                        connection.disconnect();
                    }
                    break;
                }
            } catch (IOException e) {
                client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
                return;
            }
        } else {
            client.onPageStarted(view, url, null);
        }
        Page page = new Page(view, url);
        parse(html == null ? "" : html, page.document);
        synchronized (GamePage.class) {
            pages.put(view, page);
        }
        List<Element> scripts = new ArrayList<>();
        collect(page.document, "script", scripts);
        for (Element script : scripts) {
            String type = script.attribute("type") == null ? "" : script.attribute("type").toLowerCase(Locale.ROOT);
            if (!type.isEmpty() && !type.contains("javascript")) {
                continue;
            }
            String source = script.attribute("src") == null ? null : URI.create(url.startsWith("about:") ? "http://127.0.0.1/" : url)
                    .resolve(script.attribute("src")).toString();
            try {
                String code = source == null ? (script.children.isEmpty() ? "" : (String) script.children.get(0)) : fetch(source);
                PageScript.run(page, code, source == null ? url : source);
            } catch (IOException e) {
                System.err.println("[page] " + source + ": " + e);
            }
        }
        client.onPageFinished(view, url);
        Element body = find(page.document, "body");
        if (body != null && body.attribute("onload") != null) {
            run(view, handler(body.attribute("onload")));
        }
    }

    private static void collect(Element element, String tag, List<Element> found) {
        for (Object child : element.children) {
            if (child instanceof Element) {
                if (((Element) child).tag.equals(tag)) {
                    found.add((Element) child);
                }
                collect((Element) child, tag, found);
            }
        }
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * An element's text with its descendants' (textContent).
     */
    static String textContent(Element element) {
        StringBuilder text = new StringBuilder();
        for (Object child : element.children) {
            text.append(child instanceof String ? unescape((String) child) : textContent((Element) child));
        }
        return text.toString();
    }

    /**
     * A navigation that the page makes (a tapped link, a redirect), as the client is told of it.
     */
    private static final class Navigation implements WebResourceRequest {
        private final String url;
        private final boolean redirect;

        Navigation(String url, boolean redirect) {
            this.url = url;
            this.redirect = redirect;
        }

        @Override
        public Uri getUrl() {
            return Uri.parse(url);
        }

        @Override
        public boolean isForMainFrame() {
            return true;
        }

        @Override
        public boolean isRedirect() {
            return redirect;
        }

        @Override
        public boolean hasGesture() {
            return !redirect;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }

    static void parse(String html, Element root) {
        Element open = root;
        Matcher token = TOKEN.matcher(html);
        while (token.find()) {
            if (token.group(1) != null) {
                Element script = new Element(token.group(1).toLowerCase(Locale.ROOT), attributes(token.group(2)), open);
                script.children.add(token.group(3));
                open.children.add(script);
            } else if (token.group(5) != null && token.group(4).isEmpty()) {
                Element element = new Element(token.group(5).toLowerCase(Locale.ROOT), attributes(token.group(6)), open);
                open.children.add(element);
                if (!VOID.contains(element.tag) && !token.group().endsWith("/>")) {
                    open = element;
                }
            } else if (token.group(5) != null) {
                String tag = token.group(5).toLowerCase(Locale.ROOT);
                for (Element closed = open; closed != root; closed = closed.parent) {
                    if (closed.tag.equals(tag)) {
                        open = closed.parent;
                        break;
                    }
                }
            } else if (token.group(7) != null) {
                open.children.add(token.group(7));
            }
        }
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new LinkedHashMap<>();
        Matcher attribute = ATTRIBUTE.matcher(text);
        while (attribute.find()) {
            String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3) != null ? attribute.group(3)
                    : attribute.group(4) != null ? attribute.group(4) : "";
            attributes.put(attribute.group(1).toLowerCase(Locale.ROOT), unescape(value));
        }
        return attributes;
    }

    /**
     * The shown page's title: its title element's text, else its address without the scheme.
     */
    static synchronized String title(WebView view) {
        Page page = pages.get(view);
        if (page == null) {
            return null;
        }
        Element title = find(page.document, "title");
        return title != null && !textContent(title).trim().isEmpty() ? textContent(title).trim() : page.url.replaceFirst("^[a-zA-Z]+://", "");
    }

    private static Element find(Element element, String tag) {
        for (Object child : element.children) {
            if (child instanceof Element) {
                Element found = ((Element) child).tag.equals(tag) ? (Element) child : find((Element) child, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The shown elements with a text of their own, in the page's order, each with the text it shows.
     */
    private static void shown(Element element, List<Element> elements, List<String> texts) {
        if (element.hidden()) {
            return;
        }
        String text = element.ownText();
        if (!text.isEmpty()) {
            elements.add(element);
            texts.add(text);
        }
        if (element.isFileInput()) {
            elements.add(element);
            texts.add(element.files.isEmpty() ? "No file chosen" : String.join(", ", element.files));
        }
        for (Object child : element.children) {
            if (child instanceof Element) {
                shown((Element) child, elements, texts);
            }
        }
    }

    /**
     * The texts of the page that the view shows, in the page's order; none when it shows no page.
     */
    public static List<String> texts(WebView view) {
        Page page;
        synchronized (GamePage.class) {
            page = pages.get(view);
        }
        List<String> texts = new ArrayList<>();
        if (page != null) {
            shown(page.document, new ArrayList<>(), texts);
        }
        return texts;
    }

    /**
     * A tap on the page's element with this text: false when the page shows no such text.
     */
    public static boolean tap(WebView view, String text) {
        Page page;
        synchronized (GamePage.class) {
            page = pages.get(view);
        }
        if (page == null) {
            return false;
        }
        List<Element> elements = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        shown(page.document, elements, texts);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).equalsIgnoreCase(text)) {
                click(page, elements.get(i));
                return true;
            }
        }
        return false;
    }

    /**
     * The user types into the page's shown field whose placeholder (or title) is this hint: false
     * when the page shows no such field. The field's onchange runs.
     */
    public static boolean type(WebView view, String hint, String text) {
        Page page;
        synchronized (GamePage.class) {
            page = pages.get(view);
        }
        List<Element> elements = new ArrayList<>();
        if (page != null) {
            shown(page.document, elements, new ArrayList<>());
        }
        for (Element field : elements) {
            if (field.isField() && (hint.equalsIgnoreCase(field.attribute("placeholder")) || hint.equalsIgnoreCase(field.attribute("title")))) {
                field.attributes.put("value", text);
                if (field.attribute("onchange") != null) {
                    run(view, handler(field.attribute("onchange")));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A click on the element: the onclick handlers from it outwards, then what its nearest link,
     * form (for a submit button), file input or label does.
     */
    private static void click(Page page, Element target) {
        for (Element element = target; element != null; element = element.parent) {
            if (element.attribute("onclick") != null) {
                run(page.view, handler(element.attribute("onclick")));
            }
        }
        for (Element element = target; element != null; element = element.parent) {
            if (element.tag.equals("a") && element.attribute("href") != null) {
                follow(page, element.attribute("href"));
                return;
            } else if (element.tag.equals("form") && target.isSubmit()) {
                // a GET form goes to its action with its named fields as the query
                StringBuilder query = new StringBuilder();
                List<Element> fields = new ArrayList<>();
                collect(element, "input", fields);
                for (Element field : fields) {
                    if (field.attribute("name") != null && (field.isField() || "hidden".equalsIgnoreCase(field.attribute("type")))) {
                        query.append(query.length() == 0 ? "" : "&").append(formEncode(field.attribute("name")))
                                .append('=').append(formEncode(field.attribute("value") == null ? "" : field.attribute("value")));
                    }
                }
                String action = element.attribute("action") == null ? page.url.replaceAll("\\?.*", "") : element.attribute("action");
                follow(page, action.replaceAll("\\?.*", "") + "?" + query);
                return;
            } else if (element.isFileInput()) {
                chooseFile(page, element);
                return;
            } else if (element.tag.equals("label")) {
                Element control = element.attribute("for") != null ? byId(page.document, element.attribute("for")) : find(element, "input");
                if (control != null && control.isFileInput()) {
                    chooseFile(page, control);
                }
                return;
            }
        }
    }

    /**
     * The page goes to an address: the client's shouldOverrideUrlLoading first, else it is loaded.
     */
    private static void follow(Page page, String link) {
        try {
            link = URI.create(page.url).resolve(link).toString();
        } catch (IllegalArgumentException e) {
            // An address the page's own can't resolve is taken as it is.
        }
        if (!client(page.view).shouldOverrideUrlLoading(page.view, new Navigation(link, false))) {
            page.view.loadUrl(link);
        }
    }

    private static String formEncode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static Element byId(Element element, String id) {
        for (Object child : element.children) {
            if (child instanceof Element) {
                Element found = id.equals(((Element) child).attribute("id")) ? (Element) child : byId((Element) child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A file input asks the chrome client for files (Android's file chooser); the files it answers
     * with are the input's, and its onchange runs.
     */
    private static void chooseFile(Page page, Element input) {
        WebChromeClient chrome = ((ShadowWebView) Shadow.extract(page.view)).getWebChromeClient();
        String accept = input.attribute("accept") == null ? "" : input.attribute("accept");
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return input.attributes.containsKey("multiple") ? MODE_OPEN_MULTIPLE : MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return accept.split("\\s*,\\s*");
            }

            @Override
            public boolean isCaptureEnabled() {
                return input.attributes.containsKey("capture");
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public android.content.Intent createIntent() {
                return new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).addCategory(android.content.Intent.CATEGORY_OPENABLE)
                        .setType(accept.isEmpty() || accept.contains(",") ? "*/*" : accept);
            }
        };
        ValueCallback<Uri[]> chosen = files -> {
            List<String> names = new ArrayList<>();
            for (Uri file : files == null ? new Uri[0] : files) {
                names.add(file.getLastPathSegment());
            }
            input.files = names;
            if (files != null && input.attribute("onchange") != null) {
                run(page.view, handler(input.attribute("onchange")));
            }
        };
        if (chrome == null || !chrome.onShowFileChooser(page.view, chosen, params)) {
            input.files = Collections.emptyList();
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; in != null && (read = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, read);
        }
        return body.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Runs a script in the page that the view shows (an empty page when it shows none yet); its
     * value as evaluateJavascript gives it.
     */
    private static String run(WebView view, String script) {
        Page page;
        synchronized (GamePage.class) {
            page = pages.computeIfAbsent(view, v -> new Page(v, "about:blank"));
        }
        return PageScript.run(page, script, page.url);
    }

    /**
     * An event handler attribute's code, run as the body of a function, as the engine runs it.
     */
    private static String handler(String code) {
        return "(function(event) {\n" + code + "\n})()";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'")
                .replace("&nbsp;", " ").replace("&amp;", "&");
    }
}
