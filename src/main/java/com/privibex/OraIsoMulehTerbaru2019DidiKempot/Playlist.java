/*
 * Holds one screen's AudioItems in the order they were added, plus a separate random play order
 * and a cursor. previous and advance move the cursor through one order or the other, depending on
 * the shuffle mode. PlaylistExpander builds a Playlist from resource arrays, fetching M3U lists
 * over HTTP when asked, and PlaylistLoader saves one as JSON in an app file and reads it back. The
 * cursor always holds an index into items, never into order, so changing the shuffle mode leaves
 * the current track in place.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one screen, with the cursor the player moves and the shuffle and repeat modes.
 * The id names the playlist: two playlists with the same id are the same playlist.
 */
public class Playlist {

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** MANUAL is a tap on next; AUTOMATIC is the end of a track, which follows the repeat mode. */
    public enum AdvanceMode { MANUAL, AUTOMATIC }

    public enum ExpansionType { AUTOMATIC }

    public String id;
    public String name;
    public String author;
    public String copyright;
    public String description;
    public String version;
    public String image;
    public String genre;
    /** Asset urls are relative to this folder when it is set. */
    public String folder;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlayerState playerState = AudioService.PlayerState.Stopped;

    /**
     * Tracks in the order they were added. Indexes everywhere else in the class, including the
     * entries of order, point into this list.
     */
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /** The order in which shuffle mode plays the items, as indexes into items. */
    private final List<Integer> order = new ArrayList<Integer>();
    /**
     * -1 means there is no current track. setCurrentIndex and step only ever produce -1 or a valid
     * index.
     */
    private int currentIndex = -1;

    Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** A playlist whose track types name a remote playlist has to be expanded before use. */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        String[] types = context.getResources().getStringArray(typesResId);
        String[] files = context.getResources().getStringArray(filesResId);
        // Only positions present in both arrays are checked, so a type with no matching file is
        // ignored.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.Source.fromType(types[i]) == AudioItem.Source.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /** Playlists keep no state shared between instances, so there is nothing to bring in line. */
    public static void normalize() {
    }

    /** Each item takes a random place in the play order, so a playlist put in shuffle mode by its field plays shuffled. */
    void add(AudioItem item) {
        // Inserting the new index at a uniformly random slot among the size+1 positions keeps
        // order a random permutation: with order [1, 0], item 2 lands at position 0, 1 or 2 with
        // equal chance. The play order is therefore drawn afresh whenever a playlist is rebuilt
        // item by item.
        order.add((int) (Math.random() * (order.size() + 1)), items.size());
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // An out-of-range index clears the cursor instead of throwing.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isItemPlayable(int index) {
        AudioItem item = getItem(index);
        // Items of the PLAYLIST source never count as playable, nor do items with a null or empty
        // url.
        return item != null && item.source != AudioItem.Source.PLAYLIST && item.url != null && item.url.length() > 0;
    }

