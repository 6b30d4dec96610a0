package com.bralevo.nativeclient.utils;

import android.text.TextUtils;

import com.bralevo.unified.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Basic HTTP util class .<br>
 */
public class HttpUtils {

    public static final String LOG_TAG = HttpUtils.class.getSimpleName();
    private static final int BUFFER_SIZE = 1024;

    /**
     * Makes GET request to the given URL and returns the result as text(e.g. html, json, xml).
     *
     * @param location The url the request should be sent to.
     * @param dl       The listener that will be notified about download progress and result.
     * @return The String data that returned as response or {@code null} if the request failed.
     */
    public static String downloadText(String location, DownloadListener dl) {
        // Returns null on failure or on an empty location.
        return downloadContent(location, new TextContentReceiver(), dl);
    }

    /**
     * Makes GET request to the given url and stores the result in the given file.<br>
	 * <p>
	 * <font color=red>Note: This method may throw exceptions. Do not call in
	 * main thread!!! </font>
     *
     * @param location        The source URL.
     * @param destinationFile The destination file.
     * @param dl              The listener that will be notified about download progress and result.
     */
    public static void downloadFile(String location, final File destinationFile, DownloadListener dl) {
        // The returned File is dropped. Success is reported only through dl.
        downloadContent(location, new FileContentReceiver(destinationFile), dl);
    }

	public static boolean exists(String URLName){
		boolean success = false;
		try {
			// Redirects are turned off for this connection only. Here a redirect yields
			// a 3xx code, so the result is false.
			HttpURLConnection con =
					(HttpURLConnection) new URL(URLName).openConnection();
			con.setInstanceFollowRedirects(false);
			// An empty Accept-Encoding leaves identity as the only acceptable coding, so no
			// compressed response is requested.
			con.setRequestProperty("Accept-Encoding", "");

			con.setRequestMethod("HEAD");

			// Only an exact 200 counts. Any exception also leaves false.
			success = con.getResponseCode() == HttpURLConnection.HTTP_OK;
		}
		catch (Exception e) {
			Logger.e(e);
		}
		return success;
	}

