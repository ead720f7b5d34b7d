/*
 * An Android Service driven by start intents: onStartCommand queues each download on a single
 * worker thread, and a CANCEL intent with the same FROM_URI marks it, so the worker stops at its
 * next check. activeUris and cancelledUris are shared between the main thread and the worker and
 * are only touched under the lock of activeUris. jobs counts queued and running downloads and
 * changes only on the main thread. The service stops itself when that count reaches zero.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI into TO_PATH, one request at a time, and reports DOWNLOADING, PROGRESS,
 * DOWNLOADED, CANCELLED or ERROR as local broadcasts. Each reply carries all the extras of its
 * request, so AUDIO_CACHE_FILENAME, AUTOPLAY and AUTOPLAY_INTENT come back unchanged.
 * The data goes to TO_PATH + ".part" and is renamed to TO_PATH once complete, so an unfinished
 * download never looks cached. Unless OVERWRITE is set, a ".part" left by a failed attempt is
 * resumed with a Range request.
 */
public class FileDownloader extends Service {
    /**
     * A single thread, so downloads run one after another in the order they were started.
     */
    private ExecutorService executor;
    private Handler handler;
    private LocalBroadcastManager broadcastManager;
    /** Uris queued or running. A CANCEL for any other uri is ignored. */
    private final Set<String> activeUris = new HashSet<String>();
    private final Set<String> cancelledUris = new HashSet<String>();
    /**
     * Changed only on the main thread, in onStartCommand and in the decrement posted back from the
     * worker, so it needs no lock.
     */
    private int jobs;

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uri = intent != null ? intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI") : null;
        // A null intent, or one without FROM_URI, starts nothing. It only stops a service that is
        // idle.
        if (uri == null) {
            if (jobs == 0) {
                stopSelf();
            }
        } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // A uri that is not queued or running is never marked, so a stale CANCEL cannot cancel
            // a later request for it.
            synchronized (activeUris) {
                if (activeUris.contains(uri)) {
                    cancelledUris.add(uri);
                }
            }
            // A running or queued download ends through its own finally, which does the stopping
            // once the count reaches zero.
            if (jobs == 0) {
                stopSelf();
            }
        } else {
            synchronized (activeUris) {
                activeUris.add(uri);
            }
            jobs++;
            final Intent request = intent;
            final String key = uri;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        download(request);
                    } finally {
                        // Both marks are dropped once the download ends, so a later request for
                        // the same uri starts uncancelled.
                        synchronized (activeUris) {
                            activeUris.remove(key);
                            cancelledUris.remove(key);
                        }
                        // The decrement goes back to the main thread because jobs is not guarded
                        // by the lock. Stopping only at zero keeps the service alive while later
                        // requests still wait in the queue.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                jobs--;
                                if (jobs == 0) {
                                    stopSelf();
                                }
                            }
                        });
                    }
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Running and queued downloads end as CANCELLED.
        synchronized (activeUris) {
            cancelledUris.addAll(activeUris);
        }
        // shutdown does not interrupt the worker. The running download sees its mark at the next
        // block and sends CANCELLED, and each queued task does the same at its first check.
        executor.shutdown();
        super.onDestroy();
    }

    private boolean isCancelled(String uri) {
        synchronized (activeUris) {
            return cancelledUris.contains(uri);
        }
    }

    private void download(Intent request) {
        String uri = request.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI");
        String path = request.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TO_PATH");
        if (path == null || path.length() == 0) {
            sendError(request, "No path for " + uri);
            return;
        }
        File file = new File(path);
        File part = new File(path + ".part");
        if (request.getBooleanExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.OVERWRITE", false)) {
            // OVERWRITE discards any earlier part, so no Range header is sent and the file is
            // fetched from byte 0.
            part.delete();
        }
        // This catches a download that was cancelled while it waited in the queue. Its part is
        // deleted too, so it will not be resumed.
        if (isCancelled(uri)) {
            part.delete();
            broadcastManager.sendBroadcast(reply("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.CANCELLED", request));
            return;
        }
        broadcastManager.sendBroadcast(reply("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.DOWNLOADING", request));

        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            String accept = request.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // A part left from an earlier attempt is resumed: with 100000 bytes on disk, the
            // request asks for bytes=100000-.
            long offset = part.length();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            // A 200 means the server sent the whole file, so offset drops to 0 and the part is
            // opened below without append, replacing the old bytes. A 206 keeps the offset and
            // appends.
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                // Starts afresh next time, in case the part itself was the problem.
                part.delete();
                sendError(request, code + " " + connection.getResponseMessage() + ": " + uri);
                return;
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptable = request.getStringArrayListExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.UNACCEPTABLE_MIME_TYPES");
            // Each listed type is matched as a prefix of the lowercased Content-Type. An entry of
            // text/html therefore also rejects text/html; charset=utf-8, and entries match only if
            // they are lowercase themselves.
            if (type != null && unacceptable != null) {
                for (String unacceptableType : unacceptable) {
                    if (type.toLowerCase().startsWith(unacceptableType)) {
                        sendError(request, type + ": " + uri);
                        return;
                    }
                }
            }
            int length = connection.getContentLength();
            // For a 206 the content length counts only the remaining bytes, so the total adds the
            // offset: 100000 on disk plus 400000 sent gives 500000. An unknown length of -1 gives
            // a total of 0.
            long total = length >= 0 ? offset + length : 0;
            long done = offset;
            long reported = -1;
            in = connection.getInputStream();
            out = new FileOutputStream(part, offset > 0);
            byte[] buffer = new byte[16384];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Checked once per block read. The part is closed and deleted, so a cancelled
                // download starts from byte 0 next time.
                if (isCancelled(uri)) {
                    out.close();
                    part.delete();
                    broadcastManager.sendBroadcast(reply("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.CANCELLED", request));
                    return;
                }
                out.write(buffer, 0, count);
                done += count;
                // The first block and then every further 64 KB.
                if (reported < 0 || done - reported >= 65536) {
                    // With full 16384-byte reads from offset 0, the reports come at 16384, 81920,
                    // 147456 and so on.
                    reported = done;
                    Intent progress = reply("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.PROGRESS", request);
                    progress.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PROGRESS_BYTES", done);
                    progress.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TOTAL_BYTES", total);
                    broadcastManager.sendBroadcast(progress);
                }
            }
            out.close();
            // Only a complete download gets the final name. If the rename fails the part stays on
            // disk, ready to be resumed.
            if (!part.renameTo(file)) {
                sendError(request, "Cannot write " + path);
                return;
            }
            broadcastManager.sendBroadcast(reply("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.DOWNLOADED", request));
        } catch (IOException e) {
            // A broken connection or a failed write keeps the part, so the next request for this
            // uri resumes from its length unless OVERWRITE is set.
            sendError(request, e.toString());
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Intent reply(String action, Intent request) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Every extra of the request is copied, so a receiver can match a reply to its request by
        // FROM_URI or by any extra it set itself.
        intent.putExtras(request);
        return intent;
    }

    private void sendError(Intent request, String message) {
        Intent intent = reply("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.ERROR", request);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ERROR_MESSAGE", message);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Errors on close are ignored; by this point the outcome has already been broadcast.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {}
        }
    }
}
