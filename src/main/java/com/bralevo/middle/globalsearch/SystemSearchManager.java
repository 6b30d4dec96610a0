/*
 * Publishes a list of lobby games to Firebase App Indexing so they can appear in system search.
 * The constructor fixes a base URI from the app's package name once. Each updateIndex call builds
 * one Indexable per game, with the game's id appended to that base, and sends the whole batch in a
 * single update. Failures are only logged: synchronous errors from getting or calling the index
 * are caught, and asynchronous ones reach the task's failure listener.
 */
package com.bralevo.middle.globalsearch;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SystemSearchManager {

    public static final String SEARCH_SCHEME = "android-app";
    public static final String SEARCH_AUTHORITY = "game";
    public static final String SEARCH_PATH_PREFIX = "search";


    private final static String URI_PREFIX = "android-app://";

    private Uri baseUri;

    public SystemSearchManager(Context context) {
        baseUri = Uri.parse(URI_PREFIX + context.getPackageName()
                + "/" + SEARCH_PATH_PREFIX + "/" + SEARCH_AUTHORITY);
    }

    public void updateIndex(List<LobbyGameInfo> gameInfoList, boolean isLoggedIn){
        final List<Indexable> indexableGames = new ArrayList<>();

        for(LobbyGameInfo gameInfo : gameInfoList){
            final String gameId = gameInfo.getId();
            final Uri uri = Uri.withAppendedPath(baseUri, gameId);
            final Indexable gameToIndex = new Indexable.Builder()
                    .setName(gameInfo.getName())
                    .setUrl(uri.toString())
                    .setDescription(gameInfo.getDescription())
                    .setImage(gameInfo.getIcons().getIcon10x10(isLoggedIn).toString())
                    .build();
            indexableGames.add(gameToIndex);
        }

        // An empty input list makes no call to the index at all.
        if(indexableGames.size() > 0){
            final Indexable[] indexables = new Indexable[indexableGames.size()];
            final Indexable[] array = indexableGames.toArray(indexables);
            try {
                final Task<Void> task = FirebaseAppIndex.getInstance().update(array);
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Logger.d("Indexing failed: " + e.getMessage());
                    }
                });
                // The complete listener runs after a failure as well as after a success, so
                // "Indexing complete" is also logged after a failed update.
                task.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Logger.d("Indexing complete");
                    }
                });

            } catch (Throwable t){
                // Catches any Throwable from getting the index instance or starting the update,
                // such as Firebase not being initialized, so these errors do not propagate to the
                // caller.
                Logger.w("Cannot initialize Firebase app index: " + t.getMessage());
            }
        }
    }
}
