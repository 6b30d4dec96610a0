package standin.render;

import android.opengl.GLSurfaceView;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for the device's GL renderer (not part of the app), a Robolectric shadow of
 * GLSurfaceView named in src/test/resources/robolectric.properties. On the JVM there is no EGL and
 * no display surface, so GLSurfaceView's own render thread would never call its renderer. This
 * stand-in only runs the GL view's lifecycle on a thread of its own: the surface is created and
 * sized once the view is laid out, then a frame is drawn on each render request (about 60 a second
 * in continuous mode) while the view is resumed, and queued events run in order. GL calls draw
 * nothing. As GLSurfaceView does, onPause waits until the thread has run the queued events and
 * paused, and the view that leaves its window stops the thread and waits until it has ended (an
 * event that runs finishes, events not yet taken are dropped). The thread also ends when the app is
 * started anew.
 */
@Implements(GLSurfaceView.class)
public class StandInGLSurfaceView extends ShadowSurfaceView {

    private static final long FRAME_MILLIS = 16;
    private static final List<StandInGLSurfaceView> RUNNING = new ArrayList<>();

    @RealObject
    private GLSurfaceView view;

    private final Object lock = new Object();
    private final List<Runnable> events = new ArrayList<>();
    private GLSurfaceView.Renderer renderer;
    private Thread thread;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean renderRequested = true;
    private boolean paused;
    private boolean threadPaused;
    private boolean exit;
    private int width;
    private int height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
        thread = new Thread(this::run, "StandInGLThread");
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        synchronized (lock) {
            events.add(event);
            lock.notifyAll();
        }
    }

    @Implementation
    protected void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        synchronized (lock) {
            this.renderMode = renderMode;
            lock.notifyAll();
        }
    }

    @Implementation
    protected int getRenderMode() {
        synchronized (lock) {
            return renderMode;
        }
    }

    @Implementation
    protected void onPause() {
        synchronized (lock) {
            paused = true;
            lock.notifyAll();
            awaitThreadPaused(true);
        }
    }

    @Implementation
    protected void onResume() {
        synchronized (lock) {
            paused = false;
            renderRequested = true;
            lock.notifyAll();
            awaitThreadPaused(false);
        }
    }

    /**
     * As GLSurfaceView's onPause and onResume: waits (holding the lock) until the thread has taken the
     * new state, which it does once it has run the events queued before.
     */
    private void awaitThreadPaused(boolean state) {
        while (threadPaused != state && thread != null && thread.isAlive()) {
            try {
                lock.wait(FRAME_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Implementation
    protected void onDetachedFromWindow() {
        if (thread != null) {
            stop();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        reflector(GLSurfaceViewReflector.class, view).onDetachedFromWindow();
    }

    @Resetter
    public static void reset() {
        synchronized (RUNNING) {
            for (StandInGLSurfaceView running : RUNNING) {
                running.stop();
            }
            RUNNING.clear();
        }
    }

    private void stop() {
        synchronized (lock) {
            exit = true;
            lock.notifyAll();
        }
    }

    private void run() {
        boolean attached = false;
        Context application = RuntimeEnvironment.getApplication();
        while (true) {
            Runnable event = null;
            boolean draw = false;
            boolean resize = false;
            synchronized (lock) {
                while (true) {
                    // A new application is a new run of the app: this view's device is gone.
                    if (exit || RuntimeEnvironment.getApplication() != application) {
                        return;
                    }
                    if (view.isAttachedToWindow()) {
                        attached = true;
                    }
                    if (!events.isEmpty()) {
                        event = events.remove(0);
                        break;
                    }
                    if (threadPaused != paused) {
                        threadPaused = paused;
                        lock.notifyAll();
                    }
                    if (attached && (view.getWidth() != width || view.getHeight() != height) && view.getWidth() > 0) {
                        resize = true;
                        break;
                    }
                    if (width > 0 && !paused && (renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
                        renderRequested = false;
                        draw = true;
                        break;
                    }
                    try {
                        lock.wait(FRAME_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (event != null) {
                event.run();
            } else if (resize) {
                if (width == 0) {
                    renderer.onSurfaceCreated(null, null);
                }
                width = view.getWidth();
                height = view.getHeight();
                renderer.onSurfaceChanged(null, width, height);
            } else if (draw) {
                renderer.onDrawFrame(null);
                try {
                    Thread.sleep(FRAME_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}
