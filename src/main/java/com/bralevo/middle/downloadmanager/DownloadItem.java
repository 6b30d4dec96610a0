/*
 * Tracks a multi-file download as one unit. Files move between a pending queue, a downloaded list
 * and a failed list, while the item keeps an overall state, byte totals and the last error. A
 * driver calls prepare, which sends HEAD requests to sum sizes and detect resumable partial files.
 * It then calls downloadPart repeatedly with a shared buffer; each call reads one chunk of the
 * first queued file and opens its GET stream on first use. The nested DownloadFile holds per-file
 * streams and state and adds byte counts straight into its owning item. pause, reset, setFiles and
 * cleanUp adjust the lists between runs, and files match by URL plus destination.
 */
package com.bralevo.middle.downloadmanager;

import com.bralevo.unified.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadItem {

    private final static String LOG_TAG = DownloadItem.class.getSimpleName();

    /**
     * Shared by items and files; items start at Non, files start at InQueue.
     */
    public enum State {
        Non, InQueue, Downloaded, Downloading, Paused, Failed, Canceled
    }

    private final String id;

    /**
     * Copy-on-write lists iterate over a snapshot, so prepare can remove entries from the queue
     * inside its own for-each loop.
     */
    private final List<DownloadFile> queue = new CopyOnWriteArrayList<>();
    private final List<DownloadFile> downloadedFiles = new CopyOnWriteArrayList<>();
    private final List<DownloadFile> failedFiles = new CopyOnWriteArrayList<>();

    private State state = State.Non;

    private Exception exception = null;

    private long totalSize = 0;
    private long downloadedSize = 0;

    /**
     * Cleared whenever the file set changes or on reset, so sizes get summed again before the next
     * run.
     */
    private boolean prepared = false;

    /**
     * When true, a file that fails during prepare is moved to the failed list and the others
     * continue; when false, the first failure fails the whole item.
     */
    private boolean cleanUpWillBeHandledByClient;

    DownloadItem(String id, DownloadFile downloadFile) {
        this.id = id;
        queue.add(downloadFile);
    }

    DownloadItem(String id, List<DownloadFile> fileList) {
        this.id = id;
        queue.addAll(fileList);
    }

    public void setCleanUpWillBeHandledByClient(boolean cleanUpWillBeHandledByClient) {
        this.cleanUpWillBeHandledByClient = cleanUpWillBeHandledByClient;
    }

    public boolean isCleanUpWillBeHandledByClient() {
        return cleanUpWillBeHandledByClient;
    }

    /**
     * Downloaded destinations come first, then still-queued ones; failed files are excluded.
     */
    public List<File> getFiles() {

        List<File> result = new ArrayList<>();
        for (DownloadFile downloadFile : downloadedFiles) {
            result.add(downloadFile.destination);
        }
        for (DownloadFile downloadFile : queue) {
            result.add(downloadFile.destination);
        }
        return result;
    }

    public List<File> getFailedFiles() {

        List<File> result = new ArrayList<>();
        for (DownloadFile downloadFile : failedFiles) {
            result.add(downloadFile.destination);
        }
        return result;
    }

    /**
     * Brings the item in line with a new file list. Example: downloaded [A] and queue [B] with new
     * list [B, C] deletes A from disk, leaves queue [B, C] and resets the totals. The failed list
     * is not touched.
     */
    void setFiles(List<DownloadFile> fileList) {
        boolean changed = false;

        // remove from downloaded
        List<DownloadFile> readyToDelete = new LinkedList<>();
        for (DownloadFile downloadFile : downloadedFiles) {
            if (!fileList.contains(downloadFile)) {
                downloadFile.cleanUp();
                readyToDelete.add(downloadFile);
            }
        }
        if (!readyToDelete.isEmpty()) {
            downloadedFiles.removeAll(readyToDelete);
            // Emptied so the queue pass below collects only its own removals.
            readyToDelete.clear();
            changed = true;
        }

        // remove from queue
        for (DownloadFile downloadFile : queue) {
            if (!fileList.contains(downloadFile)) {
                downloadFile.cleanUp();
                readyToDelete.add(downloadFile);
            }
        }
        if (!readyToDelete.isEmpty()) {
            queue.removeAll(readyToDelete);
            changed = true;
        }

        // add into queue
        for (DownloadFile downloadFile : fileList) {
            if (!downloadedFiles.contains(downloadFile) && !queue.contains(downloadFile)) {
                queue.add(downloadFile);
                changed = true;
            }
        }

        // prepare summed the totals over the old set, so they and the prepared flag are
        // invalidated.
        if (changed) {
            totalSize = 0;
            downloadedSize = 0;
            prepared = false;
        }
    }

    void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    boolean isPrepared() {
        return prepared;
    }

    /**
     * Each queued file's HEAD adds its length to totalSize and, for a resumable partial file, its
     * existing bytes to downloadedSize.
     */
    void prepare() {
        prepared = true;

        for (DownloadFile downloadFile : queue) {
            downloadFile.prepare(this);
            if (downloadFile.getState() == State.Failed) {
                // Files after this one are left unprepared, and the item stays Failed.
                if (!cleanUpWillBeHandledByClient) {
                    state = State.Failed;
                    exception = downloadFile.getException();
                    break;
                }

                // The last failure seen is kept; the loop goes on with the next file.
                exception = downloadFile.getException();
                downloadFile.close();
                queue.remove(downloadFile);
                failedFiles.add(downloadFile);
            }
        }
    }

    /**
     * One step of the download loop, working only on the head of the queue; with an empty queue
     * the final state depends on whether any error was recorded.
     */
    void downloadPart(byte[] buf) {
        if (queue.isEmpty()) {
            if (exception != null) {
                state = State.Failed;
            } else {
                state = State.Downloaded;
            }
        } else {
            DownloadFile downloadFile = queue.get(0);
            // The stream opens on first use. If startDownload fails, the file's own downloadPart
            // skips reading, and the Failed branch below moves the file out.
            if (!downloadFile.isStarted()) {
                downloadFile.startDownload();
            }

            downloadFile.downloadPart(buf);

            State fileItemState = downloadFile.getState();
            if (fileItemState == State.Downloaded) {
                downloadFile.close();
                queue.remove(downloadFile);
                downloadedFiles.add(downloadFile);

                // A file that failed earlier still makes the item Failed, even though the
                // remaining files finished.
                if (queue.isEmpty()) {
                    state = exception != null ? State.Failed : State.Downloaded;
                }
            } else if (fileItemState == State.Paused) {
                downloadFile.close();
            } else if (fileItemState == State.Failed) {
                downloadFile.close();
                queue.remove(downloadFile);
                failedFiles.add(downloadFile);
                exception = downloadFile.getException();
            }
        }
    }

    public int getDownloadedFilesCount() {
        return downloadedFiles.size();
    }

    public int getTotalFilesCount() {
        return queue.size() + downloadedFiles.size() + failedFiles.size();
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getId() {
        return id;
    }

    boolean isDownloaded() {
        return getState() == State.Downloaded;
    }

    boolean isFailed() {
        return getState() == State.Failed;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Only the item's state changes; files and open streams are left as they are.
     */
    void cancel() {
        state = State.Canceled;
    }

    /**
     * Marking each file Paused makes its next GET request only the bytes still missing.
     */
    void pause() {
        for (DownloadFile downloadFile : queue) {
            downloadFile.pause();
        }
        state = State.Paused;
    }

    /**
     * Failed and downloaded files return to the queue, and each file reset clears isAppending, so
     * the next run downloads every file from the start.
     */
    void reset() {
        prepared = false;
        downloadedSize = 0;
        totalSize = 0;

        queue.addAll(failedFiles);
        failedFiles.clear();
        queue.addAll(downloadedFiles);
        downloadedFiles.clear();
        state = State.Non;
        exception = null;

        for (DownloadFile downloadFile : queue) {
            downloadFile.reset();
        }
    }

    /**
     * Deletes only the still-queued destinations; downloaded and failed files stay on disk.
     */
    void cleanUp() {
        for (DownloadFile downloadFile : queue) {
            downloadFile.cleanUp();
        }
    }

    @Override
    public String toString() {
        return "DownloadItem{" +
                "id='" + id + '\'' +
                ", queue=" + queue +
                ", downloadedFiles=" + downloadedFiles +
                ", failedFiles=" + failedFiles +
                ", state=" + state +
                ", exception=" + exception +
                ", totalSize=" + totalSize +
                ", downloadedSize=" + downloadedSize +
                ", prepared=" + prepared +
                ", cleanUpWillBeHandledByClient=" + cleanUpWillBeHandledByClient +
                '}';
    }

    /**
     * Streams one URL into one destination file across many steps and reports progress into its
     * owning item's counters.
     */
    public static class DownloadFile {
        private final String url;

        private final File destination;

        private final OkHttpClient httpClient;

        private InputStream inputStream;
        private OutputStream outputStream;

        /**
         * Set by prepare; downloadPart writes into its counters, so prepare must run before the
         * first step.
         */
        private DownloadItem downloadItem;

        /**
         * volatile so a value set from another thread, such as by pause, is seen by the thread
         * running the download steps.
         */
        private volatile State state = State.InQueue;

        private volatile boolean isAppending = false;

        private Exception exception = null;

        public DownloadFile(String url, File destination, OkHttpClient httpClient) {
            this.url = url;
            this.destination = destination;
            this.httpClient = httpClient;
        }

        State getState() {
            return state;
        }

        Exception getException() {
            return exception;
        }

        /**
         * Sends a HEAD request. A body length of 0 falls back to the Content-Length header; a
         * missing or non-numeric header is logged and leaves 0. A non-2xx reply marks the file
         * failed and returns 0.
         */
        public long getSize() throws Exception {
            Response response = executeHeadRequest();
            int code = response.code();
            long contentLength;
            if (response.isSuccessful()) {
                contentLength = response.body().contentLength();
                if (contentLength == 0) {
                    try {
                        contentLength = Long.valueOf(response.header("Content-Length"));
                    }catch (Exception e){
                        Logger.e(e);
                    }
                }
                response.close();
            } else {
                response.close();
                failed(new HttpException(code));
                contentLength = 0;
            }
            return contentLength;
        }

        void prepare(DownloadItem downloadItem) {
            this.downloadItem = downloadItem;
            Logger.d("DownloadFile.prepare: " + url);
            try {
                Response response = executeHeadRequest();
                int code = response.code();
                // Only an exact 200 counts here; any other code, 206 included, marks the file
                // failed.
                if (code == 200) {
                    long contentLength = response.body().contentLength();
                    if (contentLength == 0) {
                        try {
                            contentLength = Long.valueOf(response.header("Content-Length"));
                        }catch (Exception e){
                            Logger.e(e);
                        }
                    }
                    downloadItem.totalSize += contentLength;

                    // Appending is kept only if the file was paused, the server accepts byte
                    // ranges, a partial file exists and it is no older than the server's
                    // Last-Modified. Example: 4000 of 10000 bytes on disk adds 10000 to totalSize
                    // and 4000 to downloadedSize.
                    if (isAppending && "bytes".equalsIgnoreCase(response.header("Accept-Ranges"))
                            && destination.exists() && response.headers().getDate("last-modified") != null
                            && (destination.lastModified() >= response.headers().getDate("last-modified").getTime())) {
                        this.downloadItem.downloadedSize += destination.length();
                    } else {
                        isAppending = false;
                    }
                } else {
                    failed(new HttpException(code));
                }
                response.close();
            } catch (IOException e) {
                failed(e);
            }
        }

        void startDownload() {
            Logger.d("DownloadFile.startDownload: " + url);
            try {
                // Set before the request, so a failed request still ends as Failed rather than
                // InQueue.
                state = State.Downloading;
                Response response = executeGetRequest();
                int code = response.code();
                if (code == 200 || code == 206) {
                    // A 200 answer to a Range request carries the whole body, so appending is
                    // dropped and the file is overwritten.
                    isAppending = isAppending && (code == 206);
                    initializeStreams(response);
                } else {
                    response.close();
                    failed(new HttpException(code));
                }
            } catch (IOException e) {
                failed(e);
            }
        }

        /**
         * Reads at most buf.length bytes per step; a non-positive read result means end of stream.
         * Any read or write error marks the file failed.
         */
        void downloadPart(byte[] buf) {
            if (state != State.Downloaded && state != State.Failed && state != State.Paused) {
                try {
                    int size = inputStream.read(buf);
                    if (size > 0) {
                        outputStream.write(buf, 0, size);
                        downloadItem.downloadedSize += size;
                    } else {
                        finishDownload();
                    }
                } catch (Exception e) {
                    failed(e);
                }
            }
        }

        /**
         * Each stream is nulled in finally, so isStarted is false afterwards even if closing
         * throws; flush writes out the buffered tail first.
         */
        void close() {
            Logger.d("DownloadFile.close: " + url);
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                Logger.e("Close inputStream has failed", e);
            } finally {
                inputStream = null;
            }
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception e) {
                Logger.e("Close outputStream has failed", e);
            } finally {
                outputStream = null;
            }
        }

        private void failed(Exception exception) {
            Logger.e("DownloadFile.failed url: ", exception);
            state = State.Failed;
            this.exception = exception;
        }

        boolean isStarted() {
            return inputStream != null && outputStream != null;
        }

        void cancel() {
            state = State.Canceled;
        }

        /**
         * Files on disk are kept; clearing isAppending makes the next GET omit the Range header.
         */
        void reset() {
            Logger.d("DownloadFile.reset: " + url);
            state = State.InQueue;
            isAppending = false;
            exception = null;
        }

        /**
         * The result of delete is ignored.
         */
        void cleanUp() {
            Logger.d("DownloadFile.cleanUp: " + url);
            if (destination.exists()) {
                destination.delete();
            }
        }

        void pause() {
            Logger.d("DownloadFile.pause: " + url);
            state = State.Paused;
            isAppending = true;
        }

        private Response executeHeadRequest() throws IOException {
            final Request request = new Request.Builder()
                    .url(url)
                    .head()
                    .build();
            final Call call = httpClient.newCall(request);
            return call.execute();
        }

        private Response executeGetRequest() throws IOException {
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .get();

            long fileLength = destination.length();
            // Example: 4000 bytes already on disk while appending sends "Range: bytes=4000-".
            if (isAppending && fileLength > 0) {
                requestBuilder.addHeader("Range", "bytes=" + fileLength + "-");
            }
            final Call call = httpClient.newCall(requestBuilder.build());
            return call.execute();
        }

        private void initializeStreams(Response response) throws FileNotFoundException {
            inputStream = response.body().byteStream();
            if (!destination.getParentFile().exists()) {
                destination.getParentFile().mkdirs();
            }
            // Opens in append mode when resuming; otherwise an existing file is truncated.
            outputStream = new BufferedOutputStream(new FileOutputStream(destination, isAppending));
        }

        /**
         * Flushes but does not close; DownloadItem closes the streams once it sees Downloaded.
         */
        private void finishDownload() throws IOException {
            outputStream.flush();
            state = State.Downloaded;
        }

        /**
         * URL plus destination is the identity used by setFiles' contains checks.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DownloadFile that = (DownloadFile) o;

            if (!url.equals(that.url)) return false;
            return destination.equals(that.destination);
        }

        @Override
        public int hashCode() {
            int result = url.hashCode();
            result = 31 * result + destination.hashCode();
            return result;
        }
    }


}
