/*
 * Hosts a game inside a support-library Fragment by handing most GameViewController calls to a
 * GameViewControllerDelegate created with this fragment. Lifecycle callbacks are forwarded to the
 * delegate. Context, shared-preference and cache lookups go straight to the host activity, so they
 * only work while the fragment is attached. The view Android shows for the fragment is the
 * delegate's game view.
 */
package playn.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

public abstract class GameSupportFragment extends Fragment implements GameViewController {
    /**
     * Created during field initialization, before the fragment is attached to any activity, and
     * handed this fragment as its controller.
     */
    private GameViewController delegate = new GameViewControllerDelegate(this);

    //Implement abstract methods for GameViewController from delegate
    @Override public Context getContext() {return getHostActivity();}
    @Override public boolean hasPermission(String permission) {return delegate.hasPermission(permission);}
    @Override public SharedPreferences getSharedPreferences(String prefsName, int mode) {
        return getActivity().getSharedPreferences(prefsName, mode);
    }

    @Override public void onFPSLimitChange() {delegate.onFPSLimitChange();}
    /**
     * Here super runs before the delegate, while onDestroy, onPause and onResume below call the
     * delegate first and super last.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {delegate.onWindowFocusChanged(hasFocus);}

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {return delegate.onKeyDown(keyCode, event);}
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {return delegate.onKeyUp(keyCode, event);}
    @Override public void onBackPressed() {delegate.onBackPressed();}

    @Override public void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override public void onPause() {
        delegate.onPause();
        super.onPause();
    }

    @Override public void onResume() {
        delegate.onResume();
        super.onResume();
    }

    @Override public boolean usePortraitOrientation() {return delegate.usePortraitOrientation();}
    @Override public String prefsName() {return delegate.prefsName();}
    @Override public String logIdent() {return delegate.logIdent();}
    @Override public Bitmap.Config preferredBitmapConfig() {return delegate.preferredBitmapConfig();}
    @Override public float scaleFactor() {return delegate.scaleFactor();}
    @Override public int maxSimultaneousSounds() {return delegate.maxSimultaneousSounds();}

    @Override public GameViewGL gameView() {return delegate.gameView();}
    @Override public boolean isHoneycombOrLater() {return delegate.isHoneycombOrLater();}
    @Override public AndroidPlatform platform() {return delegate.platform();}

    /**
     * Android displays whatever this returns, so the fragment's entire view is the delegate's game
     * view; inflater, container and saved state are not used.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return delegate.gameView();
    }

    @Override
    public Activity getHostActivity(){return getActivity();}

    @Override
    public File getCacheDir(){
        return getHostActivity().getCacheDir();
    }

    @Override
    public void runOnUiThread(Runnable r){
        delegate.runOnUiThread(r);
    }

    @Override
    public void setRendererListener(RendererListener listener) {
        delegate.setRendererListener(listener);
    }
}
