/*
 * Runs an Android service that keeps one current AudioCacheMap of cached audio items, tied to a
 * cache file name, and drives the loader, saver, updater and downloader services through local
 * broadcasts. Requests arrive as start-command actions or as direct calls through the binder from
 * onBind. Each request is handed on as an intent, and each reply comes back to one of four inner
 * receivers. These update the map, the in-flight names, the pending set and the download counter,
 * then announce results as AudioCache broadcasts. A static registry holds the maps that loads and
 * saves refer to by file name. Each item status change stamps lastChangeTime, and a save runs when
 * downloads drain to zero or the service is destroyed, but only if that stamp is newer than the
 * start of the last completed save.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements PendingTask {
    /**
     * Each receiver is created and registered once in onCreate, guarded by its null check, then
     * unregistered and set back to null in onDestroy.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * The manager is fetched in onCreate. The builder is created lazily and reused, so each
     * progress update changes the same builder.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Holds the name of the save in flight, or empty when none; saver replies with a different
     * FILENAME are ignored. It stays null until onCreate registers the saver receiver.
     */
    private String savingFilename;
    /**
     * Holds the name of the ordinary load in flight, or empty; loadFile uses it to drop duplicate
     * requests, and loader replies for other names are ignored by the CANCELLED and error
     * handlers.
     */
    private String loadingFilename;
    /**
     * Holds the name the current map belongs to. Empty means no file has been made current yet,
     * which setCurrentFile treats as a first switch that keeps the entries gathered so far.
     */
    private String currentFilename = "";
    /**
     * Holds a name waiting to be loaded once the save in flight ends. The saver receiver loads it
     * on SAVED, CANCELLED or ERROR, and loadFile and a matching LOADED reply clear it.
     */
    private String pendingFilename = "";
    /**
     * Counts downloads started by startDownload that have not yet ended. Each end event lowers it,
     * clamped at zero, and reaching zero saves if changed and leaves the foreground.
     */
    private int activeDownloads;
    /**
     * Holds the uris with a download under way. The set is created on first add and set back to
     * null whenever it empties, so null and empty mean the same thing to isPendingDownload.
     */
    private Set<String> pendingDownloads;

    /**
     * Turns the map's delete results into a DELETED broadcast or an ERROR broadcast whose message
     * names the path. It is declared before cacheMap because Java runs field initializers in
     * order, so the map below is built with this listener already set.
     */
    private AudioCacheMap.CacheMapListener mapListener = new AudioCacheMap.CacheMapListener() {
        @Override
        public final void onDeleteResult(String uri, String path, boolean success) {
            if (success){
                broadcastDeleted(uri, path);
            } else {
                broadcastFailed(uri, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * Holds the map for currentFilename. switchCurrent and the LOADED handler can replace it with
     * a registered or loaded map, and onDestroy sets it to null, which is why every public
     * accessor checks for null. Its statusListener is attached in onCreate, because itemListener
     * is initialized only after this field.
     */
    AudioCacheMap cacheMap = new AudioCacheMap(mapListener);

    /**
     * Every item status change passes through here. It stamps lastChangeTime, which is what makes
     * hasChanged true, sends a STATUS_CHANGE broadcast with the state's enum name and the uri,
     * then forwards the change to listener when one is set.
     */
    private PendingTask.StatusListener itemListener = new PendingTask.StatusListener() {
        @Override
        public final void onStatusChanged(String uri, CacheItem.CacheState state) {
            lastChangeTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.STATUS", state.name());
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILE", uri);
            broadcastManager.sendBroadcast(intent);
            if (AudioCacheService.this.listener != null) {
               AudioCacheService.this.listener.onStatusChanged(uri, state);
            }
        }
    };

    /**
     * Holds maps by cache file name for the whole process, since the field is static. It is
     * created on the first registration. A ConcurrentHashMap rejects null keys and values, which
     * the checks in registerCacheMap keep out.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Ignores a null or empty name. A null map removes the entry for the name instead of storing
     * it, and a second map for the same name replaces the first.
     */
    public static void registerCacheMap(String filename, AudioCacheMap map){
        if (filename != null && filename.length() > 0){
            if (cacheMaps == null){
                cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
            }
            if (cacheMaps != null){
                if (map != null){
                    cacheMaps.put(filename, map);
                } else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, before any registration has created the registry, or
     * when nothing is stored under the name.
     */
    public static AudioCacheMap getCacheMap(String filename){
        if (filename != null && filename.length() > 0 && cacheMaps != null){
            return cacheMaps.get(filename);
        } else {
            return null;
        }
    }

    /**
     * Two kinds of load share these actions. Ordinary loads started by loadFile are tracked by
     * loadingFilename. Prefetch loads carry MERGE_AND_DELETE, are never tracked there, and are
     * told apart by that extra.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
	        if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheLoader.broadcast.LOADED".equals(action)){
		        String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.MERGE_AND_DELETE", false);
                    // Prefetch reply: the map loaded for another file takes in the current
                    // entries, becomes current under currentFilename, and its source file is then
                    // deleted and marked not-found so later prefetch calls skip it. A reply naming
                    // the current file, or one with no registered map, changes nothing and
                    // broadcasts nothing.
                    if (mergeAndDelete) {
                        boolean success = false;
                        if (filename.length() > 0 && !filename.equals(currentFilename)) {
                            AudioCacheMap map = getCacheMap(filename);
                            if (map != null) {
                                // Listeners are pointed at this service before the map becomes
                                // current, so status changes on it reach itemListener and
                                // mapListener from the start.
                                map.mapListener = mapListener;
                                map.statusListener = itemListener;
                                // mergeFrom is skipped when the loaded map is already the current
                                // one, so a map is never merged into itself.
                                if (map != cacheMap) {
                                    if (cacheMap != null) {
                                        map.mergeFrom(cacheMap);
	                                }
                                }
                                cacheMap = map;
                                // The merged map is stored under the current name, not the
                                // prefetched one; the entry for the prefetched name is removed
                                // below.
                                registerCacheMap(currentFilename, cacheMap);
                                File file = getFileStreamPath(filename);
                                String path = file.getAbsolutePath();
                                if (file.exists()) {
	                                // Deletion runs as an async task and its result is ignored;
	                                // success below does not depend on it.
	                                new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
		                                @Override
		                                public final void onResult(boolean success) {
			                                // Do nothing
		                                }
	                                }).execute(path);
	                            }
                                markNotFound(AudioCacheService.this, filename);
                                if (cacheMaps != null){
                                    cacheMaps.remove(filename);
                                }
                                success = true;
                            }
                        }
                        if (success) {
		                    lastChangeTime = System.currentTimeMillis();
		                    broadcastLoaded(filename);
                        }
                    } else if (filename.equals(currentFilename)) {
                        switchCurrent(filename, true);
                        if (filename.equals(pendingFilename)) {
                            pendingFilename = "";
                        }
	                    lastChangeTime = System.currentTimeMillis();
		                broadcastLoaded(filename);
		                loadingFilename = "";
                    }
                }
                return;
            }

	        if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheLoader.broadcast.CANCELLED".equals(action)){
		        String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME");
		        // Only the load in flight is reported; cancels for prefetches or other names are
		        // ignored.
		        if (filename != null && filename.equals(loadingFilename)){
			        broadcastCancelled(filename);
			        loadingFilename = "";
		        }
		        return;
	        }

	        if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
		        String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME");
		        boolean mergeAndDelete = intent.getBooleanExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.MERGE_AND_DELETE", false);
		        // For a prefetch the missing name is only marked, so it is not requested again,
		        // and nothing is broadcast. For the tracked load the failure is announced as a
		        // generic ERROR with an empty FILE.
		        if (mergeAndDelete){
			        markNotFound(AudioCacheService.this, filename);
		        } else if (filename != null && filename.equals(loadingFilename)){
			        broadcastError();
			        loadingFilename = "";
		        }
		        return;
	        }
	        if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheLoader.broadcast.ERROR".equals(action)){
                String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.MERGE_AND_DELETE", false);
                // Prefetch errors are dropped silently and, unlike FILE_NOT_FOUND, do not mark the
                // name, so a later prefetch tries it again.
                if (!mergeAndDelete) {
		            if (filename != null && filename.equals(loadingFilename)) {
		                broadcastError();
			            loadingFilename = "";
		            }
                }
		        return;
	        }
        }
    }

    /**
     * Stores true under notfound_ plus the name in the private AudioCacheService preferences, the
     * same key prefetch reads. apply writes asynchronously. Null or empty names are ignored.
     */
    private static void markNotFound(Context context, String filename){
        if (filename != null && filename.length() > 0){
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null){
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Set in onCreate. Every receiver registration and broadcast helper uses it, so none of them
     * may run before onCreate.
     */
    LocalBroadcastManager broadcastManager;
	/**
	 * These timestamps use System.currentTimeMillis. saveStartTime is taken when a save starts and
	 * copied into lastSaveTime only when that save reports SAVED.
	 */
	private long lastChangeTime;
	private long lastSaveTime;
	private long saveStartTime;

	/**
	 * Saves the current map under currentFilename only when it changed since the last completed
	 * save. startSave still ignores an empty current name, a null map, or a save of that name
	 * already running.
	 */
	private void saveIfChanged(){
		if (hasChanged() == true){
			long now = System.currentTimeMillis();
			startSave(currentFilename, cacheMap);
		}
	}

    /**
     * Handles replies for the save tracked by savingFilename. Whatever the outcome, the tracked
     * name is cleared and any load waiting in pendingFilename is started, so a queued load does
     * not stay blocked by a save that has ended.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)){
	                // After a save, hasChanged stays false until a status change stamped after
	                // that save started bumps lastChangeTime.
	                lastSaveTime = saveStartTime;
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory("android.intent.category.DEFAULT");
                    savedIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(savedIntent);
                    // Cleared before the pending load starts, so from here on startSave accepts a
                    // new save of this name.
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0){
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
                return;
            }
	        // A cancelled save leaves lastSaveTime as it was, so hasChanged still reports the
	        // unsaved changes.
	        if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
		        String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME");
		        if (filename != null && filename.equals(savingFilename)){
			        broadcastCancelled(filename);
		            savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0){
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
		        }
		        return;
	        }
            // An error also leaves lastSaveTime untouched and is reported as a generic ERROR with
            // an empty FILE.
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME");
		        if (filename != null && filename.equals(savingFilename)){
			        broadcastError();
		            savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0){
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
		        }
            }
        }
    }
	/**
	 * Skips a null or empty name, a null map, and a name already being saved. The map is
	 * registered under the name before the saver starts, so the name in the intent can be found in
	 * the registry. Example: a change stamped 1250 while a save started at 1200 is running; SAVED
	 * sets lastSaveTime to 1200, and 1250 > 1200 keeps hasChanged true.
	 */
	private void startSave(String filename, AudioCacheMap map){
		if (filename != null && filename.length() > 0 && map != null && !filename.equals(savingFilename)) {
			Intent intent = new Intent(this, AudioCacheSaver.class);
			registerCacheMap(filename, map);
			intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME", filename);
			savingFilename = filename;
			saveStartTime = System.currentTimeMillis();
			ContextCompat.startForegroundService(this, intent);
		}
	}

	/**
	 * With no map registered under the name, the current map when doMerge is set, else a fresh
	 * empty map, is made current and registered, and a load is started. Its LOADED reply later
	 * merges or replaces it. With a registered map, that map is adopted, its listeners are pointed
	 * at this service, and it takes the current entries only when doMerge is set. currentFilename
	 * is updated last in both cases.
	 */
	private void switchCurrent(String filename, boolean doMerge){
		AudioCacheMap map = getCacheMap(filename);
		if (map == null){
			// Without doMerge, or with no current map, a fresh empty map is used, so the previous
			// file's entries are not carried over. With doMerge the same map object is reused and
			// registered under the new name as well.
			if (!doMerge || cacheMap == null) {
				cacheMap = new AudioCacheMap(mapListener);
			}
			cacheMap.statusListener = itemListener;
			registerCacheMap(filename, cacheMap);
			// loadFile starts the loader unless this name is already loading; the LOADED reply
			// then calls switchCurrent again with doMerge set, and that call finds this registered
			// map or the one that replaced it.
			loadFile(filename);
		} else {
			map.mapListener = mapListener;
			map.statusListener = itemListener;
			if (doMerge) {
				if (cacheMap != null && map != cacheMap) {
					map.mergeFrom(cacheMap);
				}
			}
			cacheMap = map;
		}
		// Assigned last; the LOADED reply for the load started above is accepted only when its
		// name equals currentFilename.
		currentFilename = filename;
	}

	/**
	 * True when an item status changed after the start of the last save that completed. Both
	 * stamps start at 0, so a new service reports no change until the first status change.
	 */
	private boolean hasChanged(){
		if (lastChangeTime > lastSaveTime){
			return true;
		}
		return false;
	}

	/**
	 * Built once on the audio_cache channel created in onCreate and then reused, so startDownload
	 * and the progress handler only swap its text and progress. setOnlyAlertOnce keeps repeated
	 * progress updates from alerting each time.
	 */
	private NotificationCompat.Builder getNotificationBuilder(){
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
					.setContentTitle(getString(R.string.status_downloading))
					.setCategory(NotificationCompat.CATEGORY_SERVICE)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker("")
					.setOnlyAlertOnce(true)
					.setOngoing(true)
					.setShowWhen(false);
		}
		return notificationBuilder;
	}

	@Override
	public IBinder onBind(Intent intent){
		// Hands clients a binder that wraps this service, typed as PendingTask.
		return new ServiceBinder<PendingTask>(this);
	}

    @Override
    public boolean onUnbind(Intent intent) {
	    // Returning true asks the system to call onRebind instead of onBind when clients bind
	    // again after all of them have unbound.
	    return true;
    }

    @Override
    public void onCreate() {
		super.onCreate();

        // Must come first, because every receiver registration below and every broadcast helper
        // uses broadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
		notificationManager =
				(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notification channels are new in API 26 (and not a part of the
		// support library). There is no need to create a notification
		// channel on older versions of Android.
		if (Build.VERSION.SDK_INT
				>= Build.VERSION_CODES.O) {

			// Channel id audio_cache must match the id passed to the builder in
			// getNotificationBuilder. Low importance with no badge, lights or vibration keeps the
			// ongoing download notification quiet.
			NotificationChannel channel = new NotificationChannel("audio_cache",
					getString(R.string.audio_manager_notification_channel),
					NotificationManager.IMPORTANCE_LOW);

			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}

        // cacheMap usually already holds the map from its field initializer. It is replaced only
        // when missing or the shared EMPTY map, and its statusListener is attached here because
        // itemListener did not exist when that initializer ran.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(mapListener);
        }
        cacheMap.statusListener = this.itemListener;

        if (downloaderReceiver == null) {
	        // Covers the five FileDownloader events handled in FileDownloaderReceiver.
	        IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null){
	            broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
	    if (saverReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheSaver.broadcast.SAVED");
		    filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheSaver.broadcast.CANCELLED");
		    filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheSaver.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    saverReceiver = new AudioCacheSaverReceiver();
		    if (saverReceiver != null){
			    broadcastManager.registerReceiver(saverReceiver, filter);
                // The in-flight save and load names start as empty here, once their receivers are
                // registered, so later equals checks compare against an empty name instead of
                // null.
                savingFilename = "";
		    }
	    }
	    if (loaderReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheLoader.broadcast.LOADED");
		    filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
		    filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheLoader.broadcast.CANCELLED");
		    filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheLoader.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    loaderReceiver = new AudioCacheLoaderReceiver();
		    if (loaderReceiver != null){
			    broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFilename = "";
		    }
	    }

        if (updaterReceiver == null) {
            // Listens for the updater's results, which carry the KEY of a uri forwarded from
            // FileDownloaderReceiver.
            IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null){
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * SAVED broadcasts DOWNLOADED for the key in every case and fires autoplay when requested,
     * while CANCELLED and ERROR act only on keys still pending. For a pending key each outcome
     * removes it from pendingDownloads and lowers activeDownloads.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PATH");
                    if (intent.getBooleanExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {}
                        }
                    }
                    // Only pending keys move the counter; other keys are announced without
                    // touching it.
                    if (isPendingDownload(key)) {
                        if (pendingDownloads != null){
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, path);
                        activeDownloads--;
                        // Example: with two downloads running, the count goes from 2 to 1 here and
                        // nothing else happens. The next end takes it from 1 to 0, which saves if
                        // changed and calls stopForeground(true), removing the notification. An
                        // extra end event at 0 gives -1, which is reset to 0 and runs the save
                        // check again.
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
                return;
            }
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.KEY");
                if (key != null && key.length() > 0 && isPendingDownload(key)) {
                    if (pendingDownloads != null){
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
                return;
            }
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.KEY");
                if (key != null && key.length() > 0 && isPendingDownload(key)) {
                    if (pendingDownloads != null){
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Every downloader event carries the AUDIO_CACHE_FILENAME its download was started under, and
     * isCurrent compares it with currentFilename. Events for another file reach the current map
     * only when that map already reports the uri as downloaded; otherwise they are dropped. The
     * exception is DOWNLOADED, which is also forwarded to the updater for the other file.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            String cacheFilename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrent = (cacheFilename != null && cacheFilename.equals(currentFilename));

            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.DOWNLOADING".equals(action)){
                String uri = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI");
                if (uri == null || uri.length() <= 0){
                    return;
                }
                if (isCurrent == false){
                    if (!cacheMap.isDownloaded(uri)){
                        return;
                    }
                }
                String path = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TO_PATH");
                // DOWNLOADING marks the uri pending but leaves activeDownloads alone; only
                // startDownload raises the counter.
                cacheMap.setState(uri, CacheItem.CacheState.DOWNLOADING);
	            addPendingDownload(uri);
                Intent downloadingIntent = new Intent();
                downloadingIntent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.broadcast.DOWNLOADING");
                downloadingIntent.addCategory("android.intent.category.DEFAULT");
                downloadingIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", uri);
                downloadingIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TO_PATH", path);
                broadcastManager.sendBroadcast(downloadingIntent);
                return;
            }

            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI");
                if (uri == null || uri.length() <= 0){
                    return;
                }
                // Applied for the current file, or for another file's event when the current map
                // already has the uri as downloaded.
                if (isCurrent || cacheMap.isDownloaded(uri)) {
                    String path = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TO_PATH");
                    cacheMap.setFlag(uri, true);
                    cacheMap.setState(uri, CacheItem.CacheState.DOWNLOADED);
	                if (intent.getBooleanExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", false)) {
		                PendingIntent autoplayIntent = intent.getParcelableExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT");
		                if (autoplayIntent != null) {
		                    try {
		                        autoplayIntent.send();
		                    } catch (PendingIntent.CanceledException e) {}
                        }
	                }
                    // decrement is computed before the uri leaves pendingDownloads, because
                    // isPendingDownload would return false afterwards. For the current file the
                    // counter drops even when the uri was not pending.
                    boolean decrement = isCurrent || isPendingDownload(uri);
                    if (pendingDownloads != null){
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
	                broadcastDownloaded(uri, path);
                    if (decrement) {
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                if (!isCurrent) {
                    // The download belongs to another cache file: let the updater record it there
                    String path = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TO_PATH");
                    if (cacheFilename != null && cacheFilename.length() > 0 && uri != null && uri.length() > 0 && path != null && path.length() > 0) {
                        // The original extras are copied first and then AUDIO_CACHE_FILENAME, KEY
                        // and PATH are put over them, so those three hold the values checked
                        // above. The updater is started as a foreground service.
                        Intent updaterIntent = new Intent(getApplicationContext(), AudioCacheUpdater.class);
                        updaterIntent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheUpdater.action.SET_DOWNLOADED");
                        if (intent != null) {
                            updaterIntent.putExtras(intent.getExtras());
                        }
                        updaterIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUDIO_CACHE_FILENAME", cacheFilename);
                        updaterIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.KEY", uri);
                        updaterIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PATH", path);
	                    ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                    }
                }
                return;
            }

            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI");
                if (uri == null || uri.length() <= 0){
                    return;
                }
                if (isCurrent == false){
                    if (!cacheMap.isDownloaded(uri)){
                        return;
                    }
	            }
                // Missing byte counts default to 0.
                long progress = intent.getLongExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PROGRESS_BYTES", 0);
	            long total = intent.getLongExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TOTAL_BYTES", 0);
	            String path = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TO_PATH");
	            // The notification text is the last path segment: /storage/audio/track.mp3 gives
	            // track.mp3. A backslash path is split on its last backslash only when it has no
	            // forward slash, a path with neither is shown whole, and a missing path leaves the
	            // text empty.
	            String title = "";
	            if (path != null) {
		            int lastSlashIndex = path.lastIndexOf('/');
		            if (lastSlashIndex < 0) {
		                lastSlashIndex = path.lastIndexOf('\\');
                    }
		            if (lastSlashIndex >= 0) {
		                title = path.substring(lastSlashIndex + 1);
                    } else {
		                title = path;
                    }
	            }
                // Progress is posted under the same id startDownload used for startForeground, so
                // it updates the foreground notification instead of adding a second one.
                Notification notification = getNotificationBuilder()
			            .setContentText(title)
			            .setProgress((int) total, (int) progress, false)
			            .build();
	            notificationManager.notify(R.id.audio_download_notification, notification);
	            return;
            }

	        if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.CANCELLED".equals(action)){
		        String uri = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI");
                if (uri == null || uri.length() <= 0){
                    return;
                }
                if (isCurrent == false){
                    if (!cacheMap.isDownloaded(uri)){
                        return;
                    }
                }
		        // State becomes CANCELLED for any accepted event, but, as in DOWNLOADED, the
		        // counter moves only for the current file or a pending uri.
		        cacheMap.setState(uri, CacheItem.CacheState.CANCELLED);
                if (isCurrent || isPendingDownload(uri)) {
                    if (pendingDownloads != null){
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
		        return;
	        }
	        if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.broadcast.ERROR".equals(action)){
		        String uri = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI");
                if (uri == null || uri.length() <= 0){
                    return;
                }
                if (isCurrent == false){
                    if (!cacheMap.isDownloaded(uri)){
                        return;
                    }
                }
		        cacheMap.setState(uri, CacheItem.CacheState.ERROR);
		        // A non-empty ERROR_MESSAGE is sent again as an AudioCache ERROR that carries the
		        // message in the FILE extra; otherwise broadcastError sends one with an empty
		        // FILE.
		        String errorMessage = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ERROR_MESSAGE");
		        if (errorMessage != null && errorMessage.length() > 0){
			        Intent errorIntent = new Intent();
			        errorIntent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.broadcast.ERROR");
			        errorIntent.addCategory("android.intent.category.DEFAULT");
			        errorIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILE", errorMessage);
			        broadcastManager.sendBroadcast(errorIntent);
		        } else {
			        broadcastError();
		        }
                if (isCurrent || isPendingDownload(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so no reply can change state during teardown; a save
        // started below therefore reports back to no receiver of this instance.
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
	    // saveIfChanged must run before cacheMap is set to null, because startSave ignores a null
	    // map.
	    saveIfChanged();
        // The listeners are detached because the map can stay in the static registry after this
        // service is gone, and its callbacks would otherwise still reach this instance.
        if (cacheMap != null){
            cacheMap.statusListener = null;
            cacheMap.mapListener = null;
        }
        cacheMap = null;
	    super.onDestroy();
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
	    // The intent must not be null, since its action is read directly. START and SET_ITEM only
	    // keep the service started, and an unknown action does nothing. START_NOT_STICKY means the
	    // system does not recreate the service after killing it unless new start intents are
	    // pending.
	    String action = intent.getAction();
	    if (action == null || action.equals("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.START")) {

		    // no action needed

	    } else if (action.equals("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.SAVE_CACHE")){
		    // A missing name falls back to currentFilename. ONLY_IF_CHANGED uses hasChanged, which
		    // tracks the current map even when another name was passed, and saveFile always writes
		    // the current map under the given name.
		    String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME");
		    if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0){
			    filename = currentFilename;
            }
		    boolean onlyIfChanged = intent.getBooleanExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ONLY_IF_CHANGED", false);
		    if (onlyIfChanged == false || hasChanged()){
                saveFile(filename);
            }
	    } else if (action.equals("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.LOAD_CACHE")) {
	        // Falls back to currentFilename as SAVE_CACHE does; loadFile then ignores an empty
	        // name or one that is already loading.
	        String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME");
		    if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0){
			    filename = currentFilename;
		    }
            loadFile(filename);
	    } else if (action.equals("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.SET_ITEM")) {

		    // no action needed

	    }  else if (action.equals("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD")){
	        // All extras are optional: the flags default to false and the autoplay intent may be
	        // null.
	        String uri = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI");
	        boolean overwrite = intent.getBooleanExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.OVERWRITE", false);
		    boolean autoplay = intent.getBooleanExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", false);
		    PendingIntent autoplayIntent = intent.getParcelableExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT");
		    startDownload(uri, overwrite, autoplay, autoplayIntent);
	    } else if (action.equals("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DELETE")){
		    String uri = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI");
		    deleteCached(uri);
	    }
	    return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
	    super.onTaskRemoved(rootIntent);
    }

	/**
	 * False for a null uri or when nothing is pending, because the set is null then.
	 */
	final boolean isPendingDownload(String uri){
        return pendingDownloads != null && uri != null && pendingDownloads.contains(uri);
    }

    /**
     * Creates the set lazily; adding a uri twice keeps one entry.
     */
    private void addPendingDownload(String uri){
        if (pendingDownloads == null){
            pendingDownloads = new ArraySet<String>();
        }
        pendingDownloads.add(uri);
    }

    /**
     * Same as startDownload without overwrite or autoplay.
     */
    public final boolean queueDownload(String uri){
        return startDownload(uri, false, false, null);
    }

    /**
     * Returns true when the uri is already pending, when a cached copy was found, or when a new
     * download was started. Returns false for a null or empty uri, a null map, or when
     * CachePreferences reports caching disabled. A repeat call for a pending uri does nothing and
     * still reports success.
     */
    public final boolean startDownload(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent){
        if (isPendingDownload(uri)){
            return true;
        }
	    if (cacheMap != null && uri != null && uri.length() > 0) {
		    // Unless overwrite is set, a uri whose recorded file still exists on disk is marked
		    // READY and reported as ALREADY_IN_CACHE, with no download; autoplay is sent at once.
		    // If the file is missing, it is downloaded again.
		    if (overwrite == false && cacheMap.contains(uri)) {
			    String path = cacheMap.getPath(uri);
			    File file = new File(path);
			    if (file.exists()) {
				    cacheMap.setState(uri, CacheItem.CacheState.READY);
				    Intent inCacheIntent = new Intent();
				    inCacheIntent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.broadcast.ALREADY_IN_CACHE");
				    inCacheIntent.addCategory("android.intent.category.DEFAULT");
				    inCacheIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", uri);
				    inCacheIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TO_PATH", path);
				    broadcastManager.sendBroadcast(inCacheIntent);
				    if (autoplay && autoplayIntent != null) {
					    try {
						    autoplayIntent.send();
					    } catch (PendingIntent.CanceledException e) {}
				    }
				    return true;
			    }
		    }
            // activeDownloads is raised here and lowered by the receivers when the download ends,
            // and the service becomes foreground under the notification id the progress updates
            // reuse.
            if (CachePreferences.isEnabled()) {
	            Notification notification = getNotificationBuilder()
			            .setContentText("")
			            .build();
                activeDownloads++;
	            startForeground(R.id.audio_download_notification, notification);
                cacheMap.setState(uri, CacheItem.CacheState.QUEUED);
                // The map supplies the directory and builds the target path. The directory is
                // created first, and the path stored in the map is the one the downloader is told
                // to write to.
                String audioDirectory = cacheMap.getDirectory();
                new File(audioDirectory).mkdirs();
                String path = cacheMap.buildPath(uri);
                cacheMap.setPath(uri, path);
                Intent downloaderIntent = new Intent(this, FileDownloader.class);
                downloaderIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", uri);
                downloaderIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TO_PATH", cacheMap.getPath(uri));
                downloaderIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ACCEPT_HEADER", "audio/*");
                downloaderIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", autoplay);
                // Replies are matched against currentFilename through the AUDIO_CACHE_FILENAME
                // extra they carry, so if the current file changes before they arrive they are
                // handled as belonging to another file.
                downloaderIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUDIO_CACHE_FILENAME", currentFilename);
                downloaderIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null) {
                    downloaderIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                // OVERWRITE always goes to the downloader as false; the overwrite argument only
                // decides whether the cache check above is skipped.
                downloaderIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.OVERWRITE", false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
                unacceptableMimeTypes.add("text/html");
                downloaderIntent.putStringArrayListExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(downloaderIntent);
                addPendingDownload(uri);
                return true;
            }
	    }
	    return false;
    }

	/**
	 * Only a QUEUED or DOWNLOADING item is cancelled. State and counters change later, when the
	 * downloader's CANCELLED event reaches FileDownloaderReceiver. The request carries
	 * currentFilename in the same extra used when the download started.
	 */
	public final void cancelDownload(String uri){
        if (cacheMap != null && uri != null && uri.length() > 0) {
            CacheItem.CacheState state = cacheMap.getState(uri);
            if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING) {
                Intent cancelIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                cancelIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", uri);
                cancelIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TIMESTAMP", System.currentTimeMillis());
                cancelIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(cancelIntent);
            }
        }
    }

    /**
     * Returns true whenever caching is enabled and the map contains the uri, even when the path is
     * empty and nothing is done. An existing file is deleted by an async task whose callback
     * clears the flag, sets READY and broadcasts DELETED, or broadcasts an ERROR naming the path.
     * A file already missing is reset at once, with no broadcast.
     */
    public final boolean deleteCached(final String uri){
        if (cacheMap != null && uri != null && uri.length() > 0) {
            if (CachePreferences.isEnabled()) {
                if (cacheMap.contains(uri)) {
                    final String path = cacheMap.getPath(uri);
                    if (path != null && path.length() > 0) {
                        File file = new File(path);
                        if (file.exists()) {
                            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                @Override
                                public final void onResult(boolean success) {
                                    if (success){
                                        cacheMap.setFlag(uri, false);
                                        cacheMap.setState(uri, CacheItem.CacheState.READY);
                                        broadcastDeleted(uri, path);
                                    } else {
                                        broadcastFailed(uri, getString(R.string.unable_to_delete_file, path));
                                    }
                                }
                            }).execute(path);
                            return true;
                        } else {
                            cacheMap.setFlag(uri, false);
                            cacheMap.setState(uri, CacheItem.CacheState.READY);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    final void broadcastDeleted(String key, String path){
	    Intent intent = new Intent();
	    intent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.broadcast.DELETED");
	    intent.addCategory("android.intent.category.DEFAULT");
	    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", key);
	    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TO_PATH", path);
	    broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String key, String path){
	    Intent intent = new Intent();
	    intent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.broadcast.DOWNLOADED");
	    intent.addCategory("android.intent.category.DEFAULT");
	    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", key);
	    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TO_PATH", path);
	    broadcastManager.sendBroadcast(intent);
    }

    /**
     * broadcastFailed and broadcastError share the AudioCache ERROR action. Receivers tell them
     * apart by FILE, which holds the uri here and is empty in broadcastError, and by whether
     * ERROR_MESSAGE is present.
     */
    final void broadcastFailed(String key, String message){
	    Intent intent = new Intent();
	    intent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.broadcast.ERROR");
	    intent.addCategory("android.intent.category.DEFAULT");
	    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ERROR_MESSAGE", message);
	    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILE", key);
	    broadcastManager.sendBroadcast(intent);
    }

    final void broadcastError(){
	    Intent intent = new Intent();
	    intent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.broadcast.ERROR");
	    intent.addCategory("android.intent.category.DEFAULT");
	    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILE", "");
	    broadcastManager.sendBroadcast(intent);
    }

	/**
	 * Used for both cancelled loads and cancelled saves; only the file name tells them apart.
	 */
	final void broadcastCancelled(String filename){
		Intent intent = new Intent();
		intent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.broadcast.CANCELLED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	final void broadcastLoaded(String filename){
		Intent intent = new Intent();
		intent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.broadcast.LOADED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
    }

    /**
     * Starts AudioCacheLoader for a non-empty name unless that name is already loading, so
     * repeated requests collapse into one. loadingFilename is set before the start so the replies
     * are recognised, and a pending load of the same name is cleared because this call fulfils it.
     */
    final void loadFile(String filename){
	    if (filename != null && filename.length() > 0) {
		    if (!filename.equals(loadingFilename)) {
			    Intent intent = new Intent(this, AudioCacheLoader.class);
			    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME", filename);
			    loadingFilename = filename;
			    startService(intent);
			    if (filename.equals(pendingFilename)) {
				    pendingFilename = "";
			    }
		    }
	    }
    }

    /**
     * Asks the loader to load another cache file flagged MERGE_AND_DELETE, so the LOADED handler
     * merges its entries into the current map and deletes it. Names marked not-found and the
     * current file are skipped, and filename must not be null. loadingFilename is not set, so a
     * prefetch does not stop loadFile from starting a load of the same name.
     */
    public final void prefetch(String filename){
	    if (filename.length() > 0) {
            boolean notFound = false;
            if (filename.length() > 0) {
	            SharedPreferences prefs = this.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
	            if (prefs != null) {
	                notFound = prefs.getBoolean("notfound_" + filename, false);
                }
	        }
            if (!notFound) {
		        if (!filename.equals(currentFilename)) {
			        Intent intent = new Intent(this, AudioCacheLoader.class);
			        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME", filename);
			        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.MERGE_AND_DELETE", true);
			        startService(intent);
		        }
		    }
	    }
    }

    /**
     * filename must not be null. Switching away from a named file first registers and saves the
     * current map under the old name, then switchCurrent without merge takes the new name's
     * registered map or a fresh one. Switching from no name merges the entries gathered so far
     * into the new file. The same name, or an empty one, does nothing. Example: current a, switch
     * to b; a is saved, and b starts empty unless a map for b is registered.
     */
    public final void setCurrentFile(String filename){
		if (filename.length() > 0){
			if (cacheMap != null) {
				if (!filename.equals(currentFilename)) {
					if (currentFilename != null && currentFilename.length() > 0){
						registerCacheMap(currentFilename, cacheMap);
						saveFile(currentFilename);
                    } else {
						switchCurrent(filename, true);
						return;
                    }
				} else {
					return;
				}
            }
            switchCurrent(filename, false);
		}
	}

	/**
	 * Always saves the current map, under whatever name is given.
	 */
	private void saveFile(String filename){
		startSave(filename, cacheMap);
	}

	/**
	 * Falls back to CacheItem.empty() when no map is current, such as after onDestroy.
	 */
	public final CacheItem getCacheItem(String uri){
	    if (cacheMap != null) {
	        return cacheMap.getItem(uri);
        }
        return CacheItem.empty();
    }

	public final boolean isDownloaded(String uri){
	    if (cacheMap != null) {
	        return cacheMap.isDownloaded(uri);
        }
        return false;
    }

    public final boolean isInCache(String filename){
	    if (cacheMap != null) {
	        return cacheMap.contains(filename);
        }
        return false;
    }

    /**
     * Joins the map's directory and the given name, so directory /d and name x.mp3 give /d/x.mp3.
     * It does not check that the file exists, and it returns an empty string when there is no map.
     */
    public final String getCachedPath(String filename){
	    if (cacheMap != null) {
	        return new File(cacheMap.getDirectory(), filename).getPath();
        }
        return "";
    }

	/**
	 * These setters edit the current map only; with no map the call is dropped.
	 */
	public final void setItemProgress(String filename, int progress){
	    if (cacheMap != null) {
	        cacheMap.setProgress(filename, progress);
        }
    }

	public final void setItemFlag(String filename, boolean flag){
	    if (cacheMap != null) {
	        cacheMap.setFlag(filename, flag);
        }
    }

	public final void setItemState(String filename, CacheItem.CacheState state){
	    if (cacheMap != null) {
	        cacheMap.setState(filename, state);
        }
    }

	/**
	 * When set, itemListener calls it after each STATUS_CHANGE broadcast.
	 */
	private StatusListener listener;
}
