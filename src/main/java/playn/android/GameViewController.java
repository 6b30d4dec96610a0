package playn.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.File;

/**
 * What GameActivity is to a PlayN game, for a game hosted by any component (e.g. a fragment):
 * the lifecycle calls it forwards, the settings PlayN asks for, and main(), which PlayN calls on
 * the GL thread once the game view's surface exists, to start the game.
 */
public interface GameViewController {

    Context getContext();

    Activity getHostActivity();

    File getCacheDir();

    boolean hasPermission(String permission);

    SharedPreferences getSharedPreferences(String prefsName, int mode);

    void onFPSLimitChange();

    void onCreate(Bundle savedInstanceState);

    void onWindowFocusChanged(boolean hasFocus);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    void onBackPressed();

    void onDestroy();

    void onPause();

    void onResume();

    boolean usePortraitOrientation();

    String prefsName();

    String logIdent();

    Bitmap.Config preferredBitmapConfig();

    float scaleFactor();

    int maxSimultaneousSounds();

    GameViewGL gameView();

    boolean isHoneycombOrLater();

    AndroidPlatform platform();

    void runOnUiThread(Runnable r);

    void setRendererListener(RendererListener listener);

    void main();
}
