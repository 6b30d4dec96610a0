/*
 * Runs a fixed set of worker threads that take download items from a shared FIFO queue, download
 * each in parts and report state, progress and failure to registered listeners. addDownload
 * appends an item and wakes the workers. Each worker blocks in getItem, registers the item as
 * current under both locks, then calls downloadPart until the state is Failed, Downloaded,
 * Canceled or Paused. cancelDownload and pause raise waitForRemoving and edit the lists under a
 * lock, so a worker about to register waits and then sees the new state. onDestroy sets destroyed
 * and wakes the workers, so their next getItem returns null and they exit.
 */
package com.bralevo.middle.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bralevo.game.download.GameDownloadInfo;
import com.bralevo.game.download.GameDownloadInfoProvider;
import com.bralevo.game.download.GameState;
import com.bralevo.unified.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadService extends Service {

    private static final String LOG_TAG = DownloadService.class.getSimpleName();

    /**
     * Sets both the worker count and the pool size, so at most 20 items download at once; a 21st
     * queued item waits until a worker finishes one.
     */
    private static final int PARALLEL_DOWNLOADS = 20;

    /**
     * Each worker allocates one buffer of 32 * 1024 = 32768 bytes and reuses it for every
     * downloadPart call, so the 20 workers hold 640 KiB together.
     */
    private static final int BUFFER_SIZE = 32 * 1024;


    private final IBinder binder = new DownloadServiceBinder();
    /**
     * Every thread here is held by a DownloadWorker loop that runs until onDestroy, so any other
     * task submitted to this pool would never run.
     */
    private final Executor executor = Executors.newFixedThreadPool(PARALLEL_DOWNLOADS);
    /**
     * Runs reset and cleanUp for canceled paused items away from the caller's thread.
     */
    private final Executor cancelationExecutor = Executors.newFixedThreadPool(3);
    /**
     * FIFO queue of items waiting for a worker: addDownload appends at the end, and getItem
     * removes index 0 under queueLock.
     */
    private final List<DownloadItem> downloadItems = new CopyOnWriteArrayList<>();
    /**
     * Items a worker has registered and not yet finished; isDownloading counts these as well as
     * queued ones.
     */
    private final List<DownloadItem> currentDownloads = new CopyOnWriteArrayList<>();
    /**
     * Paused items wait here until addDownload resumes them or cancelDownload discards them.
     */
    private final List<DownloadItem> pausedItems = new ArrayList<>();
    private final Object queueLock = new Object();
    private final Object cancelLock = new Object();
    /**
     * Raised by cancelDownload and pause before they take their lock and lowered once their list
     * edits are done; while it is true, checkCancelation keeps a worker from registering an item.
     */
    private AtomicBoolean waitForRemoving = new AtomicBoolean();
    private final List<DownloadServiceListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so worker threads see the flag that onDestroy sets.
     */
    private volatile boolean destroyed;


    @Override
    public void onDestroy() {
        destroyed = true;
        // Wakes every worker blocked in getItem so it returns null; the pool shutdown that follows
        // interrupts nothing, so a worker mid-download exits only after its item stops and it asks
        // for the next one.
        notifyDownloader();
        ((ExecutorService) cancelationExecutor).shutdown();
        ((ExecutorService) executor).shutdown();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        for (int i = 0; i < PARALLEL_DOWNLOADS; i++) {
            executor.execute(new DownloadWorker("worker " + i));
        }
    }

    void addDownload(final DownloadItem downloadItem) {
        // A resumed item leaves pausedItems first, so a later cancelDownload treats it as queued
        // and removes it from the lists instead of cleaning it up on cancelationExecutor.
        if (pausedItems.contains(downloadItem)) {
            pausedItems.remove(downloadItem);
        }
        // The state is set to InQueue before the item becomes visible to workers, so a worker does
        // not find an old Paused or Canceled state and drop it.
        downloadItem.setState(DownloadItem.State.InQueue);
        downloadItems.add(downloadItem);
        fireStateChanged(downloadItem);
        notifyDownloader();
    }

    /**
     * A paused item is held by no worker, so its reset and cleanup are started here. Otherwise the
     * item is only dropped from the queue and the current list; a worker still downloading it
     * leaves its loop through stopDownloading and cleans it up itself if the state reads Canceled.
     */
    void cancelDownload(final DownloadItem downloadItem) {
        waitForRemoving.set(true);
        synchronized (cancelLock) {
            downloadItem.cancel();
            if (pausedItems.contains(downloadItem)) {
                pausedItems.remove(downloadItem);
                fireStateChanged(downloadItem);
                // Listeners are notified before cleanup starts on the background thread.
                cancelationExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadItem.reset();
                        downloadItem.cleanUp();
                    }
                });
            } else {
                downloadItems.remove(downloadItem);
                currentDownloads.remove(downloadItem);
            }
            waitForRemoving.set(false);
            notifyCancelation();
        }
    }

    /**
     * Holds queueLock, which a worker also holds while it checks the state and registers the item.
     * So the item is either removed here after registration, or it is already Paused when the
     * worker checks it.
     */
    void pause(DownloadItem downloadItem) {
        waitForRemoving.set(true);
        synchronized (queueLock) {
            downloadItem.pause();
            if (isDownloading(downloadItem)) {
                downloadItems.remove(downloadItem);
                currentDownloads.remove(downloadItem);
            }
            pausedItems.add(downloadItem);
            waitForRemoving.set(false);
        }
        // Called only after queueLock is released. A worker in the registration block holds
        // cancelLock while waiting for queueLock, so taking cancelLock here while still holding
        // queueLock could leave both threads blocked.
        notifyCancelation();
    }

    /**
     * True while the item is queued or registered as current; a paused item counts as neither.
     */
    public boolean isDownloading(final DownloadItem downloadItem) {
        return downloadItems.contains(downloadItem) || currentDownloads.contains(downloadItem);
    }

    void addListener(final DownloadServiceListener listener) {
        listeners.add(listener);
    }

    void removeListener(final DownloadServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * notifyAll wakes every waiting worker. Each one rechecks the queue in getItem, and removal
     * happens under queueLock, so no more workers leave the wait than there are items.
     */
    private synchronized void notifyDownloader() {
        synchronized (queueLock) {
            queueLock.notifyAll();
        }
    }

    /**
     * Blocks until the queue has an item, then takes the oldest one; returns null once the service
     * is destroyed. An interrupt is only logged and the wait resumes, so interrupting a worker
     * never stops it.
     */
    private DownloadItem getItem() {
        synchronized (queueLock) {
            while (downloadItems.isEmpty() && !destroyed) {
                try {
                    queueLock.wait();
                } catch (InterruptedException e) {
                    Logger.e(e);
                }
            }
            return destroyed ? null : downloadItems.remove(0);
        }
    }

    /**
     * The worker already holds cancelLock when it calls this. wait releases the monitor fully,
     * including that outer hold, so cancelDownload can enter and finish; a wake-up while the flag
     * is still true waits again.
     */
    private void checkCancelation() {
        synchronized (cancelLock) {
            while (waitForRemoving.get()) {
                try {
                    cancelLock.wait();
                } catch (InterruptedException e) {
                    Logger.e(e);
                }
            }
        }
    }

    private void notifyCancelation() {
        synchronized (cancelLock) {
            cancelLock.notifyAll();
        }
    }

    private void fireFailed(DownloadItem downloadItem, Exception exception) {
        for (DownloadServiceListener downloadServiceListener : listeners) {
            downloadServiceListener.onFailed(downloadItem, exception);
        }
    }

    private void fireStateChanged(DownloadItem downloadItem) {
        for (DownloadServiceListener downloadServiceListener : listeners) {
            downloadServiceListener.stateChanged(downloadItem);
        }
    }

    /**
     * Only worker threads call this, so onProgress runs on a worker thread.
     */
    private void fireProgress(DownloadItem downloadItem) {
        for (DownloadServiceListener downloadServiceListener : listeners) {
            downloadServiceListener.onProgress(downloadItem, downloadItem.getDownloadedSize(), downloadItem.getTotalSize());
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    /**
     * Lets a client bound in the same process reach the service object directly through
     * getService.
     */
    class DownloadServiceBinder extends Binder {

        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    private class DownloadWorker implements Runnable {

        private final String name;

        public DownloadWorker(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            final byte[] buffer = new byte[BUFFER_SIZE];
            while (true) {
                DownloadItem downloadItem = null;
                String gameId;
                boolean isGameUpdate;
                try {
                    Logger.d(name + " getItem");
                    downloadItem = getItem();
                    if (downloadItem == null) {
                        return;
                    }
                    gameId = DownloadItemProvider.gameIdForDownloadItem(downloadItem);
                    final GameDownloadInfo gameDownloadInfo = GameDownloadInfoProvider.get().getGameDownloadInfo(gameId);
                    // Failed files mark an ordinary download Failed further down, but an update of
                    // a game is let through with them.
                    isGameUpdate = gameDownloadInfo != null && GameState.isUpdate(gameDownloadInfo.getState());
                    Logger.d("downloads size " + downloadItems.size());
                    Logger.d(name + " checkCancelation");
                    Logger.d("DownloadWorker, gameId =  " +gameId+ " isGameUpdate -  " + isGameUpdate);
                    // Waits out any removal in progress, then registers the item as current
                    // unless it was paused or canceled meanwhile.
                    boolean halted;
                    synchronized (cancelLock) {
                        checkCancelation();
                        synchronized (queueLock) {
                            final DownloadItem.State takenState = downloadItem.getState();
                            halted = takenState == DownloadItem.State.Paused || takenState == DownloadItem.State.Canceled;
                            if (!halted) {
                                currentDownloads.add(downloadItem);
                                downloadItem.setState(DownloadItem.State.Downloading);
                            }
                        }
                    }
                    // A canceled item is reset and cleaned up by the worker that took it. A paused
                    // one keeps its data and waits in pausedItems for addDownload.
                    if (halted) {
                        if (downloadItem.getState() == DownloadItem.State.Canceled) {
                            downloadItem.reset();
                            downloadItem.cleanUp();
                        }
                        DownloadService.this.fireStateChanged(downloadItem);
                        continue;
                    }

                    DownloadService.this.fireStateChanged(downloadItem);
                    // An item resumed after a pause is already prepared and continues without
                    // preparing again; progress is fired both before and after prepare.
                    if (!downloadItem.isPrepared()) {
                        DownloadService.this.fireProgress(downloadItem);
                        downloadItem.prepare();
                    }
                    DownloadService.this.fireProgress(downloadItem);
                    // pause or cancel from another thread ends this loop after the part in
                    // progress.
                    while (!stopDownloading(downloadItem)) {
                        downloadItem.downloadPart(buffer);
                        DownloadService.this.fireProgress(downloadItem);
                    }
                    if (!isGameUpdate && !downloadItem.getFailedFiles().isEmpty()) {
                        downloadItem.setState(DownloadItem.State.Failed);
                    }

                    // A failed item goes to handleFailed. A finished, paused or canceled item gets
                    // a plain state change, and only a canceled one is cleaned up first.
                    if (downloadItem.isFailed()) {
                        handleFailed(downloadItem, downloadItem.getException());
                    } else {
                        if (downloadItem.getState() == DownloadItem.State.Canceled) {
                            downloadItem.reset();
                            downloadItem.cleanUp();
                        }
                        DownloadService.this.fireStateChanged(downloadItem);
                    }
                    // The item leaves the current list whatever the outcome, so isDownloading
                    // turns false.
                    currentDownloads.remove(downloadItem);
                } catch (Exception e) {
                    Logger.d(LOG_TAG, name + " crashed\n" + e.getMessage());
                    if (downloadItem != null) {
                        handleFailed(downloadItem, e);
                        currentDownloads.remove(downloadItem);
                    }
                }
            }
        }

        /**
         * Failed, Downloaded, Canceled and Paused end the loop; any other state, such as
         * Downloading, continues it.
         */
        private boolean stopDownloading(final DownloadItem downloadItem) {
            final DownloadItem.State state = downloadItem.getState();
            return state == DownloadItem.State.Failed || state == DownloadItem.State.Downloaded || state == DownloadItem.State.Canceled || state == DownloadItem.State.Paused;
        }


    }

    /**
     * If the client handles cleanup, the data stays and listeners see only a Failed state change.
     * Otherwise the item is reset and cleaned up before onFailed, so an onFailed handler finds it
     * already cleaned.
     */
    private void handleFailed(DownloadItem downloadItem, Exception e) {
        if (!downloadItem.isCleanUpWillBeHandledByClient()) {
            downloadItem.reset();
            downloadItem.cleanUp();
            Logger.d(LOG_TAG,"fire failed");
            DownloadService.this.fireFailed(downloadItem, e);
        } else {
            Logger.d(LOG_TAG,"fire state changed with Failed");
            downloadItem.setState(DownloadItem.State.Failed);
            DownloadService.this.fireStateChanged(downloadItem);
        }
    }

    /**
     * Callbacks run on the thread that fires them: a worker thread for progress, failures and most
     * state changes, and the caller's thread for addDownload and for canceling a paused item.
     */
    public interface DownloadServiceListener {

        void stateChanged(DownloadItem downloadItem);

        void onProgress(DownloadItem downloadItem, long downloadedSize, long totalSize);

        void onFailed(DownloadItem downloadItem, Exception e);

    }

    /**
     * Gives empty bodies for all three callbacks, so a subclass overrides only the ones it needs.
     */
    public abstract static class DownloadServiceListenerAdapter implements DownloadServiceListener {

        @Override
        public void stateChanged(DownloadItem downloadItem) {

        }

        @Override
        public void onProgress(DownloadItem downloadItem, long downloadedSize, long totalSize) {

        }

        @Override
        public void onFailed(DownloadItem downloadItem, Exception e) {

        }
    }
}
