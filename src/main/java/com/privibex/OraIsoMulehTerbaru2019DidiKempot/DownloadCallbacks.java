/*
 * Builds the status page address from a stream URL, reads the whole page on a worker thread and
 * passes its text, or the failure, to a listener along with the stream URL it was given. The
 * listener is called on that worker thread, not the main thread, and is not called at all once the
 * task is cancelled.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the status page (7.html) of a live stream's server and hands its text to the listener.
 */
public class DownloadCallbacks extends MetadataTask<String> {

    public interface DownloadCallbackListener {
        void onDownloadComplete(String url, String html);

        void onDownloadFailed(String url);
    }

    private final DownloadCallbackListener listener;

    public DownloadCallbacks(DownloadCallbackListener listener) {
        this.listener = listener;
    }

    /** The status page sits at the root of the stream's server. */
    static String statusPageUrl(String streamUrl) throws IOException {
        // A leading slash replaces the whole path and drops any query, so a stream at /live/stream
        // gives /7.html on the same host and port. An unparsable URL throws MalformedURLException,
        // which is an IOException.
        return new URL(new URL(streamUrl), "/7.html").toString();
    }

    @Override
    protected Void doInBackground(String... urls) {
        // Only the first argument is used.
        String url = urls[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(statusPageUrl(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A SHOUTcast server answers a client that is no browser with the stream itself.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; ) {
                page.write(buffer, 0, count);
            }
            in.close();
            if (!isCancelled()) {
                listener.onDownloadComplete(url, page.toString("UTF-8"));
            }
        } catch (IOException exc) {
            // HttpURLConnection throws an IOException from getInputStream for an error status, so
            // a missing page ends here as well.
            if (!isCancelled()) {
                listener.onDownloadFailed(url);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
