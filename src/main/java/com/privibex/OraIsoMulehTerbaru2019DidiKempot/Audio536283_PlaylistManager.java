/*
 * Runs playlist work asked for by LOAD, EXPAND and SAVE intents. Loading reads a named file
 * through Playlist.PlaylistLoader. Expanding builds a new playlist from the current one plus four
 * string-array resources, and saving writes a playlist back to a file. Each outcome goes out as a
 * local broadcast whose action starts with the prefix getActionPrefix returns, with FILENAME,
 * PLAYLIST_ID or STATUS extras. A CANCEL intent is caught in onStartCommand on the main thread,
 * which flags whatever loader and expander are in use. EXPAND and SAVE need currentPlaylist to
 * have been filled earlier by a LOAD or by setCurrentPlaylist.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the single shared playlist held in the static
 * currentPlaylist. Work runs one intent at a time on a worker thread, and each step's status is
 * stored in shared preferences so the static is* methods can read it from any context.
 */
public class Audio536283_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy on the main thread cancel whichever loader the
     * worker thread last created; savePlaylist also puts its writer in this field.
     */
    private volatile Playlist.PlaylistLoader mPlaylistLoader;
    /**
     * Keeps the expander from the last EXPAND. If that expander was cancelled, later LOAD intents
     * handled by the same instance also end as CANCELLED_LOADING.
     */
    private volatile Playlist.PlaylistExpander mPlaylistExpander;
    /**
     * Set by a CANCEL intent and never cleared in this class, so it stays true for the rest of
     * this service instance.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status. broadcastError and the PLAYLIST_NOT_LOADED broadcast read
     * it, while other components read the persisted copy through getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Sets MAX_AGE_MILLISECS to 0, which turns off the age check in loadPlaylist, so any readable
     * file is accepted however old. An intent without that extra gets the default of 86400000 ms
     * (one day) in onHandleIntent.
     */
    static Intent createLoadIntent(Context ctx, String fname) {
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.action.LOAD", null, ctx, Audio536283_PlaylistManager.class);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", fname);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader ends
     * cancelled or failed. The status set here tells the caller which of these happened.
     */
    private Playlist loadPlaylist(String fname, final long maxAgeMillis) {
        Playlist pl = null;
        mPlaylistLoader = new Playlist.PlaylistLoader();
        if(null != mPlaylistLoader){
            try {
				// The time is taken before reading. Example: with maxAgeMillis 86400000 and a file
				// stamped 90000000 ms before now, age is 90000000, which exceeds the limit, so the
				// result is STALE.
				final long now = System.currentTimeMillis();
				mPlaylistLoader.read(this, fname);
				// A loader that ends cancelled or failed without throwing leaves the status
				// unchanged, which is LOADING when called from onHandleIntent.
				if(!mPlaylistLoader.isCancelled() && !mPlaylistLoader.hasFailed()){
				    final long age = now - mPlaylistLoader.timestamp;
				    // a cached file older than the allowed age (or dated in the future) is not used
				    if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)){
				        setStatus(PlaylistStatus.STALE);
				    } else {
				        pl = mPlaylistLoader.getPlaylist(this);
				        setStatus(PlaylistStatus.FRESH);
				        // AudioService is told about the list before onHandleIntent stores it in
				        // currentPlaylist and broadcasts PLAYLIST_LOADED.
				        AudioService.onPlaylistLoaded(pl);
				    }
				}
			} catch (FileNotFoundException nf) {
				// FileNotFoundException is caught before IOException, its superclass, so a missing
				// file ends as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException io) {
			    io.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
    
        return pl;
    }
    /**
     * Reads the status that setStatus persisted and returns UNKNOWN when no STATUS key exists yet.
     * valueOf expects a name written by setStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper ctxw) {
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
        SharedPreferences shp = ctxw.getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager", MODE_PRIVATE);
        if(null != shp && shp.contains("STATUS")){
            retval = PlaylistStatus.valueOf(shp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return retval;
    }
    /**
     * The action and broadcast strings in this class begin with this prefix; the extra keys do
     * not.
     */
    public static String getActionPrefix(){
        return "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.";
    }

    /**
     * Installs the playlist that a later EXPAND or SAVE intent works on.
     */
    static void setCurrentPlaylist(Playlist plist){
        currentPlaylist = plist;
    }
    /**
     * Needs a non-null playlist and a non-empty filename. If either is missing, or write throws,
     * control falls through to ERROR_SAVING and an error broadcast; success returns early after
     * PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String fname){
        if(null != playlist && null != fname && !"".equals(fname)){
            setStatus(PlaylistStatus.SAVING);
            // Putting the writer in mPlaylistLoader means a CANCEL during the save flags the
            // writer, not the earlier reader.
            mPlaylistLoader = new Playlist.PlaylistLoader(playlist);
            if(null != mPlaylistLoader){
                try {
                    mPlaylistLoader.write(this, fname);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", fname);
                    broadcastManager.sendBroadcast(intent);
                    return;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }                    
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fname, null);
    }
    /**
     * commit writes synchronously, so a getStatus call made right after this returns the new
     * value.
     */
    private void setStatus(PlaylistStatus status){
        this.status = status;
        SharedPreferences shp = getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager", MODE_PRIVATE);
        if(null != shp){
            SharedPreferences.Editor ed = shp.edit();
            if(null != ed){
                ed.putString("STATUS", status.name());
                ed.commit();
            }
        }
    }
    /**
     * The STATUS extra is taken from the status field, so callers set the failure status before
     * calling this.
     */
    private void broadcastError(String filename, String playlist_id){
        Intent intent = new Intent();
        intent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS", status.name());
        if(null != filename){
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", filename);
        }
        if(null != playlist_id){
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
        }
        broadcastManager.sendBroadcast(intent);
    }
    static Playlist getCurrentPlaylist(){
        return currentPlaylist;
    }
    static boolean isExpanding(ContextWrapper ctxw){
        return (getStatus(ctxw) == PlaylistStatus.EXPANDING);
    }
    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper ctxw){
        PlaylistStatus s = getStatus(ctxw);
        return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Also true during EXPANDING, so isLoading and isSaving are both true while a playlist is
     * being expanded.
     */
    static boolean isSaving(ContextWrapper ctxw){
        PlaylistStatus s = getStatus(ctxw);
        return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }
    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio536283_PlaylistManager() {
        super("Audio536283_PlaylistManager");
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // broadcastManager must be set here, before any intent is handled, because every broadcast
        // goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    protected void onHandleIntent(final Intent intent) {
        if(null != intent) {
            final String action = intent.getAction();
            if("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.action.LOAD".equals(action)){
                // LOADING is persisted before the filename is checked, so even a request that is
                // then rejected is briefly visible through isLoading.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME");
                final long maxAgeMillis = intent.getLongExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if(null != filename && !"".equals(filename)){
                    Playlist list = loadPlaylist(filename, maxAgeMillis);
                    // Any one of three things sends the request to CANCELLED_LOADING, even when a
                    // list was read: the service-wide cancel flag, a cancelled loader, or a
                    // cancelled expander left over from an earlier EXPAND.
                    if(!cancelled &&  (mPlaylistLoader == null || mPlaylistLoader != null && !mPlaylistLoader.isCancelled()) && (mPlaylistExpander == null || mPlaylistExpander != null && !mPlaylistExpander.isCancelled())){
                        if(null != list){
                            Intent bint = new Intent();
                            bint.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            bint.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers that call getCurrentPlaylist
                            // get the new list.
                            currentPlaylist = list;
                            bint.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", filename);
                            bint.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID", list.id);
                            broadcastManager.sendBroadcast(bint);
                        } else {
                            Intent bint = new Intent();
                            bint.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            bint.addCategory(Intent.CATEGORY_DEFAULT);

                            // The status here is STALE, NOT_FOUND or ERROR_LOADING from
                            // loadPlaylist, or still LOADING when the loader failed without
                            // throwing.
                            final String status = this.status.name();
                            bint.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS", status);
                            bint.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", filename);
                            broadcastManager.sendBroadcast(bint);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                } else {
                    // A null or empty filename is reported as ERROR_LOADING without any file being
                    // read.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            } else if("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.action.EXPAND".equals(action)){
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always works on the playlist currently held in currentPlaylist. If none
                // is held it fails with ERROR_EXPANDING.
                final Playlist original = currentPlaylist;
                if(null != original){
                    final String id = original.id;
                    Playlist expanded = null;
                    // Each resource ID defaults to 0 when its extra is missing, and the four
                    // arrays are passed together to addTracks.
                    final int files_res_id = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titles_res_id = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptions_res_id = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int track_types_res_id = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fname = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off, but a null one does not; in that case
                    // savePlaylist later reports ERROR_SAVING after a successful expansion.
                    final boolean save = ("".equals(fname)) ? false : intent.getBooleanExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // When a CANCEL has already arrived, expansion is skipped and expanded stays
                    // null. A second error broadcast with ERROR_EXPANDING then follows, unless an
                    // earlier expander is flagged cancelled.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.id);
                    } else if(null != original){
                        Resources res = getResources();
                        if(null != res){
                            // Stored in the field before use so that a CANCEL arriving
                            // mid-expansion can reach it.
                            this.mPlaylistExpander = new Playlist.PlaylistExpander(original.id, original.name);
                            if(null != this.mPlaylistExpander){
                                final String[] files = res.getStringArray(files_res_id);
                                final String[] titles = res.getStringArray(titles_res_id);
                                final String[] descriptions = res.getStringArray(descriptions_res_id);
                                final String[] track_types = res.getStringArray(track_types_res_id);
                                // These fields are copied so the expanded playlist keeps the
                                // original's playlist-level metadata.
                                this.mPlaylistExpander.author = original.author;
                                this.mPlaylistExpander.copyright = original.copyright;
                                this.mPlaylistExpander.description = original.description;
                                this.mPlaylistExpander.version = original.version;
                                expanded = this.mPlaylistExpander.addTracks(files, titles, descriptions, track_types).toPlaylist();
                            }
                        }
                    }
                    // Checked after addTracks, so a cancel that lands during expansion discards
                    // the result even when it is non-null.
                    if(mPlaylistExpander != null && mPlaylistExpander.isCancelled()){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                        return;
                    }
                    
                    if(null != expanded){
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded list before currentPlaylist is replaced
                        // and the broadcast goes out.
                        AudioService.onPlaylistExpanded(expanded);

                        if(null != expanded){
                            Intent bint = new Intent();
							bint.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bint.addCategory(Intent.CATEGORY_DEFAULT);

							// currentPlaylist is replaced before the broadcast so receivers see the
							// expanded list.
							currentPlaylist = expanded;
							bint.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
							broadcastManager.sendBroadcast(bint);                       
                        }
                        // Saving runs after the EXPANDED broadcast, so its SAVED or ERROR_SAVING
                        // status and broadcast come after it.
                        if(save){
                            savePlaylist(expanded, fname);
                        }
                        return;
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                        return;
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither a filename nor
                    // an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.action.SAVE".equals(action)){
                // savePlaylist sets SAVING again and treats a null currentPlaylist or a missing
                // filename as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME"));
            }
        }
    }


    @Override
    public void onDestroy(){
        // While the status is SAVING, the loader field holds the writer, and it is left alone so
        // the write is not flagged cancelled.
        if(status != PlaylistStatus.SAVING){
            if(null != mPlaylistLoader){
                if(mPlaylistLoader.isPending() || mPlaylistLoader.isBusy()){
                    mPlaylistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
            }
        }
        // The expander is cancelled whatever the status is.
        if(null != mPlaylistExpander && (mPlaylistExpander.isPending() || mPlaylistExpander.isBusy())){
            mPlaylistExpander.cancel();
        }
        super.onDestroy();
    }
    
    

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Runs on the main thread before super queues the intent, so CANCEL takes effect while the
        // worker may still be busy. The CANCEL intent itself is still queued, and onHandleIntent
        // matches no branch for it.
        if(null != intent){
            final String action = intent.getAction();
            if("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.action.CANCEL".equals(action)){
                cancelled = true;
                if(null != mPlaylistLoader){
                    mPlaylistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if(null != mPlaylistExpander){
                    mPlaylistExpander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