    /**
     * Generic method to download content as specified by {@link ContentReceiver}.
     *
     * @param location        The url to be downloaded.
     * @param dataReceiver    The content receiver.
     * @param downloadListener The listener that will be notified about download progress and result.
     * @return The downloaded content or {@code null} on download failure.
     */
	private static <Result> Result downloadContent(
			String location,
			ContentReceiver<Result> dataReceiver,
			DownloadListener downloadListener) {
		Result result = null;

		// Returns null without notifying the listener.
		if (TextUtils.isEmpty(location)) {
			return result;
		}

		InputStream fis = null;

		try {
			final HttpURLConnection urlConnection = createConnection(location);
			// getContentLength returns -1 when the length is unknown, so onProgress may receive -1
			// as totalSize.
			final int totalSize = urlConnection.getContentLength();
			int downloaded = 0;

			fis = urlConnection.getInputStream();

			// When the Content-Type header names no charset, text is decoded as UTF-8.
			String encoding = charsetOf(urlConnection.getContentType());
			if(encoding == null) {
				encoding = "UTF-8";
			}
			int bufferLength;
			byte buffer[] = new byte[BUFFER_SIZE];

			dataReceiver.init();

			// read returns -1 at end of stream. For example, three full reads report progress
			// 1024, 2048, 3072.
			while ((bufferLength = fis.read(buffer)) > 0) {
				dataReceiver.receiveContentPortion(buffer, bufferLength);
				downloaded += bufferLength;
				if (downloadListener != null) {
					downloadListener.onProgress(downloaded, totalSize);
				}
			}

			// onResult(true) is sent only after finishReceiving succeeds. For files, that is after
			// the output stream is closed.
			result = dataReceiver.finishReceiving(encoding);
			if (downloadListener != null) {
				downloadListener.onResult(true, null);
			}

		} catch (IOException ex) {
			Logger.e(ex);
			dataReceiver.abort();
			if (downloadListener != null) {
				downloadListener.onResult(false, ex.getMessage());
			}
		} finally {
			// A close failure is logged only and does not change the result or the listener
			// outcome.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Logger.d(LOG_TAG, "Error on closing input stream.");
				}
			}
		}
		return result;
	}

	private static String charsetOf(String contentType) {
		if (contentType == null) {
			return null;
		}
		for (String param : contentType.split(";")) {
			String p = param.trim();
			if (p.regionMatches(true, 0, "charset=", 0, 8)) {
				String cs = p.substring(8).trim().replace("\"", "");
				return cs.isEmpty() ? null : cs;
			}
		}
		return null;
	}

	/**
     * Creates and connects to the supplied location.
     *
     * @param location URL string.
     * @return Connection.
     * @throws java.io.IOException
     */
    private static HttpURLConnection createConnection(String location) throws IOException {
        // The connection is already open when returned, so the caller reads headers and body from
        // it. Redirects follow whatever process-wide default exists last set.
        URL url = new URL(location);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        urlConnection.setRequestMethod("GET");
        urlConnection.connect();

        return urlConnection;
    }

    /**
     * Listener that allows to receive notifications about download progress and result.
     */
    public static interface DownloadListener {
        /**
         * Called to report download progress.
         *
         * @param currentSize The current downloaded part size.
         * @param totalSize   The total size to be download.
         */
        void onProgress(int currentSize, int totalSize);

        /**
         * Called on download completion.
         *
         * @param isFinished {@code true} if download was successfully completed.
         * @param message    Any error message.
         */
        void onResult(boolean isFinished, String message);
    }

    /**
     * An object that controls downloading of the specific content type.
     *
     * @param <Result> Type of resulting downloaded content.
     */
    private static interface ContentReceiver<Result> {
        /**
         * Supposed to be used for receiver initialization.<br>
         * Is called right before receiving the content.
         *
         * @throws IOException
         */
        void init() throws IOException;

        /**
         * Called each time when a chunk of content is ready.<br>
         * If at least two chunks must be received then this method can be called several times.
         *
         * @param buffer The buffer of the received chunk of content with array size of {@value BUFFER_SIZE}.
         * @param length The actual length of valid data inside the {@code buffer}.
         * @throws java.io.IOException Any exception can be thrown while handling the chunk of content.
         */
        void receiveContentPortion(byte[] buffer, int length) throws IOException;

        /**
         * Supposed to be used for finalization logic.<br>
         * Is called right after receiving the content.
         *
         * @param encoding Encoding of the received content.
         * @return The resulting downloaded content.
         * @throws IOException
         */
        Result finishReceiving(String encoding) throws IOException;

        /**
         * Releases any resources when receiving fails.
         */
        void abort();
    }

    /**
     * Content receiver that receives the text content.
     */
    private static class TextContentReceiver implements ContentReceiver<String> {

        /**
         * The whole body is buffered in memory and decoded once at the end, so multibyte
         * characters split across chunks decode correctly.
         */
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        @Override
        public void init() throws IOException {

        }

        @Override
        public void abort() {
        }

        @Override
        public void receiveContentPortion(byte[] buffer, int length) {
            byteArrayOutputStream.write(buffer, 0, length);
        }

        @Override
        public String finishReceiving(String encoding) throws IOException {
            final String textResult = new String(byteArrayOutputStream.toByteArray(), encoding);

            return textResult;
        }
    }

    /**
     * Receiver that downloads content to the file.
     */
    private static class FileContentReceiver implements ContentReceiver<File> {

        private final File destinationFile;
        private FileOutputStream fos;

        public FileContentReceiver(File destinationFile) {
            this.destinationFile = destinationFile;
        }

        @Override
        public void init() throws IOException {
            // Runs only after the connection and response stream are open, so a failed request
            // never creates or truncates the destination file.
            fos = new FileOutputStream(destinationFile);
        }

        @Override
        public void receiveContentPortion(byte[] buffer, int length) throws IOException {
            fos.write(buffer, 0, length);
        }

        @Override
        public File finishReceiving(String encoding) throws IOException {
            // The file is complete only after this close, and only then is it returned.
            fos.close();
            return destinationFile;
        }

        @Override
        public void abort() {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.d(LOG_TAG, "Error on closing output stream.");
                }
            }
        }
    }

}
