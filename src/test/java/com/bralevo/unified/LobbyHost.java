package com.bralevo.unified;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.middle.downloadmanager.DownloadManager;
import com.bralevo.middle.downloadmanager.DownloadService;
import com.bralevo.unified.language.LanguageSelectorActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import standin.StandInServer;

/**
 * Does what Android does for the app under Robolectric, and no more: starts the activities that
 * the app asks for (a link through the manifest's filters), answers its permission requests as a
 * user who allows them, lets posted work and background threads run, finishes what the app
 * finishes and gives an activity's result to its caller, reports a location fix to whoever listens
 * and switches the network, turns the display to the orientation the shown activity asks for. Bound services bind for real (surefire sets
 * robolectric.bindRealServices). A user's finger and keys reach the topmost window (none below a
 * modal one) where it shows: taps, typing into a field by its hint, links inside a text, back. An
 * intent that no activity of the app takes starts another app, which the screen line shows and
 * whose screen lies over the app's until back closes it. It
 * also describes and draws the screen.
 */
public class LobbyHost {

    /**
     * An activity, who started it for a result and with which request code, and whether it is resumed.
     */
    private static final class Record {
        ActivityController<? extends Activity> controller;
        final Record caller;
        final int requestCode;
        boolean resumed = true;
        boolean stopped;
        /** The display orientation the activity was last given (Configuration.ORIENTATION_…). */
        int orientation;

        Record(ActivityController<? extends Activity> controller, Record caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Record> activities = new ArrayList<>();
    private final Location fix = location(System.getProperty("launcher.location", "51.5074,-0.1278"));
    private Application app = RuntimeEnvironment.getApplication();
    private Bitmap frame;
    private long waitedMillis;
    private android.widget.Toast toast;
    private long toastShownAt;
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The start of another app (installer, browser, share sheet, mail) that shows until the user's next action. */
    private String elsewhere;

    public LobbyHost() {
        // The device's storage (4 GB, half of it free unless -Dlauncher.storage.free) is there before the app: DeviceStorage.
        // Android grants the manifest's install-time (normal) permissions when it installs the app.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.USE_FINGERPRINT, android.Manifest.permission.RECEIVE_BOOT_COMPLETED, android.Manifest.permission.WAKE_LOCK);
        // The device's media provider, which scans a file handed to another app as a file:// address.
        Robolectric.buildContentProvider(standin.MediaProvider.class).create(android.provider.MediaStore.AUTHORITY);
        // As in a new process, FileProvider has no roots of an earlier app's folders.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        try {
            bindDownloadService(app);
            startProcessLifecycle();
            // The device trusts the stand-in's HTTPS certificate, as a test device with its CA installed.
            standin.StandInTls.trustOnDevice();
            AndroidHttps.install();
            // The device's Android key store; -Dlauncher.fingerprint=true gives it a fingerprint sensor with a finger enrolled.
            standin.AndroidKeyStore.install();
            if (Boolean.getBoolean("launcher.fingerprint")) {
                enrollFingerprint();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The lifecycle library's provider, which Android starts in each new process from the merged
     * manifest (this build merges none): the process-wide owner then tells the app when it goes to
     * the background and comes back. The owner outlives the apps of earlier tests here, so their
     * observers go and it counts this app's activities from none.
     */
    private void startProcessLifecycle() throws Exception {
        android.arch.lifecycle.ProcessLifecycleOwner owner = (android.arch.lifecycle.ProcessLifecycleOwner) android.arch.lifecycle.ProcessLifecycleOwner.get();
        android.arch.lifecycle.LifecycleRegistry registry = (android.arch.lifecycle.LifecycleRegistry) owner.getLifecycle();
        List<android.arch.lifecycle.LifecycleObserver> earlier = new ArrayList<>();
        for (java.util.Map.Entry<android.arch.lifecycle.LifecycleObserver, ?> observer
                : ReflectionHelpers.<Iterable<java.util.Map.Entry<android.arch.lifecycle.LifecycleObserver, ?>>>getField(registry, "mObserverMap")) {
            if (observer.getKey() != app) {
                earlier.add(observer.getKey());
            }
        }
        earlier.forEach(registry::removeObserver);
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        ((AtomicBoolean) ReflectionHelpers.getStaticField(Class.forName("android.arch.lifecycle.LifecycleDispatcher"), "sInitialized")).set(false);
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create();
    }

    /**
     * Starts the stand-in servers; Android's HTTP stack gives every request a user agent.
     */
    public static StandInServer startServers() throws Exception {
        return startServers(new java.util.Properties());
    }

    /**
     * Starts the stand-in servers with these settings over the shipped ones.
     */
    public static StandInServer startServers(java.util.Properties settings) throws Exception {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        return StandInServer.start(settings);
    }

    /**
     * Starts the launcher activity named in the manifest.
     */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent, -1);
    }

    /**
     * A first start as a user makes it: English on the language screen, then the lobby.
     */
    public void openLobbyInEnglish() throws InterruptedException {
        launch();
        if (!runUntil(activity -> activity instanceof LanguageSelectorActivity, 30_000)) {
            throw new AssertionError("No language screen: " + describe());
        }
        tap("English");
        tap("OK");
        if (!runUntil(activity -> activity instanceof MainActivity && visibleTexts().contains("Promotions"), 30_000)) {
            throw new AssertionError("No lobby: " + describe());
        }
    }

    /**
     * A link opened from outside (a browser, a notification): a VIEW intent that the manifest's
     * filters resolve.
     */
    public Activity open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            // no filter of the app takes it: the link stays with the browser
            startedElsewhere(intent);
            return null;
        }
        return start(intent, -1);
    }