    /** The key the audio cache files the item under. */
    public String getItemKey(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.url : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Compares by identity, so an equal item built separately is not found.
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUrl(String url) {
        // Returns the first match. A null url finds nothing.
        for (int i = 0; url != null && i < items.size(); i++) {
            if (url.equals(items.get(i).url)) {
                return i;
            }
        }
        return -1;
    }

    /** Same playlist: the same id, whatever its tracks and cursor. */
    public boolean isSameAs(Playlist other) {
        // A playlist with a null id is the same as no other, not even itself.
        return other != null && id != null && id.equals(other.id);
    }

    /** The same instance, so whatever was done to one was done to the other. */
    public boolean matches(Playlist other) {
        return this == other;
    }

    /** The same playlist with the same tracks in the same order. */
    public boolean isEqual(Playlist other) {
        // Items are compared pair by pair in item order. The play order and the cursor are not
        // compared.
        if (!isSameAs(other) || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.areSameTrack(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Draws a new play order for shuffle mode; the current item stays current. */
    public void shuffle() {
        Collections.shuffle(order);
    }

    /**
     * Moves delta places through the order in use and returns an item index, or -1. With no
     * current track the position starts at -delta, so the first step in either direction lands on
     * position 0. Without wrap, stepping off either end gives -1; with wrap, a size of 5 turns
     * position 5 into 0 and position -1 into 4.
     */
    private int step(int delta, boolean wrap) {
        if (items.isEmpty()) {
            return -1;
        }
        boolean shuffled = shuffleMode == ShuffleMode.SHUFFLE;
        int position = currentIndex == -1 ? -delta : (shuffled ? order.indexOf(currentIndex) : currentIndex);
        position += delta;
        if (position < 0 || position >= items.size()) {
            if (!wrap) {
                return -1;
            }
            position = (position + items.size()) % items.size();
        }
        return shuffled ? order.get(position) : position;
    }

    public void previous() {
        // Always wraps, so from the first track it goes to the last. On an empty playlist the
        // cursor becomes -1.
        currentIndex = step(-1, true);
    }

    /**
     * Moves the cursor on. A manual step wraps around; at the end of a track the repeat mode
     * decides: ONE_TRACK stays, ALL_TRACKS wraps and OFF stops after the last track.
     * Returns false when there is no next track.
     */
    public boolean advance(AdvanceMode mode) {
        // Only an automatic step in ONE_TRACK mode keeps the track, and only when there is one. A
        // manual step moves on even in that mode.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return true;
        }
        int next = step(1, mode == AdvanceMode.MANUAL || repeatMode == RepeatMode.ALL_TRACKS);
        // On false the cursor is left unchanged, so it still points at the last track played.
        if (next == -1) {
            return false;
        }
        currentIndex = next;
        return true;
    }

    /**
     * Builds playlists. The screens build one from their resource arrays as they are; the playlist
     * managers expand it, fetching each remote playlist entry and putting its tracks in its place.
     */
    public static class PlaylistExpander {
        /**
         * When set, toPlaylist uses it as the playlist's id.
         */
        public String cacheKey;
        public ExpansionType expansionType;
        public ShuffleMode shuffleMode;
        public RepeatMode repeatMode;
        /**
         * When set, toPlaylist uses it as the playlist's name.
         */
        public String ownerClass;
        public String author;
        public String copyright;
        public String description;
        public String version;
        public String image;
        public String genre;

        private final Playlist playlist;
        /**
         * volatile so that a read from another thread sees the latest value.
         */
        private volatile boolean busy;
        private volatile boolean cancelled;
        /**
         * Set by a remote list that fails and never cleared, so toPlaylist returns null from then
         * on.
         */
        private boolean failed;

        public PlaylistExpander(Context context) {
            // The context is not used; the playlist starts with a null id and name.
            this(null, null);
        }

        public PlaylistExpander(String id, String name) {
            playlist = new Playlist(id, name);
        }

        /** Adds the tracks of the arrays as they stand, without fetching anything. */
        public PlaylistExpander fromResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
            Resources resources = context.getResources();
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] types = resources.getStringArray(typesResId);
            // One item per file. A missing title, description or type becomes an empty string
            // through entry, and PLAYLIST entries are added without being expanded.
            for (int i = 0; i < files.length; i++) {
                playlist.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), AudioItem.Source.fromType(entry(types, i))));
            }
            return this;
        }

        private static String entry(String[] array, int index) {
            return array != null && index < array.length ? array[index] : "";
        }

        /** Adds the tracks, expanding each remote playlist into its entries. */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            // busy stays true for the whole loop, including each blocking network read. It is
            // cleared in finally even if an exception escapes.
            busy = true;
            try {
                // A cancel stops the loop before the next file. Items already added stay in the
                // playlist.
                for (int i = 0; i < files.length && !cancelled; i++) {
                    AudioItem.Source source = AudioItem.Source.fromType(entry(types, i));
                    if (source == AudioItem.Source.PLAYLIST) {
                        addRemotePlaylist(files[i], entry(descriptions, i));
                    } else {
                        playlist.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), source));
                    }
                }
            } finally {
                busy = false;
            }
            return this;
        }

        /** Reads an M3U list; a list that can't be fetched leaves the expansion without a playlist. */
        private void addRemotePlaylist(String url, String description) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String title = null;
                String line;
                while ((line = reader.readLine()) != null && !cancelled) {
                    line = line.trim();
                    // The text after the first comma of an #EXTINF line titles the next url line:
                    // #EXTINF:123,Song followed by a.mp3 gives an item titled Song. Other comment
                    // lines and blank lines are skipped.
                    if (line.startsWith("#EXTINF:")) {
                        int comma = line.indexOf(',');
                        title = comma >= 0 ? line.substring(comma + 1).trim() : null;
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        // Relative entries resolve against the list's own URL, so a.mp3 in a list
                        // at /radio/list.m3u becomes /radio/a.mp3 on the same host. An entry that
                        // cannot be parsed throws MalformedURLException, which fails the whole
                        // expansion.
                        String entryUrl = new URL(new URL(url), line).toString();
                        // Without an #EXTINF title the url line itself becomes the title. Every
                        // entry gets the description of the list's own row.
                        playlist.add(new AudioItem(entryUrl, title != null ? title : line, description, AudioItem.Source.REMOTE));
                        // Reset so that a title applies only to the url right after it.
                        title = null;
                    }
                }
                reader.close();
            } catch (IOException exc) {
                // Entries read before the error stay in the playlist, but failed makes toPlaylist
                // return null.
                exc.printStackTrace();
                failed = true;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /** The playlist built so far, or null when a remote playlist could not be read. */
        public Playlist toPlaylist() {
            if (failed) {
                return null;
            }
            if (cacheKey != null) {
                playlist.id = cacheKey;
            }
            if (ownerClass != null) {
                playlist.name = ownerClass;
            }
            // These six fields are copied even when null, overwriting whatever the playlist had.
            // The id, the name and the two modes change only when set.
            playlist.author = author;
            playlist.copyright = copyright;
            playlist.description = description;
            playlist.version = version;
            playlist.image = image;
            playlist.genre = genre;
            if (shuffleMode != null) {
                playlist.shuffleMode = shuffleMode;
            }
            if (repeatMode != null) {
                playlist.repeatMode = repeatMode;
            }
            // Returns the same instance on each call, so later addTracks calls change a playlist
            // already handed out.
            return playlist;
        }

        public Playlist build() {
            return toPlaylist();
        }

        public boolean isBusy() {
            return busy;
        }

        public boolean isPending() {
            // True before any tracks are added, and also after an expansion that added none.
            return !busy && !cancelled && playlist.size() == 0;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    /** Writes a playlist to a file of the app with the time of writing, and reads it back. */
    public static class PlaylistLoader {
        public enum State { PENDING, BUSY, DONE, FAILED, CANCELLED }

        /**
         * volatile so other threads see each change. Setting it to CANCELLED from outside makes
         * read skip its work or drop its result.
         */
        public volatile State state = State.PENDING;
        public long timestamp;
        /**
         * Null until given to the constructor or replaced by a successful read. write saves this
         * playlist.
         */
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isBusy() {
            return state == State.BUSY;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean hasFailed() {
            return state == State.FAILED;
        }

        public Playlist getPlaylist(Context context) {
            return playlist;
        }

        /** Throws FileNotFoundException when there is no such file. */
        public void read(Context context, String filename) throws IOException {
            if (isCancelled()) {
                return;
            }
            state = State.BUSY;
            InputStream in = context.openFileInput(filename);
            try {
                StringBuilder text = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                // Lines are joined without separators; write puts the whole object on one line.
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
                JSONObject json = new JSONObject(text.toString());
                // Missing text fields come back as null here, because write leaves out every key
                // whose value is null (org.json's put removes the key for a null value).
                Playlist result = new Playlist(json.optString("id", null), json.optString("name", null));
                result.author = json.optString("author", null);
                result.copyright = json.optString("copyright", null);
                result.description = json.optString("description", null);
                result.version = json.optString("version", null);
                result.image = json.optString("image", null);
                result.genre = json.optString("genre", null);
                result.folder = json.optString("folder", null);
                // An unknown mode name throws IllegalArgumentException, which the catch turns into
                // FAILED.
                result.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                result.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    // url and source are required. optString gives an empty string for a missing
                    // title, description, artist, album or year, so a null saved by write comes
                    // back as an empty string, not null.
                    AudioItem item = new AudioItem(track.getString("url"), track.optString("title"), track.optString("description"), AudioItem.Source.valueOf(track.getString("source")));
                    item.artist = track.optString("artist");
                    item.album = track.optString("album");
                    item.year = track.optString("year");
                    // add draws a new random play order, so the saved order of items is kept but
                    // the shuffle order is not.
                    result.add(item);
                }
                // An index out of range for the tracks read becomes -1.
                result.setCurrentIndex(json.optInt("currentIndex", -1));
                timestamp = json.getLong("timestamp");
                // If state was set to CANCELLED while reading, the result is dropped and state
                // stays CANCELLED.
                if (!isCancelled()) {
                    playlist = result;
                    state = State.DONE;
                }
            } catch (JSONException | IllegalArgumentException exc) {
                state = State.FAILED;
                throw new IOException("Unreadable playlist file " + filename, exc);
            } finally {
                in.close();
            }
        }

        public void write(Context context, String filename) throws IOException {
            state = State.BUSY;
            try {
                JSONObject json = new JSONObject();
                // The write time goes into the file only. This loader's timestamp field changes
                // only in read.
                json.put("timestamp", System.currentTimeMillis());
                json.put("id", playlist.id);
                json.put("name", playlist.name);
                json.put("author", playlist.author);
                json.put("copyright", playlist.copyright);
                json.put("description", playlist.description);
                json.put("version", playlist.version);
                json.put("image", playlist.image);
                json.put("genre", playlist.genre);
                json.put("folder", playlist.folder);
                json.put("shuffleMode", playlist.shuffleMode.name());
                json.put("repeatMode", playlist.repeatMode.name());
                json.put("currentIndex", playlist.currentIndex);
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    tracks.put(new JSONObject().put("url", item.url).put("title", item.title)
                            .put("description", item.description).put("source", item.source.name())
                            .put("artist", item.artist).put("album", item.album).put("year", item.year));
                }
                json.put("tracks", tracks);
                // MODE_PRIVATE replaces any existing file of that name.
                OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(json.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                state = State.DONE;
            } catch (JSONException exc) {
                state = State.FAILED;
                throw new IOException(exc);
            }
        }
    }
}
