package playn.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import playn.core.PlayN;

/**
 * Does for a GameViewController what GameActivity does for itself: onCreate builds the PlayN
 * platform and the game view, and the lifecycle calls are passed on to them. PlayN reaches the
 * host through a GameActivity that is never started; it answers with the controller's resources,
 * preferences and settings and calls the controller's main() to start the game.
 */
public class GameViewControllerDelegate implements GameViewController {

    private final GameViewController controller;

    private AndroidPlatform platform;
    private ListenedGameViewGL gameView;
    private KeyEventHandler keyHandler;
    private volatile RendererListener rendererListener;

    public GameViewControllerDelegate(GameViewController controller) {
        this.controller = controller;
    }

    @Override
    public Context getContext() {
        return controller.getContext();
    }

    @Override
    public Activity getHostActivity() {
        return controller.getHostActivity();
    }

    @Override
    public File getCacheDir() {
        return controller.getCacheDir();
    }

    @Override
    public boolean hasPermission(String permission) {
        return controller.getContext().checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public SharedPreferences getSharedPreferences(String prefsName, int mode) {
        return controller.getSharedPreferences(prefsName, mode);
    }

    @Override
    public void onFPSLimitChange() {
        // PlayN 1.8.5 draws every frame the view asks for: there is no frame limit to apply.
    }

    /**
     * Must run on the main thread, after the controller is attached to its host activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AndroidGL20 gl20 = isHoneycombOrLater() ? new AndroidGL20() : new AndroidGL20Native();
        platform = new AndroidPlatform(new HostGameActivity(controller), gl20);
        gameView = new ListenedGameViewGL(controller.getContext(), platform, gl20);
        gameView.rendererListener = rendererListener;
        keyHandler = new KeyEventHandler(platform);
        PlayN.setPlatform(platform);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (platform == null) {
            return;
        }
        if (hasFocus) {
            platform.audio().onResume();
        } else {
            platform.audio().onPause();
        }
    }

    /**
     * The key goes to the game; false leaves its handling to the host as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyHandler != null) {
            keyHandler.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyHandler != null) {
            keyHandler.onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        controller.getHostActivity().moveTaskToBack(false);
    }

    /**
     * Unlike GameActivity, the cache folder is left as it is: it belongs to the host application.
     */
    @Override
    public void onDestroy() {
        if (platform != null) {
            platform.audio().onDestroy();
            platform.onExit();
        }
    }

    @Override
    public void onPause() {
        if (platform != null) {
            gameView.onPause();
            platform.onPause();
        }
    }

    @Override
    public void onResume() {
        if (platform != null) {
            platform.onResume();
            gameView.onResume();
        }
    }

    @Override
    public boolean usePortraitOrientation() {
        return false;
    }

    @Override
    public String prefsName() {
        return "playn";
    }

    @Override
    public String logIdent() {
        return "playn";
    }

    /**
     * 16-bit bitmaps on a 16-bit display or when the application may use 16 MB or less.
     */
    @Override
    public Bitmap.Config preferredBitmapConfig() {
        Activity host = controller.getHostActivity();
        int memoryClass = ((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        int pixelFormat = host.getWindowManager().getDefaultDisplay().getPixelFormat();
        return pixelFormat == PixelFormat.RGB_565 || memoryClass <= 16
                ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888;
    }

    @Override
    public float scaleFactor() {
        return 1f;
    }

    @Override
    public int maxSimultaneousSounds() {
        return 8;
    }

    /**
     * Null before onCreate.
     */
    @Override
    public GameViewGL gameView() {
        return gameView;
    }

    @Override
    public boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Null before onCreate.
     */
    @Override
    public AndroidPlatform platform() {
        return platform;
    }

    @Override
    public void runOnUiThread(Runnable r) {
        controller.getHostActivity().runOnUiThread(r);
    }

    @Override
    public void setRendererListener(RendererListener listener) {
        rendererListener = listener;
        if (gameView != null) {
            gameView.rendererListener = listener;
        }
    }

    @Override
    public void main() {
        controller.main();
    }

    /**
     * The activity PlayN's platform is built on. It is never attached or started: everything the
     * platform asks of it comes from the controller. Activity.runOnUiThread posts to the main
     * thread, where this object is created.
     */
    private static final class HostGameActivity extends GameActivity {

        private final GameViewController controller;

        HostGameActivity(GameViewController controller) {
            this.controller = controller;
        }

        @Override
        public void main() {
            controller.main();
        }

        @Override
        public Resources getResources() {
            return controller.getContext().getResources();
        }

        @Override
        public File getCacheDir() {
            return controller.getCacheDir();
        }

        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            return controller.getSharedPreferences(name, mode);
        }

        @Override
        public void startActivity(Intent intent) {
            controller.getHostActivity().startActivity(intent);
        }

        @Override
        protected String prefsName() {
            return controller.prefsName();
        }

        @Override
        protected String logIdent() {
            return controller.logIdent();
        }

        @Override
        protected Bitmap.Config preferredBitmapConfig() {
            return controller.preferredBitmapConfig();
        }

        @Override
        protected float scaleFactor() {
            return controller.scaleFactor();
        }

        @Override
        protected int maxSimultaneousSounds() {
            return controller.maxSimultaneousSounds();
        }

        @Override
        protected boolean usePortraitOrientation() {
            return controller.usePortraitOrientation();
        }

        @Override
        boolean isHoneycombOrLater() {
            return controller.isHoneycombOrLater();
        }
    }

    /**
     * A game view whose renderer also tells the renderer listener. GameViewGL sets its renderer in
     * its constructor; the listener is read when the renderer is called.
     */
    private static final class ListenedGameViewGL extends GameViewGL {

        volatile RendererListener rendererListener;

        ListenedGameViewGL(Context context, AndroidPlatform platform, AndroidGL20 gl20) {
            super(context, platform, gl20);
        }

        @Override
        public void setRenderer(final GLSurfaceView.Renderer renderer) {
            super.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    renderer.onSurfaceCreated(gl, config);
                    RendererListener listener = rendererListener;
                    if (listener != null) {
                        listener.onSurfaceCreated();
                    }
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    renderer.onSurfaceChanged(gl, width, height);
                    RendererListener listener = rendererListener;
                    if (listener != null) {
                        listener.onSurfaceChanged(width, height);
                    }
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                    renderer.onDrawFrame(gl);
                    RendererListener listener = rendererListener;
                    if (listener != null) {
                        listener.onDrawFrame();
                    }
                }
            });
        }
    }
}
