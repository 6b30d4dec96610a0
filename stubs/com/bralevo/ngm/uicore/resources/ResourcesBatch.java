/*
 * Stand-in for the game engine (headless, no drawing): prepares resources together and calls finish once
 * every one is ready or failed (at once for none). A per-item lag delays each item's start.
 */
package com.bralevo.ngm.uicore.resources;

import com.bralevo.ngm.uicore.project.Project;
import com.bralevo.utils.concurrent.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class ResourcesBatch {

    private final List<LoadableResource> items = new ArrayList<>();
    private int pending;
    private boolean fails;
    private float perItemLag;

    protected abstract void finish();

    public void setPerItemLag(float lag) {
        perItemLag = lag;
    }

    public Collection<LoadableResource> getItems() {
        return items;
    }

    public boolean hasFails() {
        return fails;
    }

    public void proceed(LoadableResource... resources) {
        proceed(Arrays.asList(resources));
    }

    public void proceed(Collection<? extends LoadableResource> resources) {
        items.addAll(resources);
        pending = items.size();
        if (pending == 0) {
            finish();
            return;
        }
        final Handler<LoadableResource> onDone = new Handler<LoadableResource>() {
            @Override
            public void handle(LoadableResource item) {
                if (item.hasException()) {
                    fails = true;
                }
                if (--pending == 0) {
                    finish();
                }
            }
        };
        for (final LoadableResource item : new ArrayList<>(items)) {
            if (perItemLag > 0) {
                Project.runAfter(perItemLag, new Runnable() {
                    @Override
                    public void run() {
                        item.prepare(onDone);
                    }
                });
            } else {
                item.prepare(onDone);
            }
        }
    }
}
