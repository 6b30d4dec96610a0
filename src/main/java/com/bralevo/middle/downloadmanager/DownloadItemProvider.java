package com.bralevo.middle.downloadmanager;

import com.bralevo.game.GameWrapper;
import com.bralevo.game.download.GameDownloadInfo;
import com.bralevo.game.download.GameState;
import com.bralevo.unified.commons.model.GameInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Creates the download items and keeps them, so that every caller asking for the same download gets
 * the same item: the download service and its listeners tell items apart by identity.
 *
 * The item of a game has the id of its GameDownloadInfo, the game id. A game whose download info has
 * dependencies gets one item per dependency that is not installed yet, each with the id of the
 * dependency, listed before the game's own item.
 */
public class DownloadItemProvider {

    private static final DownloadItemProvider INSTANCE = new DownloadItemProvider();

    private static final String SIMPLE_ITEM_SEPARATOR = " -> ";

    private final Map<String, DownloadItem> items = new HashMap<>();
    /**
     * Item id to the id of the game that asked for it; only game items are in here.
     */
    private final Map<String, String> itemGames = new HashMap<>();

    private OkHttpClient okHttpClient;

    public static DownloadItemProvider get() {
        return INSTANCE;
    }

    /**
     * The id of the game download info the item was created for, or null for items that are not
     * game downloads.
     */
    public static String gameIdForDownloadItem(DownloadItem downloadItem) {
        synchronized (INSTANCE) {
            return INSTANCE.itemGames.containsKey(downloadItem.getId()) ? downloadItem.getId() : null;
        }
    }

    public synchronized void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    /**
     * One file from url to destination.
     */
    public synchronized DownloadItem forSimpleUrl(String url, File destination) {
        String id = url + SIMPLE_ITEM_SEPARATOR + destination.getAbsolutePath();
        DownloadItem item = items.get(id);
        if (item == null) {
            item = new DownloadItem(id, new DownloadItem.DownloadFile(url, destination, getOkHttpClient()));
            items.put(id, item);
        }
        return item;
    }

    /**
     * The items still to download for the game: one for each download info, the game's and its
     * dependencies', that is not installed and has files. The files of a kept item are brought in
     * line with the download info.
     */
    public synchronized List<DownloadItem> forGame(GameInfo gameInfo, GameWrapper gameWrapper) {
        List<DownloadItem> result = new ArrayList<>();
        GameDownloadInfo downloadInfo = gameWrapper.createDownloadInfo(gameInfo);
        addItems(downloadInfo, gameInfo.getId(), result);
        return result;
    }

    private void addItems(GameDownloadInfo downloadInfo, String gameId, List<DownloadItem> result) {
        for (GameDownloadInfo dependency : downloadInfo.getDependencies()) {
            if (dependency.getState() != GameState.Installed) {
                addItems(dependency, gameId, result);
            }
        }
        Map<String, File> downloadFiles = downloadInfo.getDownloadFiles();
        if (downloadFiles.isEmpty() || downloadInfo.getState() == GameState.Installed) {
            return;
        }
        List<DownloadItem.DownloadFile> files = new ArrayList<>();
        for (Map.Entry<String, File> entry : downloadFiles.entrySet()) {
            files.add(new DownloadItem.DownloadFile(entry.getKey(), entry.getValue(), getOkHttpClient()));
        }
        String id = downloadInfo.getId();
        DownloadItem item = items.get(id);
        if (item == null) {
            item = new DownloadItem(id, files);
            items.put(id, item);
        } else {
            item.setFiles(files);
        }
        item.setCleanUpWillBeHandledByClient(downloadInfo.isNotRequiredFilesCanBeSkipped());
        itemGames.put(id, gameId);
        result.add(item);
    }

    /**
     * Forgets the items of the game and of its dependencies, so the next download starts with new
     * items.
     */
    public synchronized void cleanUp(GameInfo gameInfo) {
        Iterator<Map.Entry<String, String>> iterator = itemGames.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (entry.getValue().equals(gameInfo.getId())) {
                items.remove(entry.getKey());
                iterator.remove();
            }
        }
    }

    /**
     * Forgets the item with this id. Its id still names a game download, because the listeners
     * install the item's files after this.
     */
    public synchronized void cleanUp(String downloadItemId) {
        items.remove(downloadItemId);
    }

    private OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            throw new IllegalStateException("DownloadItemProvider has no OkHttpClient yet");
        }
        return okHttpClient;
    }
}
