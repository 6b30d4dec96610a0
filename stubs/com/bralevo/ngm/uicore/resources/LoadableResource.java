/*
 * Stand-in for the game engine (headless, no drawing): a resource that loads once. prepare starts the
 * loading (prepareResource) and hands the resource to its handler when it is ready or failed;
 * ready handlers run when it is (or once it becomes) ready.
 */
package com.bralevo.ngm.uicore.resources;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.utils.Configurable;
import com.bralevo.utils.concurrent.Handler;
import com.bralevo.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadableResource implements Configurable<JMObject<JMNode>> {

    public interface CFG {
        String ID = "id";
        String URL = "url";
        String DIR = "dir";
        String PATH = "path";
    }

    public enum State {
        IDLE, LOADING, READY, FAILED
    }

    public enum Unload {
        DEACTIVATE, DESTROY
    }

    public enum Preload {
        URGENT, FORCED, DEFERRED, LAZY
    }

    /**
     * Where a resource's file is: its directory and path.
     */
    public static class Source {

        private final String path;

        Source(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    private String id;
    private String url;
    private String dir;
    private String path;
    private State state = State.IDLE;
    private Throwable exception;
    private final List<Handler<LoadableResource>> doneHandlers = new ArrayList<>();
    private final List<Handler<LoadableResource>> readyHandlers = new ArrayList<>();

    protected LoadableResource() {
    }

    protected LoadableResource(String url) {
        this.url = url;
    }

    @Override
    public void setup(JMObject<JMNode> cfg) {
        if (cfg.contains(CFG.ID)) {
            id = cfg.getString(CFG.ID);
        }
        if (cfg.contains(CFG.URL)) {
            url = cfg.getString(CFG.URL);
        }
        if (cfg.contains(CFG.DIR)) {
            dir = cfg.getString(CFG.DIR);
        }
        if (cfg.contains(CFG.PATH)) {
            path = cfg.getString(CFG.PATH);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDir() {
        return dir;
    }

    public String getDir(String defaultValue) {
        return dir != null ? dir : defaultValue;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Source getSource() {
        return new Source(path);
    }

    /**
     * The url within the resource's path and directory.
     */
    public String getSourceUrl() {
        String result = url;
        if (dir != null && !dir.isEmpty()) {
            result = dir + "/" + result;
        }
        if (path != null && !path.isEmpty()) {
            result = path + "/" + result;
        }
        return result;
    }

    /**
     * Takes the folder of the other resource's file as path, so that the url is relative to it.
     */
    public void setLocationRelativeTo(LoadableResource other) {
        String source = other.getSourceUrl();
        int slash = source == null ? -1 : source.lastIndexOf('/');
        path = slash < 0 ? null : source.substring(0, slash);
        dir = null;
    }

    /**
     * Takes the other resource's path and directory.
     */
    public void setLocationTo(LoadableResource other) {
        path = other.path;
        dir = other.dir;
    }

    public State getState() {
        return state;
    }

    public void prepare(Handler<LoadableResource> onDone) {
        if (state == State.READY || state == State.FAILED) {
            if (onDone != null) {
                onDone.handle(this);
            }
            return;
        }
        if (onDone != null) {
            doneHandlers.add(onDone);
        }
        if (state == State.IDLE) {
            state = State.LOADING;
            prepareResource();
        }
    }

    /**
     * Loads the resource and ends with setReady or setException.
     */
    protected void prepareResource() {
        setReady();
    }

    public void addReadyHandler(Handler<LoadableResource> handler) {
        if (state == State.READY) {
            handler.handle(this);
        } else {
            readyHandlers.add(handler);
        }
    }

    public void setReady() {
        state = State.READY;
        exception = null;
        done();
        List<Handler<LoadableResource>> handlers = new ArrayList<>(readyHandlers);
        for (Handler<LoadableResource> handler : handlers) {
            handler.handle(this);
        }
    }

    public void setException(Throwable exception) {
        this.exception = exception;
        state = State.FAILED;
        done();
    }

    private void done() {
        List<Handler<LoadableResource>> handlers = new ArrayList<>(doneHandlers);
        doneHandlers.clear();
        for (Handler<LoadableResource> handler : handlers) {
            handler.handle(this);
        }
    }

    public boolean hasException() {
        return exception != null;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isReady() {
        return state == State.READY;
    }

    public void unload() {
        unload(Unload.DESTROY);
    }

    public void unload(Unload mode) {
        state = State.IDLE;
        exception = null;
    }

    public void error(String message) {
        Logger.error("[" + getClass().getSimpleName() + " " + url + "] " + message);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + getSourceUrl();
    }
}
