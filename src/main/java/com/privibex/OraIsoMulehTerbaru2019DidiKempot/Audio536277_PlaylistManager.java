/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through LocalBroadcastManager broadcasts. onHandleIntent dispatches on
 * the intent action: a load reads a file through PlaylistLoader, an expand rebuilds the loaded
 * list with tracks from string-array resources through PlaylistExpander, and a save writes the
 * loaded list back through PlaylistLoader. The loaded list is kept in a static field, so later
 * requests and other classes can still use it after this service instance is destroyed. Each
 * status is written both to a field and to SharedPreferences, which the static isLoading,
 * isExpanding and isSaving helpers read. A cancel request is acted on in onStartCommand on the
 * main thread, where it flags the running loader or expander instead of waiting its turn in the
 * queue.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.PlaylistExpander;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.PlaylistLoader;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.PlaylistLoader.State;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio536277_PlaylistManager extends IntentService
{

    // IntentService can perform, e.g. ACTION_LOAD_LIST
    public static final String ACTION_LOAD_LIST           = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND_LIST         = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE_LIST           = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL              = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.action.CANCEL";

    // Parameters to the intent, e.g. EXTRA_FILENAME
    public static final String EXTRA_FILENAME             = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME";
    /**
     * Age limit for a load, in milliseconds. onHandleIntent falls back to 24 hours when the extra
     * is absent, and loadPlaylistFile skips the age check for 0 or any negative value.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS    = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Resource ids of the string arrays read by an expand request. Each defaults to 0 when absent,
     * and getStringArray throws Resources.NotFoundException for an id it cannot resolve, so all
     * four must be supplied.
     */
    public static final String EXTRA_FILES_RES_ID         = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID        = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID  = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID   = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID          = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Carries a PlaylistStatus constant's name() on NOT_LOADED and ERROR broadcasts, so a receiver
     * can map it back with PlaylistStatus.valueOf.
     */
    public static final String EXTRA_STATUS               = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS";

    // Broadcasts that are sent over the LocalBroadcastManager
    public static final String BROADCAST_PLAYLIST_LOADED     = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED   = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED      = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_ERROR      = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.ERROR";

    /**
     * SharedPreferences file that holds the last status. getStatus and setStatus share this name,
     * so a status written by the service can be read through any ContextWrapper of the same app.
     */
    private static final String STATUS_PREFERENCES                = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager";
    private static final String STATUS_PREF                       = "STATUS";

    // The currently loaded list
    private static Playlist loadedPlaylist;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread in onHandleIntent,
     * hence volatile. Nothing in this class clears it, so it stays set for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last value passed to setStatus. broadcastError and the NOT_LOADED
     * broadcast read this field rather than SharedPreferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced by each load and each save, and read from the main thread by onStartCommand and
     * onDestroy so they can cancel whichever loader is current.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;

    // Constructor is required by Android
    public Audio536277_PlaylistManager()
    {
        super("Audio536277_PlaylistManager");
    }

    /**
     * Builds an explicit load request with a max age of 0, which turns off the staleness check, so
     * the file is accepted however old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent loadIntent = new Intent(Audio536277_PlaylistManager.ACTION_LOAD_LIST, null, context, Audio536277_PlaylistManager.class);
        loadIntent.putExtra(Audio536277_PlaylistManager.EXTRA_FILENAME, filename);
        loadIntent.putExtra(Audio536277_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Returns null when the playlist is stale, cancelled, failed, missing or unreadable. A
     * cancelled load leaves the status as the caller set it, while the other cases store
     * their own status.
     */
    private Playlist loadPlaylistFile(String filename, long ageThreshold)
    {
        // Load the playlist
        Playlist playlist = null;
        // Assigned only in the catch blocks, because every path through the try block that
        // completes normally returns.
        PlaylistStatus finalStatus;

        this.loader = new PlaylistLoader();
        if (this.loader != null)
        {
            try
            {
                // The time is taken before read() runs, so the age covers the load itself.
                // Example: timestamp is 30 minutes earlier, so the age is 1,800,000 ms, which is
                // under the 86,400,000 ms default and is accepted.
                long creationTime = System.currentTimeMillis();
                this.loader.read(this, filename);

                // A loader that was cancelled but did not fail skips both branches below and
                // returns null without changing the status, so the caller's cancellation check
                // decides the outcome.
                if (!this.loader.isCancelled() && !this.loader.hasFailed())
                {
                    if (ageThreshold > 0L)
                    {
                        long playlistAge = creationTime - this.loader.timestamp;
                        // A negative age means timestamp is later than now, and that is treated as
                        // stale like an over-age list.
                        if (playlistAge < 0L || playlistAge > ageThreshold)
                        {
                            // Playlist is too old - bail
                            this.setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                    }

                    playlist = this.loader.getPlaylist(this);
                    // FRESH is stored before AudioService is told, so a status query made during
                    // that callback already sees the finished load.
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
                // Abnormal load - it was cancelled or it failed
                if (this.loader.hasFailed())
                {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch(FileNotFoundException fnfe)
            {
                // FileNotFoundException is a subclass of IOException, so its handler must come
                // before the general one. A missing file then reports NOT_FOUND instead of
                // ERROR_LOADING.
                finalStatus = PlaylistStatus.NOT_FOUND;
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
                finalStatus = PlaylistStatus.ERROR_LOADING;
            }
            // Reached only from a catch block, so an IOException from the try block never leaves
            // the status at LOADING.
            this.setStatus(finalStatus);
        }
        return playlist;
    }

    /**
     * Reads the status saved by setStatus and returns UNKNOWN when the key has never been written.
     * The stored text comes from name(), so valueOf maps it back to the same constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // setStatus must use the same file name and mode.
        SharedPreferences prefsStatusValue = context.getSharedPreferences(Audio536277_PlaylistManager.STATUS_PREFERENCES, Context.MODE_PRIVATE);
        if (prefsStatusValue != null)
        {
            if (!prefsStatusValue.contains(Audio536277_PlaylistManager.STATUS_PREF))
            {
                prefsStatusValue = null;
            }
        }

        if (prefsStatusValue != null)
        {
            String name = prefsStatusValue.getString(Audio536277_PlaylistManager.STATUS_PREF, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }

        return status;
    }

    /**
     * Every ACTION_ and BROADCAST_ constant starts with this text, so a receiver can match this
     * service's intents by prefix. The EXTRA_ keys use a different prefix and do not match.
     */
    public static String getActionPrefix()
    {
        return "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.";
    }

    /**
     * The list lives in a static field, so it outlasts this service instance. An expand or save
     * handled by a later instance uses the list stored by an earlier load.
     */
    static void setLoadedPlaylist(Playlist playlist)
    {
        Audio536277_PlaylistManager.loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist()
    {
        return Audio536277_PlaylistManager.loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return Audio536277_PlaylistManager.getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as both loading and saving, because an expand builds a new list and may
     * then save it. isExpanding alone tells the expand apart.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = Audio536277_PlaylistManager.getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = Audio536277_PlaylistManager.getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Writes the given list through a PlaylistLoader built around it. The result is either SAVED
     * with a PLAYLIST_SAVED broadcast or ERROR_SAVING with an error broadcast. Both the save
     * action and an expand with saveAfter end here.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // Example: a save action sent before any load passes a null list and lands here, giving
        // ERROR_SAVING without touching any file.
        if (playlist ==  null || filename == null || "".equals(filename))
        {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }

        this.setStatus(PlaylistStatus.SAVING);
        // Replacing the field lets onStartCommand reach the writer, but onDestroy leaves it alone
        // while the status is SAVING.
        this.loader = new PlaylistLoader(playlist);
        if (this.loader != null)
        {
            try
            {
                this.loader.write(this, filename);
                // SAVED is stored before the broadcast goes out, so a receiver that calls
                // getStatus sees the finished save.
                this.setStatus(PlaylistStatus.SAVED);

                Intent broadcast = new Intent();
                broadcast.setAction(Audio536277_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(Audio536277_PlaylistManager.EXTRA_FILENAME, filename);
                this.broadcastManager.sendBroadcast(broadcast);

                return;
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        // Reached after an IOException from write(). The stack trace has already been printed, and
        // the status is stored before the error broadcast so that the broadcast reports it.
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * commit() writes the preference synchronously on the calling thread, so getStatus sees the
     * new value before the next step runs.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        this.status = newStatus;
        SharedPreferences prefsStatusValue = this.getSharedPreferences(Audio536277_PlaylistManager.STATUS_PREFERENCES, Context.MODE_PRIVATE);
        if (prefsStatusValue != null)
        {
            SharedPreferences.Editor edit = prefsStatusValue.edit();
            if (edit != null)
            {
                edit.putString(Audio536277_PlaylistManager.STATUS_PREF, newStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * The status extra is taken from the field, so every caller first stores the status it wants
     * reported with setStatus. The filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        // Broadcast an error intent
        Intent broadcast = new Intent();
        broadcast.setAction(Audio536277_PlaylistManager.BROADCAST_PLAYLIST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Audio536277_PlaylistManager.EXTRA_STATUS, this.status.name());
        if (filename != null)
        {
            broadcast.putExtra(Audio536277_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            broadcast.putExtra(Audio536277_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(broadcast);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The broadcast manager has to exist before any intent is handled, and IntentService calls
        // onCreate before it delivers the first intent to onHandleIntent.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Not done while saving. A loader that is running or has not started yet is marked
        // CANCELLED.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isBusy() || this.loader.isPending()))
        {
            this.loader.state = State.CANCELLED;
        }
        // The expander is cancelled while it is still running or has not started yet.
        if (this.expander != null && (this.expander.isBusy() || this.expander.isPending()))
        {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        final String action = intent.getAction();
        if (Audio536277_PlaylistManager.ACTION_LOAD_LIST.equals(action))
        {
            // LOADING is stored first, so isLoading reports true for the whole read, even when the
            // filename check below fails at once.
            this.setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(Audio536277_PlaylistManager.EXTRA_FILENAME);
            // Example: an intent without the extra gets 24 * 60 * 60 * 1000 = 86,400,000 ms, while
            // createLoadIntent passes 0 and so disables the check.
            final long maxAgeMillisecs = intent.getLongExtra(Audio536277_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L); // 24 hours
            if (filename == null || "".equals(filename))
            {
                // No file to load
                // Broadcast an error intent
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
            }
            else
            {
                Playlist playlist = this.loadPlaylistFile(filename, maxAgeMillisecs);

                // Now see if we are being asked to stop - check to see if we were cancelled by an intent
                // during the load
                boolean problem = this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled());

                if (problem)
                {
                    // Load was aborted - exit
                    // Broadcast an error intent
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }

                if (playlist != null)
                {
                    if (playlist != null)
                    {
                        // Now broadcast the success
                        Intent broadcast = new Intent();
                        broadcast.setAction(Audio536277_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static list is set before the broadcast is sent, so a receiver that
                        // calls getLoadedPlaylist gets the new list.
                        Audio536277_PlaylistManager.setLoadedPlaylist(playlist);
                        broadcast.putExtra(Audio536277_PlaylistManager.EXTRA_FILENAME, filename);
                        broadcast.putExtra(Audio536277_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);

                        // Broadcast
                        this.broadcastManager.sendBroadcast(broadcast);
                    }
                    return;
                }
                // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                Intent broadcast = new Intent();
                broadcast.setAction(Audio536277_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Receivers tell the failure cases apart through EXTRA_STATUS. The filename is
                // always present here, because an empty one was rejected above.
                broadcast.putExtra(Audio536277_PlaylistManager.EXTRA_STATUS, this.status.name());
                broadcast.putExtra(Audio536277_PlaylistManager.EXTRA_FILENAME, filename);
                this.broadcastManager.sendBroadcast(broadcast);
            }
        }
        else if (Audio536277_PlaylistManager.ACTION_EXPAND_LIST.equals(action))
        {
            // EXPANDING is stored even when no list is loaded. In that case the error branch at
            // the end replaces it with ERROR_EXPANDING.
            this.setStatus(PlaylistStatus.EXPANDING);

            Playlist currentPlaylist = Audio536277_PlaylistManager.loadedPlaylist;
            if (currentPlaylist != null)
            {
                // The id is read before any work, so the cancellation and error broadcasts can
                // name the list that was being expanded.
                final String playlistId             = currentPlaylist.id;
                final int expandFilesResId          = intent.getIntExtra(Audio536277_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                final int expandTitlesResId         = intent.getIntExtra(Audio536277_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                final int expandDescriptionsResId   = intent.getIntExtra(Audio536277_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int expandTrackTypesResId     = intent.getIntExtra(Audio536277_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename               = intent.getStringExtra(Audio536277_PlaylistManager.EXTRA_FILENAME);
                // "".equals(filename) is false for null. Example: filename "" gives false, while
                // filename null with the flag set gives true, and savePlaylist then reports
                // ERROR_SAVING.
                final boolean saveAfter             = (!"".equals(filename) && intent.getBooleanExtra(Audio536277_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));

                Resources resources;
                Playlist updatedPlaylist            = null;

                if (this.cancelled)
                {
                    // Expand was aborted
                    // Broadcast an error intent; the missing playlist is reported as an error below
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
                else if (currentPlaylist != null && (resources = this.getResources()) != null)
                {
                    // The expander starts from the current list's id and name, and the four
                    // fields below copy the rest of its metadata.
                    this.expander = new PlaylistExpander(currentPlaylist.id, currentPlaylist.name);

                    if (this.expander != null)
                    {
                        final String[] items        = resources.getStringArray(expandFilesResId);
                        final String[] titles       = resources.getStringArray(expandTitlesResId);
                        final String[] descriptions = resources.getStringArray(expandDescriptionsResId);
                        final String[] trackTypes   = resources.getStringArray(expandTrackTypesResId);

                        this.expander.author      = currentPlaylist.author;
                        this.expander.copyright   = currentPlaylist.copyright;
                        this.expander.description = currentPlaylist.description;
                        this.expander.version     = currentPlaylist.version;

                        // build() produces the new Playlist. updatedPlaylist stays null on every
                        // path that skips this block, which sends those paths to the
                        // ERROR_EXPANDING branch below.
                        updatedPlaylist           = this.expander.addTracks(items, titles, descriptions, trackTypes).build();
                    }
                }

                // Checked after build() because a cancel from onStartCommand can land while the
                // expander is running. A cancelled expander discards updatedPlaylist even if one
                // was built.
                if (this.expander != null && this.expander.isCancelled())
                {
                    // Expand was aborted - exit
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // Broadcast an error intent
                    this.broadcastError(null, playlistId);
                    return;
                }

                if (updatedPlaylist != null)
                {
                    // With saveAfter set, the status moves on from EXPANDED to SAVING and then to
                    // SAVED or ERROR_SAVING, so the stored status ends up describing the save, not
                    // the expand.
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // The service is given the expanded list, and loadedPlaylist
                    // becomes the expanded one below.
                    AudioService.onPlaylistExpanded(updatedPlaylist);

                    if (updatedPlaylist != null)
                    {
                        // Now broadcast the success
                        Intent broadcast = new Intent();
                        broadcast.setAction(Audio536277_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        Audio536277_PlaylistManager.setLoadedPlaylist(updatedPlaylist);
                        broadcast.putExtra(Audio536277_PlaylistManager.EXTRA_PLAYLIST_ID, updatedPlaylist.id);
                        this.broadcastManager.sendBroadcast(broadcast);
                    }
                    if (saveAfter)
                    {
                        this.savePlaylist(updatedPlaylist, filename);
                    }
                }
                else
                {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Broadcast an error intent
                    this.broadcastError(null, playlistId);
                }
                // Returning here keeps an expand that had a loaded list from also reaching the
                // no-playlist error below.
                return;
            }
            // No playlist loaded to expand
            // Broadcast an error intent
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError(null, null);
        }
        else if (Audio536277_PlaylistManager.ACTION_SAVE_LIST.equals(action))
        {
            this.setStatus(PlaylistStatus.SAVING);
            // Saves whichever list the last load or expand stored in the static field.
            // savePlaylist itself rejects a null list or a null or empty filename.
            this.savePlaylist(Audio536277_PlaylistManager.loadedPlaylist, intent.getStringExtra(Audio536277_PlaylistManager.EXTRA_FILENAME));
        }
        else if (Audio536277_PlaylistManager.ACTION_CANCEL.equals(action))
        {
            // Cancellation is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread while onHandleIntent may be busy on the worker,
        // so a cancel acts here at once instead of queuing behind the work it is meant to stop.
        final String action = (intent == null ? null : intent.getAction());
        if (Audio536277_PlaylistManager.ACTION_CANCEL.equals(action))
        {
            this.cancelled = true;
            if (this.loader != null)
            {
                // The loader is flagged by writing its state field and the expander through
                // cancel(). onHandleIntent checks both with isCancelled() afterwards.
                this.loader.state = State.CANCELLED;
            }
            if (this.expander != null)
            {
                this.expander.cancel();
            }
            // Stop self
            this.stopSelf();
        }

        // The cancel intent is still passed to the superclass, which queues it for onHandleIntent,
        // where the CANCEL branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
