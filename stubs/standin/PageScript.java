/*
 * Runs a page's scripts on Mozilla Rhino in one window per page, built on the first run and kept
 * on the page, so globals that one script sets are still there for later scripts. Each run enters
 * and leaves a Rhino context around its script. The bridge objects, console, document nodes and
 * XMLHttpRequest in that window all read or change the same page and its element tree.
 */
package standin;

import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaConstructor;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for tests (not part of the app): the JavaScript of the browser-engine stand-in
 * (GamePage), on Mozilla Rhino. A page's scripts run in its window, which has the objects that the
 * app added to the view with addJavascriptInterface by the time the page loaded (only their
 * {@code @JavascriptInterface} methods, called on a thread of the engine's as the device's
 * JavaBridge thread calls them), and only the members of the window and document that the app's
 * and the stand-in's scripts use: window (also as the global object) and its addEventListener
 * (listeners kept; no frame of the page is loaded to send a message), console (to the chrome
 * client's onConsoleMessage), document.getElementById and getElementsByTagName, and an element's
 * textContent/innerText, innerHTML (set), value, id, tagName and contentWindow.postMessage (nothing
 * to post to), and XMLHttpRequest (the answer is there when send returns). An error in a script goes
 * to the console, as in a browser.
 */
final class PageScript {

    private PageScript() {
    }

    /**
     * Runs the script in the page's window; its value as evaluateJavascript gives it (JSON, "null"
     * for none).
     */
    static String run(GamePage.Page page, String script, String source) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            if (page.window == null) {
                page.window = window(cx, page);
            }
            Scriptable window = (Scriptable) page.window;
            Object result = cx.evaluateString(window, script, source, 1, null);
            Object json = result == null || result instanceof Undefined ? null : NativeJSON.stringify(cx, window, result, null, null);
            return json instanceof CharSequence ? json.toString() : "null";
        } catch (RhinoException e) {
            console(page, "Uncaught " + e.details(), e.sourceName(), e.lineNumber(), ConsoleMessage.MessageLevel.ERROR);
            System.err.println("[page script] " + e.getMessage());
            return "null";
        } finally {
            Context.exit();
        }
    }

    private static ScriptableObject window(Context cx, GamePage.Page page) {
        ScriptableObject window = cx.initSafeStandardObjects();
        window.put("window", window, window);
        window.put("self", window, window);
        for (Map.Entry<String, Object> added : page.interfaces.entrySet()) {
            window.put(added.getKey(), window, bridge(window, added.getValue()));
        }
        List<Object> listeners = new ArrayList<>();
        window.put("addEventListener", window, new LambdaFunction(window, "addEventListener", 2, (c, scope, self, args) -> {
            listeners.add(args);
            return Undefined.instance;
        }));
        NativeObject console = new NativeObject();
        for (String level : new String[]{"log", "info", "warn", "error", "debug"}) {
            console.put(level, console, new LambdaFunction(window, level, 1, (c, scope, self, args) -> {
                StringBuilder message = new StringBuilder();
                for (Object arg : args) {
                    message.append(message.length() == 0 ? "" : " ").append(Context.toString(arg));
                }
                console(page, message.toString(), page.url, 0, level.equals("error") ? ConsoleMessage.MessageLevel.ERROR
                        : level.equals("warn") ? ConsoleMessage.MessageLevel.WARNING : ConsoleMessage.MessageLevel.LOG);
                return Undefined.instance;
            }));
        }
        window.put("console", window, console);
        NativeObject document = new NativeObject();
        document.put("getElementById", document, new LambdaFunction(window, "getElementById", 1, (c, scope, self, args) -> {
            GamePage.Element found = args.length == 0 ? null : GamePage.byId(page.document, Context.toString(args[0]));
            return found == null ? null : new Node(window, found);
        }));
        document.put("getElementsByTagName", document, new LambdaFunction(window, "getElementsByTagName", 1, (c, scope, self, args) -> {
            List<Object> found = new ArrayList<>();
            collect(window, page.document, args.length == 0 ? "" : Context.toString(args[0]).toLowerCase(java.util.Locale.ROOT), found);
            return c.newArray(scope, found.toArray());
        }));
        window.put("document", window, document);
        window.put("XMLHttpRequest", window, new LambdaConstructor(window, "XMLHttpRequest", 0, (c, scope, args) -> request(window, page)));
        return window;
    }

    /**
     * An XMLHttpRequest: open(method, url), setRequestHeader, send(body); the request goes out when
     * it is sent and the answer is there when send returns (status, responseText), then onload runs.
     */
    private static NativeObject request(Scriptable window, GamePage.Page page) {
        NativeObject xhr = new NativeObject();
        Map<String, String> headers = new java.util.LinkedHashMap<>();
        String[] target = new String[2];
        xhr.put("open", xhr, new LambdaFunction(window, "open", 2, (c, scope, self, args) -> {
            target[0] = Context.toString(args[0]);
            target[1] = java.net.URI.create(page.url.startsWith("about:") ? "http://127.0.0.1/" : page.url).resolve(Context.toString(args[1])).toString();
            return Undefined.instance;
        }));
        xhr.put("setRequestHeader", xhr, new LambdaFunction(window, "setRequestHeader", 2, (c, scope, self, args) -> {
            headers.put(Context.toString(args[0]), Context.toString(args[1]));
            return Undefined.instance;
        }));
        xhr.put("send", xhr, new LambdaFunction(window, "send", 1, (c, scope, self, args) -> {
            int status = 0;
            String text = "";
            try {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(target[1]).openConnection();
                connection.setRequestMethod(target[0].toUpperCase(java.util.Locale.ROOT));
                headers.forEach(connection::setRequestProperty);
                if (args.length > 0 && args[0] != null && !(args[0] instanceof Undefined)) {
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(Context.toString(args[0]).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
                status = connection.getResponseCode();
                java.io.InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                text = GamePage.read(in);
                connection.disconnect();
            } catch (java.io.IOException e) {
                console(page, "XMLHttpRequest " + target[1] + ": " + e, page.url, 0, ConsoleMessage.MessageLevel.ERROR);
            }
            // A request that fails with an IOException still leaves status 0 and runs onload here,
            // where a browser fires onerror instead and does not call onload.
            xhr.put("status", xhr, status);
            xhr.put("responseText", xhr, text);
            xhr.put("readyState", xhr, 4);
            Object onload = xhr.get("onload", xhr);
            if (onload instanceof org.mozilla.javascript.Function) {
                ((org.mozilla.javascript.Function) onload).call(c, scope, xhr, new Object[0]);
            }
            return Undefined.instance;
        }));
        return xhr;
    }

    private static void collect(Scriptable window, GamePage.Element element, String tag, List<Object> found) {
        for (Object child : element.children) {
            if (child instanceof GamePage.Element) {
                if (tag.equals("*") || ((GamePage.Element) child).tag.equals(tag)) {
                    found.add(new Node(window, (GamePage.Element) child));
                }
                collect(window, (GamePage.Element) child, tag, found);
            }
        }
    }

    private static void console(GamePage.Page page, String message, String source, int line, ConsoleMessage.MessageLevel level) {
        WebChromeClient chrome = ((ShadowWebView) Shadow.extract(page.view)).getWebChromeClient();
        if (chrome != null) {
            chrome.onConsoleMessage(new ConsoleMessage(message, source, line, level));
        }
    }

    /**
     * An object that the app added: its {@code @JavascriptInterface} methods, by name and number of
     * arguments.
     */
    private static NativeObject bridge(Scriptable window, Object target) {
        NativeObject object = new NativeObject();
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class) && !object.has(method.getName(), object)) {
                String name = method.getName();
                object.put(name, object, new LambdaFunction(window, name, method.getParameterCount(), (c, scope, self, args) -> {
                    for (Method candidate : target.getClass().getMethods()) {
                        if (candidate.getName().equals(name) && candidate.isAnnotationPresent(JavascriptInterface.class)
                                && candidate.getParameterCount() == args.length) {
                            Object result = call(target, candidate, args);
                            return result instanceof String || result instanceof Number || result instanceof Boolean
                                    ? Context.javaToJS(result, scope) : Undefined.instance;
                        }
                    }
                    throw Context.reportRuntimeError("Method not found");
                }));
            }
        }
        return object;
    }

    /**
     * Calls the app's method on the engine's JavaBridge thread while the script waits.
     */
    private static Object call(Object target, Method method, Object[] args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            Object arg = args[i];
            values[i] = type == String.class ? (arg == null || arg instanceof Undefined ? null : Context.toString(arg))
                    : type == int.class || type == Integer.class ? (int) Context.toNumber(arg)
                    : type == long.class || type == Long.class ? (long) Context.toNumber(arg)
                    : type == double.class || type == Double.class ? Context.toNumber(arg)
                    : type == float.class || type == Float.class ? (float) Context.toNumber(arg)
                    : type == boolean.class || type == Boolean.class ? Context.toBoolean(arg) : null;
        }
        Object[] result = new Object[1];
        // Each bridge call here starts a new thread named JavaBridge, whereas a WebView runs every
        // bridge method on one long-lived JavaBridge thread.
        Thread bridge = new Thread(() -> {
            try {
                method.setAccessible(true);
                result[0] = method.invoke(target, values);
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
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
        return result[0];
    }

    /**
     * An element of the page as its scripts see it.
     */
    private static final class Node extends ScriptableObject {
        private final GamePage.Element element;

        Node(Scriptable window, GamePage.Element element) {
            this.element = element;
            setParentScope(window);
            setPrototype(ScriptableObject.getObjectPrototype(window));
        }

        @Override
        public String getClassName() {
            return "HTMLElement";
        }

        @Override
        public Object get(String name, Scriptable start) {
            switch (name) {
                case "textContent":
                case "innerText":
                    // innerText gives the same text as textContent here, without the layout-aware
                    // spacing and the skipping of hidden elements that a browser applies.
                    return GamePage.textContent(element);
                case "id":
                    return element.attribute("id") == null ? "" : element.attribute("id");
                case "value":
                    return element.attribute("value") == null ? "" : element.attribute("value");
                case "tagName":
                    return element.tag.toUpperCase(java.util.Locale.ROOT);
                case "contentWindow":
                    NativeObject frame = new NativeObject();
                    frame.put("postMessage", frame, new LambdaFunction(getParentScope(), "postMessage", 2, (c, scope, self, args) -> Undefined.instance));
                    return frame;
                default:
                    return super.get(name, start);
            }
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            switch (name) {
                case "textContent":
                case "innerText":
                    element.children.clear();
                    element.children.add(GamePage.escape(Context.toString(value)));
                    break;
                case "innerHTML":
                    element.children.clear();
                    GamePage.parse(Context.toString(value), element);
                    break;
                case "value":
                    // Setting value writes the value attribute here, so the attribute changes too;
                    // in a browser, setting an input's value changes only its current value, not
                    // its attribute.
                    element.attributes.put("value", Context.toString(value));
                    break;
                default:
                    super.put(name, start, value);
            }
        }
    }
}
