/*
 * Stand-in for com.google.firebase.appindexing.FirebaseAppIndex (Firebase App Indexing, not served
 * by any registry): update() keeps the given entries by URL, a later entry for the same URL replacing
 * the earlier one, and returns a task that has already succeeded. Needs FirebaseApp.initializeApp.
 */
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAppIndex {

    private static FirebaseAppIndex instance;

    private final Map<String, Indexable> index = new LinkedHashMap<>();

    private FirebaseAppIndex() {
    }

    public static synchronized FirebaseAppIndex getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    public Task<Void> update(Indexable... indexables) {
        synchronized (index) {
            for (Indexable indexable : indexables) {
                index.put(indexable.getUrl(), indexable);
            }
        }
        return Tasks.forResult(null);
    }

    public List<Indexable> getIndexables() {
        synchronized (index) {
            return new ArrayList<>(index.values());
        }
    }
}