    /**
     * The app as a debuggable build is installed: its application info has FLAG_DEBUGGABLE.
     */
    public void installDebuggable() {
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /**
     * A tap on a push notification: the push SDK's notification sends the app's push-open action
     * with the pushed message's extras ("name=value", joined by "&").
     */
    public Activity openPush(String extras) {
        Intent intent = new Intent("com.bralevo.unified.PUSH_OPEN").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String extra : extras.split("&")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        return start(intent, -1);
    }

    /**
     * One user action of -Dlauncher.taps: "back", "home", "swipe left", "swipe right", "swipe left=text", "swipe right=text", "swipe up", "swipe down",
     * "finger", "game" (the native game's view), "open=uri", "offline", "online", "mobile data", "wifi", "drag=text:value", "restart", "reopen", "locale=de", "push" (opens the
     * push of -Dlauncher.push), "wait=seconds", "notification", "Hint=text" (types into the
     * field with that hint) or a text to tap; the named actions are lowercase, so a shown "Home"
     * or "Back" is a text to tap. False while it can't be done on this screen.
     */
    public boolean act(String action) {
        if (action.equals("back")) {
            return back();
        } else if (action.equals("home")) {
            return home();
        } else if (action.equals("push")) {
            openPush(System.getProperty("launcher.push", ""));
            return true;
        } else if (action.matches("wait=\\d+")) {
            waitSeconds(Long.parseLong(action.substring("wait=".length())));
            return true;
        } else if (action.equals("notification")) {
            return openNotification();
        } else if (action.startsWith("swipe left=") || action.startsWith("swipe right=")) {
            return swipeAcross(action.substring(action.indexOf('=') + 1), action.startsWith("swipe left="));
        } else if (action.equals("swipe left") || action.equals("swipe right")) {
            return swipe(action.equals("swipe left"));
        } else if (action.equals("swipe up") || action.equals("swipe down")) {
            return scroll(action.equals("swipe up"));
        } else if (action.equals("offline") || action.equals("online")) {
            setOnline(action.equals("online"));
            return true;
        } else if (action.equals("mobile data") || action.equals("wifi")) {
            setNetwork(action.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
            return true;
        } else if (action.matches("drag=.+:\\d+")) {
            return drag(action.substring("drag=".length(), action.lastIndexOf(':')), action.substring(action.lastIndexOf(':') + 1));
        } else if (action.equals("finger")) {
            return touchFingerprintSensor();
        } else if (action.equals("restart")) {
            return restart();
        } else if (action.equals("reopen")) {
            // the user leaves the app and taps its icon again while Android keeps its process
            close();
            launch();
            step();
            return true;
        } else if (action.equals("game")) {
            return tapGame();
        } else if (action.matches("locale=[a-zA-Z_-]+")) {
            setLocale(action.substring("locale=".length()));
            return true;
        } else if (action.startsWith("open=")) {
            open(action.substring("open=".length()));
            step();
            return true;
        } else if (action.contains("=")) {
            return type(action.substring(0, action.indexOf('=')), action.substring(action.indexOf('=') + 1));
        }
        return tap(action);
    }

    /**
     * A fingerprint sensor with one finger enrolled.
     */
    public void enrollFingerprint() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        org.robolectric.shadows.ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    /**
     * The enrolled finger on the sensor while the app listens for it ("finger" in -Dlauncher.taps).
     */
    public boolean touchFingerprintSensor() {
        if (!app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                || ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowFingerprintManager.class, "pendingCallback") == null) {
            return false;
        }
        ((org.robolectric.shadows.ShadowFingerprintManager) org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.hardware.fingerprint.FingerprintManager.class))).authenticationSucceeds();
        step();
        return true;
    }

    /**
     * Waits for an Rx result while the main thread runs, as it does on a device.
     */
    public static <T> T await(Single<T> single) throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        Disposable subscription = single.subscribe(value -> outcome.set(new Object[]{value}), outcome::set);
        try {
            waitFor(() -> outcome.get() != null);
        } finally {
            subscription.dispose();
        }
        if (outcome.get() instanceof Throwable) {
            throw new AssertionError((Throwable) outcome.get());
        }
        @SuppressWarnings("unchecked")
        T value = (T) ((Object[]) outcome.get())[0];
        return value;
    }

    public static void await(Completable completable) throws Exception {
        await(completable.toSingleDefault(true));
    }

    /**
     * Lets the main thread and the app's background threads run until the condition holds (two
     * minutes at most, for a loaded machine).
     */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 120_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Lets the app run until the condition holds for the current activity or the time is up: once
     * it is up on the wall clock and on the main thread's clock too, which moves 50 ms a step,
     * however long a loaded machine takes for a step, so a slow machine gets as many steps.
     */
    public boolean runUntil(Predicate<Activity> condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        long appEnd = SystemClock.uptimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < appEnd) {
            step();
            Activity current = current();
            if (current != null && condition.test(current)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private void step() {
        // The main thread's clock moves on as on a device, so frames, animations and delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (Record record : new ArrayList<>(activities)) {
            Activity activity = record.controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        if (!shadowOf(locations).getRequestLocationUpdateListeners().isEmpty()) {
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(new Location(fix));
        }
        // Robolectric hands out the newest start first; Android starts them in the order asked.
        List<Intent> started = new ArrayList<>();
        List<Integer> requestCodes = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = activities.isEmpty() ? null
                    : shadowOf(activities.get(0).controller.get()).getNextStartedActivityForResult();
            started.add(0, next);
            requestCodes.add(0, forResult != null && forResult.intent == next ? forResult.requestCode : -1);
        }
        for (int i = 0; i < started.size(); i++) {
            Intent intent = started.get(i);
            if (intent.getComponent() != null || app.getPackageManager().resolveActivity(intent, 0) != null) {
                start(intent, requestCodes.get(i));
            } else if (requestCodes.get(i) >= 0 && isPicker(intent)) {
                pickPhoto(requestCodes.get(i));
            } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                // (the permission request is answered above)
                startedElsewhere(intent);
            }
        }
        for (Record record : new ArrayList<>(activities)) {
            Activity activity = record.controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                finish(record);
            }
        }
        turnDisplay();
        // The device's alarms that are due go off; the app sets them by the JVM's wall clock.
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() + waitedMillis : SystemClock.elapsedRealtime())) {
                shadowOf(alarmManager).fireAlarm(alarm);
            }
        }
        // Facebook's sign-in page in the app's web view loads as the browser engine would load it.
        for (View window : windows()) {
            loadSignInPages(window);
        }
        loadGamePages();
        drawFrame();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The display turns as the shown activity asks (setRequestedOrientation): 640x360 for a
     * landscape request, else 360x640 as the user holds the phone upright. The shown activity gets
     * the configuration change as on a device: onConfigurationChanged where its manifest entry
     * takes the change (configChanges), else it is recreated; one below gets it once it shows again.
     */
    private void turnDisplay() {
        Record top = top();
        if (top == null || top.controller.get().isDestroyed()) {
            return;
        }
        turnDisplayFor(top.controller.get().getRequestedOrientation());
        if (top.orientation != app.getResources().getConfiguration().orientation) {
            top.orientation = app.getResources().getConfiguration().orientation;
            // only what turning changes: the orientation and the screen's size
            Configuration display = app.getResources().getConfiguration();
            Configuration turned = new Configuration(top.controller.get().getResources().getConfiguration());
            turned.orientation = display.orientation;
            turned.screenWidthDp = display.screenWidthDp;
            turned.screenHeightDp = display.screenHeightDp;
            turned.windowConfiguration.setTo(display.windowConfiguration);
            // Robolectric's activities share the application's resources, which setQualifiers has
            // already turned, so the change is named as Android names a turn's: orientation and size
            top.controller.configurationChange(turned, app.getResources().getDisplayMetrics(),
                    ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE);
        }
    }

    private void turnDisplayFor(int requestedOrientation) {
        switch (requestedOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                turnDisplay(Configuration.ORIENTATION_LANDSCAPE, "+w640dp-h360dp-land");
                break;
            default:
                turnDisplay(Configuration.ORIENTATION_PORTRAIT, "+w360dp-h640dp-port");
        }
    }

    private void turnDisplay(int orientation, String qualifiers) {
        if (app.getResources().getConfiguration().orientation != orientation) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
    }

    private static void loadSignInPages(View view) {
        if (view instanceof android.webkit.WebView) {
            try {
                standin.SignInPage.load((android.webkit.WebView) view);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadSignInPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The pages and scripts that the app asked its web views (shown or not) to load, load and run
     * as the browser engine would (standin.GamePage).
     */
    private void loadGamePages() {
        standin.GamePage.loadAll();
    }

    /**
     * The web views of the window (only the shown ones when shownOnly), in drawing order.
     */
    private static List<android.webkit.WebView> webViews(View view, boolean shownOnly) {
        List<android.webkit.WebView> found = new ArrayList<>();
        if (shownOnly && view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof android.webkit.WebView) {
            found.add((android.webkit.WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(webViews(((ViewGroup) view).getChildAt(i), shownOnly));
            }
        }
        return found;
    }

    /**
     * A finger on a text of the page that a shown web view of the window shows; a text that several
     * pages show, on the page shown largest. The web engine stand-in lays out no page, so the finger
     * is at the middle of the page: a view over the page there (the small game's switch view, the
     * games wheel) takes the touch, otherwise the page gets the tap.
     */
    private boolean tapPage(View window, String text) {
        android.webkit.WebView page = null;
        android.graphics.Rect area = null;
        for (android.webkit.WebView candidate : webViews(window, true)) {
            // Robolectric's WebView measures to nothing: the page fills the place that its parent gives it.
            View shown = candidate;
            while (shown.getWidth() == 0 && shown.getParent() instanceof View) {
                shown = (View) shown.getParent();
            }
            android.graphics.Rect rect = new android.graphics.Rect();
            if (standin.GamePage.texts(candidate).stream().anyMatch(text::equalsIgnoreCase) && shown.getGlobalVisibleRect(rect)
                    && (area == null || rect.width() * rect.height() >= area.width() * area.height())) {
                page = candidate;
                area = rect;
            }
        }
        if (page != null) {
            android.graphics.Rect root = new android.graphics.Rect();
            window.getGlobalVisibleRect(root);
            float x = area.exactCenterX() - root.left;
            float y = area.exactCenterY() - root.top;
            long down = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            // The view that took the finger; Robolectric's WebView takes none, where a device's takes it.
            View taker = window;
            Object target;
            while (taker instanceof ViewGroup && (target = ReflectionHelpers.getField(taker, "mFirstTouchTarget")) != null) {
                taker = ReflectionHelpers.getField(target, "child");
            }
            boolean onPage = false;
            for (Object parent = page; parent instanceof View; parent = ((View) parent).getParent()) {
                onPage |= parent == taker;
            }
            event = MotionEvent.obtain(down, down + 80, onPage ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            if (onPage) {
                standin.GamePage.tap(page, text);
            }
            step();
        }
        return page != null;
    }

    /**
     * The texts of the pages that the window's shown web views show, each as " | page [...]".
     */
    private static void describePages(View window, StringBuilder text) {
        for (android.webkit.WebView page : webViews(window, true)) {
            if (!standin.GamePage.texts(page).isEmpty()) {
                text.append(" | page ").append(standin.GamePage.texts(page));
            }
        }
    }

    /**
     * Time passes on the device: the main thread's clock moves on and the alarms due by then go off.
     */
    public void waitSeconds(long seconds) {
        waitedMillis += seconds * 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        step();
    }

    /**
     * A game starts at most every three seconds of the game layer's clock and two of the platform's
     * wall clock, so the user waits as long before starting the next one; the host's clock moves
     * 50 ms a step, so on a loaded machine a game loads in less of it.
     */
    public void waitForTheNextStart() throws InterruptedException {
        waitSeconds(3);
        long end = System.currentTimeMillis() + 2_000;
        runUntil(activity -> System.currentTimeMillis() > end, 3_000);
    }

    /**
     * A finger on the newest notification in the device's tray: its content intent is sent, and
     * the tray takes away one that cancels itself.
     */
    public boolean openNotification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification newest = null;
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            if (newest == null || posted.getPostTime() >= newest.getPostTime()) {
                newest = posted;
            }
        }
        if (newest == null || newest.getNotification().contentIntent == null) {
            return false;
        }
        try {
            newest.getNotification().contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            notifications.cancel(newest.getTag(), newest.getId());
        }
        step();
        return true;
    }

    /**
     * The user closes the app and starts it again from the launcher: its activities end, its process
     * goes (its receivers, its lazily made singletons), and a new process creates the application
     * anew over the same data (shared preferences, files, databases), then the launcher activity
     * starts. The JVM cannot end the old process's threads.
     */
    public boolean restart() {
        close();
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (!manifestReceiver(receiver.broadcastReceiver)) {
                app.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        for (String singleton : new String[]{"com.bralevo.unified.commons.game.GameInfo", "com.bralevo.unified.commons.utils.AppPreferences",
                "com.bralevo.unified.multiple.MultipleGamesPlatform", "com.bralevo.gameplatform.NCGamePlatform",
                "com.bralevo.gameplatform.regulations.feature.realitycheck.strategy.DeferIRealityCheckMessageShowStrategy",
                "com.bralevo.middle.features.toastermessage.DialogsBehaviorUtil", "com.bralevo.middle.push.ezpush.sdk.EzPushSDK",
                "com.bralevo.middle.analytics.appsflyer.AppsFlyerConversationData"}) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(singleton), "instance", null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        ReflectionHelpers.setStaticField(com.bralevo.gameplatform.regulations.RegulationsProvider.class, "INSTANCE", null);
        Context base = app.getBaseContext();
        app = (Application) ReflectionHelpers.callConstructor(LobbyApplication.class);
        Object thread = RuntimeEnvironment.getActivityThread();
        ReflectionHelpers.setField(thread, "mInitialApplication", app);
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach", ReflectionHelpers.ClassParameter.from(Context.class, base));
        ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ReflectionHelpers.ClassParameter.from(Context.class, app));
        ReflectionHelpers.setField(ReflectionHelpers.getField(base, "mPackageInfo"), "mApplication", app);
        Application created = app;
        RuntimeEnvironment.application = created;
        RuntimeEnvironment.setApplicationSupplier(() -> created);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        try {
            bindDownloadService(app);
            startProcessLifecycle();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        new AndroidRuntime().onSetupApplicationState();
        app.onCreate();
        launch();
        step();
        return true;
    }

    private boolean manifestReceiver(android.content.BroadcastReceiver receiver) {
        try {
            android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS);
            for (android.content.pm.ActivityInfo declared : info.receivers == null ? new android.content.pm.ActivityInfo[0] : info.receivers) {
                if (declared.name.equals(receiver.getClass().getName())) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The home key: the app's activities go to the background, as Android pauses and stops them.
     */
    public boolean home() {
        elsewhere = null;
        stopAll();
        step();
        return true;
    }

    /**
     * An intent that no activity of the app resolves starts another app (the package installer, a
     * browser, the share sheet, mail), whose screen the device then shows: " | started [action, type, data]"
     * (a chooser's with the intent it offers) on the screen line.
     */
    private void startedElsewhere(Intent intent) {
        Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null
                ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        elsewhere = (target == intent ? "" : "chooser: ") + target.getAction() + ", " + target.getType() + ", " + target.getData();
        // its screen comes over the app's, whose activities are paused and stopped
        stopAll();
    }

    /**
     * A request for a file of the device (a chooser of one, as a web page's file input starts).
     */
    private static boolean isPicker(Intent intent) {
        Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        return target != null && (Intent.ACTION_GET_CONTENT.equals(target.getAction()) || Intent.ACTION_PICK.equals(target.getAction())
                || Intent.ACTION_OPEN_DOCUMENT.equals(target.getAction()));
    }

    /**
     * The system's file picker, which the top activity started for a result: the user picks a photo
     * of the device (a PNG in its pictures folder), and the caller gets it back and resumes.
     */
    private void pickPhoto(int requestCode) {
        Record caller = top();
        if (caller == null) {
            return;
        }
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        File photo = new File(pictures, "IMG_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.ROOT).format(new java.util.Date()) + ".png");
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            image.eraseColor(0xFF3A7BD5);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        if (caller.resumed) {
            caller.controller.pause();
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, caller.controller.get(), "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(photo))));
        if (caller.resumed) {
            caller.controller.resume();
        }
    }

    /**
     * As Android ends a finished activity: when it was on top, the one below comes back and gets
     * the result that it asked for.
     */
    private void finish(Record record) {
        boolean onTop = top() == null || activities.indexOf(top()) < activities.indexOf(record);
        if (record.resumed) {
            record.controller.pause();
            record.resumed = false;
        }
        activities.remove(record);
        Record below = top();
        if (onTop && below != null && !below.resumed) {
            // the display turns as the activity that shows again asks before its window shows
            turnDisplayFor(below.controller.get().getRequestedOrientation());
            if (below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            if (record.caller == below && record.requestCode >= 0) {
                ShadowActivity finished = shadowOf(record.controller.get());
                ReflectionHelpers.callInstanceMethod(Activity.class, below.controller.get(), "onActivityResult",
                        ReflectionHelpers.ClassParameter.from(int.class, record.requestCode),
                        ReflectionHelpers.ClassParameter.from(int.class, finished.getResultCode()),
                        ReflectionHelpers.ClassParameter.from(Intent.class, finished.getResultIntent()));
            }
            below.controller.resume();
            below.resumed = true;
        }
        if (!record.stopped) {
            record.controller.stop();
        }
        record.controller.destroy();
    }

    /**
     * The user leaves: every activity ends, so no window of this app is left for the next test.
     */
    public void close() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Record record = activities.get(i);
            try {
                if (record.resumed) {
                    record.controller.pause();
                }
                if (!record.stopped) {
                    record.controller.stop();
                }
                record.controller.destroy();
            } catch (RuntimeException ending) {
                // an activity that fails to end still leaves the screen
            }
        }
        activities.clear();
        // A window the app left open (a popup of a destroyed activity) goes with it, as the window
        // manager removes a leaked window, so nothing of it is laid out after the user has left.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : new ArrayList<>(roots)) {
            WindowManagerGlobal.getInstance().removeView(root, true);
        }
        // The process learns that its app is in the background, as it does after the last stop.
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } catch (RuntimeException background) {
            // work that fails once the user has left does not keep the next test from starting
            System.out.println("after the user left: " + background);
        }
    }

    private Record top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).controller.get().isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * The display draws the current screen on every frame, which is what runs view animations.
     */
    private void drawFrame() {
        Activity activity = current();
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        }
        // As the view root does before each frame, so that running animations see the time move.
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        Canvas canvas = new Canvas(frame);
        decor.draw(canvas);
        List<View> windows = windows();
        for (int i = windows.size() - 2; i >= 0; i--) {
            View window = windows.get(i);
            canvas.save();
            canvas.translate((frame.getWidth() - window.getWidth()) / 2f, (frame.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
    }

    private Activity start(Intent intent, int requestCode) {
        // the app's activity comes over another app's screen
        elsewhere = null;
        Record caller = top();
        Class<? extends Activity> type = activityClass(intent);
        int clearTop = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        for (int i = activities.size() - 1; i >= 0 && (intent.getFlags() & clearTop) == clearTop; i--) {
            Record record = activities.get(i);
            if (record.controller.get().getClass() == type && !record.controller.get().isFinishing()) {
                // As Android clears the top: the ones above it end, and it gets the intent as a new one.
                for (Record above : new ArrayList<>(activities.subList(i + 1, activities.size()))) {
                    above.controller.get().finish();
                    finish(above);
                }
                if (record.resumed) {
                    record.controller.pause();
                }
                record.controller.newIntent(intent);
                if (record.stopped) {
                    record.controller.restart();
                    record.stopped = false;
                }
                record.controller.resume();
                record.resumed = true;
                return record.controller.get();
            }
        }
        stopAll();
        try {
            // a new activity starts in the orientation its manifest entry gives (upright where it gives none)
            turnDisplayFor(app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).screenOrientation);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (requestCode >= 0 && caller != null) {
            // Started for a result, it knows its caller (getCallingActivity), as on Android.
            shadowOf(controller.get()).setCallingActivity(caller.controller.get().getComponentName());
        }
        controller.setup();
        activities.add(new Record(controller, caller, requestCode));
        activities.get(activities.size() - 1).orientation = app.getResources().getConfiguration().orientation;
        return controller.get();
    }

    private void stopAll() {
        for (Record record : activities) {
            if (record.resumed) {
                record.controller.pause();
                record.resumed = false;
            }
            if (!record.controller.get().isFinishing() && !record.stopped) {
                record.controller.stop();
                record.stopped = true;
                // the window manager lays out no window of a stopped activity (until it restarts)
                View decor = record.controller.get().getWindow().peekDecorView();
                if (decor != null && decor.getViewRootImpl() != null) {
                    ReflectionHelpers.callInstanceMethod(decor.getViewRootImpl(), "setWindowStopped",
                            ReflectionHelpers.ClassParameter.from(boolean.class, true));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = new ComponentName(app, app.getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No activity " + component, e);
        }
    }

    /**
     * The shown windows, topmost first: dialogs and popups of the current activity, then its own.
     */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        Activity activity = current();
        if (activity == null) {
            return windows;
        }
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : new ArrayList<>(roots)) {
            if (root != activity.getWindow().getDecorView() && root.isAttachedToWindow()
                    && root.getVisibility() == View.VISIBLE && activityOf(root.getContext()) == activity) {
                windows.add(0, root);
            }
        }
        windows.add(activity.getWindow().getDecorView());
        return windows;
    }

    /**
     * The windows that a finger reaches, topmost first: a shown modal window (a dialog, a focusable
     * popup; not FLAG_NOT_TOUCH_MODAL or FLAG_NOT_FOCUSABLE) takes every touch, so none below it;
     * none while another app's screen lies over the app's.
     */
    private List<View> reachable() {
        List<View> reachable = new ArrayList<>();
        if (elsewhere != null) {
            return reachable;
        }
        for (View window : windows()) {
            reachable.add(window);
            int flags = window.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    ? ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).flags : 0;
            if ((flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
                break;
            }
        }
        return reachable;
    }

    /**
     * Whether the view lies (at least partly) in its window's shown area, not scrolled or clipped away.
     */
    private static boolean shown(View view) {
        return view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static Activity activityOf(android.content.Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * A user's finger on the shown text (or on the link with that text inside a text), in the
     * topmost window that shows it.
     */
    public boolean tap(String text) {
        for (View window : reachable()) {
            View view = find(window, candidate -> isText(candidate, text) && shown(candidate));
            if (view != null) {
                float[] point = centre(view, text);
                android.graphics.Rect visible = new android.graphics.Rect();
                android.graphics.Rect root = new android.graphics.Rect();
                view.getGlobalVisibleRect(visible);
                window.getGlobalVisibleRect(root);
                visible.offset(-root.left, -root.top);
                if (!visible.contains((int) point[0], (int) point[1])) {
                    boolean link = view instanceof TextView && linkSpan(view, text) != null
                            && !text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim());
                    if (link) {
                        // the link lies out of the window's shown area: it waits until the user makes it show
                        return false;
                    }
                    // a view partly shown (at a list's edge): the finger on its shown part
                    point = new float[]{visible.exactCenterX(), visible.exactCenterY()};
                }
                touch(window, point[0], point[1]);
                step();
                return true;
            }
            if (tapPage(window, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taps the text once it shows, swiping the list up (as a user looks further down it) while it
     * does not.
     */
    public boolean tapBelow(String text, long timeoutMillis) throws InterruptedException {
        return runUntil(activity -> tap(text) || !scroll(true), timeoutMillis);
    }

    /**
     * A finger on the middle of the shown native game's view (its GL surface), through the window
     * that shows it: whatever lies over the game there takes it first, as on a device.
     */
    public boolean tapGame() {
        for (View window : reachable()) {
            View game = find(window, view -> view instanceof android.opengl.GLSurfaceView);
            if (game != null && game.getWidth() > 0) {
                float[] point = centre(game, null);
                touch(window, point[0], point[1]);
                step();
                return true;
            }
        }
        return false;
    }

    /**
     * Types into the shown field whose hint is this text (a field of a shown page by its placeholder).
     */
    public boolean type(String hint, String text) {
        for (View window : reachable()) {
            View field = find(window, view -> view instanceof EditText && shown(view)
                    && hint.equalsIgnoreCase(String.valueOf(((EditText) view).getHint()).trim()));
            if (field != null) {
                float[] point = centre(field, null);
                touch(window, point[0], point[1]);
                ((EditText) field).setText(text);
                step();
                return true;
            }
            for (android.webkit.WebView page : webViews(window, true)) {
                if (standin.GamePage.type(page, hint, text)) {
                    step();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A finger dragged from the right edge of the topmost window toward its middle (left), or from
     * the left edge (right), halfway up.
     */
    public boolean swipe(boolean left) {
        List<View> windows = windows();
        if (windows.isEmpty() || elsewhere != null) {
            return false;
        }
        View window = windows.get(0);
        float x = left ? window.getWidth() - 2 : 2;
        float y = window.getHeight() / 2f;
        float step = left ? -60 : 60;
        drag(window, x, y, step);
        return true;
    }

    /** A finger put down at (x, y) in the window and moved sideways five steps, then lifted. */
    private void drag(View window, float x, float y, float step) {
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x + i * step, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x + 5 * step, y, 0));
        step();
    }

    /**
     * A finger dragged across the shown view with this text (a pager's page), from near its right
     * edge to near its left (left) or back, halfway up it, in the topmost window that shows it.
     */
    public boolean swipeAcross(String text, boolean left) {
        for (View window : reachable()) {
            View view = find(window, candidate -> isText(candidate, text) && shown(candidate));
            if (view != null) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                float y = at[1] + view.getHeight() / 2f;
                float from = at[0] + view.getWidth() * (left ? 0.9f : 0.1f);
                float step = view.getWidth() * (left ? -0.16f : 0.16f);
                drag(window, from, y, step);
                return true;
            }
        }
        return false;
    }

    /**
     * A finger dragged up (the list shows what is below) or down through the middle of the topmost
     * window, from a quarter of its height to three quarters or back, as a user scrolls a list; it
     * rests before it lifts, so the list stops where the finger left it.
     */
    public boolean scroll(boolean up) {
        List<View> windows = windows();
        if (windows.isEmpty() || elsewhere != null) {
            return false;
        }
        View window = windows.get(0);
        float x = window.getWidth() / 2f;
        float from = window.getHeight() * (up ? 0.75f : 0.25f);
        float step = window.getHeight() * (up ? -0.1f : 0.1f);
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        // the app runs while the finger moves, as on a device
        for (int i = 1; i <= 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < 6 ? 40 : 400));
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, from + Math.min(i, 5) * step, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, from + 5 * step, 0));
        step();
        return true;
    }

    /**
     * The back key, pressed and let go, in the topmost window; over another app's screen, it closes
     * that screen, and the app's activity under it restarts and resumes.
     */
    public boolean back() {
        if (elsewhere != null) {
            elsewhere = null;
            Record top = top();
            if (top != null && top.stopped) {
                top.controller.restart();
                top.stopped = false;
            }
            if (top != null && !top.resumed) {
                top.controller.resume();
                top.resumed = true;
            }
            step();
            return true;
        }
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return false;
        }
        View window = windows.get(0);
        long now = SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        window.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        step();
        return true;
    }

    /**
     * Switches the device's network off or on and tells the apps, as Android does.
     */
    public void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        step();
    }

    /**
     * The device's language changes (a language tag, "de"), as in the system settings: Android sets
     * the default locale, tells the application (onConfigurationChanged) and relaunches each activity
     * that does not handle the change itself (or tells the one that does).
     */
    public void setLocale(String language) {
        java.util.Locale locale = java.util.Locale.forLanguageTag(language.replace('_', '-'));
        RuntimeEnvironment.setQualifiers("+" + language);
        java.util.Locale.setDefault(locale);
        android.content.res.Configuration configuration = new android.content.res.Configuration(app.getResources().getConfiguration());
        configuration.setLocale(locale);
        app.getResources().updateConfiguration(configuration, app.getResources().getDisplayMetrics());
        app.onConfigurationChanged(configuration);
        for (Record record : new ArrayList<>(activities)) {
            relaunch(record, configuration);
            if (record.resumed && !record.controller.get().getWindow().getDecorView().isAttachedToWindow()) {
                // the relaunched activity's window is shown, as the window manager shows a resumed one
                record.controller.visible();
            }
        }
        step();
    }

    /**
     * A configuration change that the activity does not handle itself relaunches it, as Android
     * does; an activity that finishes in its onCreate is not started (Robolectric's recreate would).
     */
    private void relaunch(Record record, android.content.res.Configuration configuration) {
        Activity old = record.controller.get();
        int handled;
        try {
            handled = app.getPackageManager().getActivityInfo(old.getComponentName(), 0).configChanges;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (old.isFinishing() || (handled & ActivityInfo.CONFIG_LOCALE) != 0) {
            record.controller.configurationChange(configuration);
            return;
        }
        android.os.Bundle state = new android.os.Bundle();
        if (record.resumed) {
            record.controller.pause();
        }
        if (!record.stopped) {
            record.controller.stop();
        }
        record.controller.saveInstanceState(state).destroy();
        ActivityController<? extends Activity> relaunched = Robolectric.buildActivity(old.getClass(), old.getIntent());
        if (record.caller != null && record.requestCode >= 0) {
            shadowOf(relaunched.get()).setCallingActivity(record.caller.controller.get().getComponentName());
        }
        record.controller = relaunched.create(state);
        if (relaunched.get().isFinishing()) {
            record.resumed = false;
            record.stopped = true;
            return;
        }
        relaunched.start().restoreInstanceState(state).postCreate(state);
        if (record.resumed) {
            relaunched.resume().visible();
        } else if (record.stopped) {
            relaunched.stop();
        }
    }

    /**
     * The device connects to Wi-Fi (TYPE_WIFI) or mobile data (TYPE_MOBILE) and tells the apps.
     */
    public void setNetwork(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        step();
    }

    /**
     * A finger on the thumb of the seek bar by this text (its description, or the one nearest below
     * the text), dragged one step at a time to its right end, then to its left, until the bar's row
     * shows the value; there it lets go.
     */
    public boolean drag(String text, String value) {
        for (View window : reachable()) {
            View label = findText(window, text);
            android.widget.SeekBar bar = null;
            for (View group = label; bar == null && group != null; group = group.getParent() instanceof View ? (View) group.getParent() : null) {
                bar = (android.widget.SeekBar) find(group, view -> view instanceof android.widget.SeekBar);
            }
            if (bar == null) {
                bar = (android.widget.SeekBar) find(window, view -> view instanceof android.widget.SeekBar && text.equalsIgnoreCase(String.valueOf(view.getContentDescription())));
            }
            if (bar != null && shown(bar)) {
                int[] at = new int[2];
                bar.getLocationInWindow(at);
                float y = at[1] + bar.getHeight() / 2f;
                float left = at[0] + bar.getPaddingLeft();
                float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
                int max = Math.max(1, bar.getMax());
                long now = SystemClock.uptimeMillis();
                long time = now;
                float x = left + width * bar.getProgress() / max;
                window.dispatchTouchEvent(MotionEvent.obtain(now, time, MotionEvent.ACTION_DOWN, x, y, 0));
                List<Integer> path = new ArrayList<>();
                for (int progress = bar.getProgress(); progress <= max; progress++) {
                    path.add(progress);
                }
                for (int progress = max; progress >= 0; progress--) {
                    path.add(progress);
                }
                for (int progress : path) {
                    List<String> row = new ArrayList<>();
                    collectTexts((View) bar.getParent(), row);
                    if (row.contains(value)) {
                        break;
                    }
                    x = left + width * progress / max;
                    window.dispatchTouchEvent(MotionEvent.obtain(now, time += 30, MotionEvent.ACTION_MOVE, x, y, 0));
                }
                window.dispatchTouchEvent(MotionEvent.obtain(now, time + 30, MotionEvent.ACTION_UP, x, y, 0));
                step();
                return true;
            }
        }
        return false;
    }

    private static void touch(View window, float x, float y) {
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
        event = MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Where a finger touches the view in its window: its centre, or the middle of the link with
     * the text inside it.
     */
    private static float[] centre(View view, String link) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        ClickableSpan span = link == null ? null : linkSpan(view, link);
        Layout layout = view instanceof TextView ? ((TextView) view).getLayout() : null;
        if (span != null && layout != null) {
            TextView textView = (TextView) view;
            Spanned spanned = (Spanned) textView.getText();
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            int line = layout.getLineForOffset(start);
            float right = layout.getLineForOffset(end) == line ? layout.getPrimaryHorizontal(end) : layout.getLineRight(line);
            x = at[0] + textView.getTotalPaddingLeft() - textView.getScrollX() + (layout.getPrimaryHorizontal(start) + right) / 2f;
            y = at[1] + textView.getTotalPaddingTop() - textView.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        }
        return new float[]{x, y};
    }

    private static ClickableSpan linkSpan(View view, String text) {
        if (!(view instanceof TextView) || !(((TextView) view).getText() instanceof Spanned)) {
            return null;
        }
        Spanned spanned = (Spanned) ((TextView) view).getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            String linked = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().trim();
            if (linked.equalsIgnoreCase(text)) {
                return span;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        return find(view, candidate -> isText(candidate, text));
    }

    private static boolean isText(View candidate, String text) {
        return candidate instanceof TextView
                && (text.equalsIgnoreCase(String.valueOf(((TextView) candidate).getText()).trim()) || linkSpan(candidate, text) != null)
                || !(candidate instanceof TextView) && candidate.isClickable() && text.equalsIgnoreCase(String.valueOf(candidate.getContentDescription()));
    }

    /**
     * The last shown view in drawing order that passes the test: the one nearest the user's eye.
     */
    private static View find(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return test.test(view) ? view : null;
    }

    /**
     * The activity, its shown fragments and the texts a user can see, then each shown dialog's texts.
     */
    public String describe() {
        Activity activity = current();
        if (activity == null) {
            return "(no activity)" + (elsewhere == null ? "" : " | started [" + elsewhere + "]");
        }
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    text.append(" > ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<String> texts = new ArrayList<>();
            collectTexts(windows.get(i), texts, true);
            text.append(i == windows.size() - 1 ? " " : " | window ").append(texts);
            describePages(windows.get(i), text);
        }
        String toast = toastShown();
        if (toast != null) {
            text.append(" | toast [").append(toast).append(']');
        }
        if (elsewhere != null) {
            text.append(" | started [").append(elsewhere).append(']');
        }
        return text.toString();
    }

    /**
     * The text of the toast on the screen: Android shows the latest one for its duration (3.5 s
     * long, else 2 s) over whatever shows; Robolectric only records it.
     */
    private String toastShown() {
        android.widget.Toast latest = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (latest != toast) {
            toast = latest;
            toastShownAt = SystemClock.uptimeMillis();
        }
        long duration = latest != null && latest.getDuration() == android.widget.Toast.LENGTH_LONG ? 3500 : 2000;
        return latest == null || shadowOf(latest).isCancelled() || SystemClock.uptimeMillis() - toastShownAt > duration
                ? null : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /**
     * The texts of the shown windows, the activity's first and the topmost dialog's last.
     */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            collectTexts(windows.get(i), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        collectTexts(view, texts, false);
    }

    /**
     * The shown texts of the view and its children (only those in their window's shown area, not
     * scrolled or clipped away, when shownOnly).
     */
    private static void collectTexts(View view, List<String> texts, boolean shownOnly) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (!shownOnly || shown(view))) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                // An empty field shows its hint.
                text = view instanceof EditText ? ((EditText) view).getHint() : null;
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        } else if (!(view instanceof TextView) && view.isClickable() && view.getContentDescription() != null && (!shownOnly || shown(view))) {
            // An icon that a user can tap, by what it stands for.
            texts.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts, shownOnly);
            }
        }
    }

    /**
     * Draws the current screen into target/screens/NAME.png (needs native graphics).
     */
    public File savePng(String name) throws Exception {
        drawFrame();
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Location location(String latitudeLongitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(latitudeLongitude.split(",")[0].trim()));
        location.setLongitude(Double.parseDouble(latitudeLongitude.split(",")[1].trim()));
        location.setAccuracy(10);
        return location;
    }

    /**
     * Each test's app is a new process on a device, but here the process-wide DownloadManager
     * outlives it: the listeners that the apps of earlier tests gave it go, and it is bound to a
     * new service of this app, as Android binds a new process's.
     */
    public static void bindDownloadService(Application app) throws Exception {
        DownloadManager manager = DownloadManager.Companion.get();
        Field listeners = DownloadManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        for (Object listener : (List<?>) listeners.get(manager)) {
            Context owner = ownerContext(listener);
            if (owner != null && owner.getApplicationContext() != app) {
                ((List<?>) listeners.get(manager)).remove(listener);
            }
        }
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        Field connection = DownloadManager.class.getDeclaredField("connection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(manager)).onServiceConnected(
                new ComponentName(app, DownloadService.class), service.onBind(new Intent(app, DownloadService.class)));
    }

    /**
     * The context of the object a listener belongs to (GameDownloadHelper, GameUpdateHelper …).
     */
    private static Context ownerContext(Object listener) throws IllegalAccessException {
        for (Field outer : listener.getClass().getDeclaredFields()) {
            if (outer.getName().startsWith("this$")) {
                outer.setAccessible(true);
                Object owner = outer.get(listener);
                for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
                    for (Field field : type.getDeclaredFields()) {
                        if (Context.class.isAssignableFrom(field.getType()) && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            return (Context) field.get(owner);
                        }
                    }
                }
            }
        }
        return null;
    }
}
