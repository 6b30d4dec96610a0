package com.bralevo.unified;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import standin.StandInServer;

/**
 * Does what Android does for the app under Robolectric, and no more: starts the activities that
 * the app asks for, answers its permission requests as a user who allows them, lets posted work
 * and background threads run, and finishes what the app finishes. It also describes and draws the
 * screen it is on.
 */
public class LobbyHost {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Bitmap frame;
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Starts the stand-in servers; Android's HTTP stack gives every request a user agent.
     */
    public static StandInServer startServers() throws Exception {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        return StandInServer.start();
    }

    /**
     * Starts the launcher activity named in the manifest.
     */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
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
     * Lets the main thread and the app's background threads run until the condition holds (30 s
     * at most).
     */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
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
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Lets the app run until the condition holds for the current activity or the time is up.
     */
    public boolean runUntil(Predicate<Activity> condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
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
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
                activities.remove(controller);
            }
        }
        drawFrame();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null && app.getPackageManager().resolveActivity(next, 0) == null) {
                continue;
            }
            start(next);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
        decor.draw(new Canvas(frame));
    }

    private Activity start(Intent intent) {
        Activity top = current();
        if (top != null && !top.isFinishing()) {
            activities.get(activities.size() - 1).pause().stop();
        }
        Class<? extends Activity> type = activityClass(intent);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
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
     * A user's tap on the shown view with this text, or on its nearest clickable parent.
     */
    public boolean tap(String text) {
        Activity activity = current();
        View view = activity == null ? null : findText(activity.getWindow().getDecorView(), text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            return false;
        }
        view.performClick();
        step();
        return true;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The activity, its shown fragments and the texts a user can see.
     */
    public String describe() {
        Activity activity = current();
        if (activity == null) {
            return "(no activity)";
        }
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    text.append(" > ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return text.append(' ').append(texts).toString();
    }

    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        Activity activity = current();
        if (activity != null) {
            collectTexts(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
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
}
