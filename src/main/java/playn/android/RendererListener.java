package playn.android;

/**
 * Told about the game view's renderer, on the GL thread, after PlayN has handled each call.
 */
public interface RendererListener {

    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onDrawFrame();
}
