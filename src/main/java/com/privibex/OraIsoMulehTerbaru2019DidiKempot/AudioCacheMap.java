/*
 * Keeps per-track cache state (file name, pinned flag, download state, progress) in memory under
 * one lock, and saves it to and loads it from a small binary file. Changes of state or pin are
 * reported to statusListener after the lock is released, and getters never add entries. writeTo
 * and readFrom must agree on field order, and buildPath, setPath and getPath together keep every
 * cached file inside getDirectory().
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries of one cache file, keyed by the track uri. AudioCacheService changes it on
 * the main thread while the screens' tasks and the saver, loader and updater use it from their
 * own threads, so every access locks the entries. Setters create a missing entry.
 */
public class AudioCacheMap {
    /** Stands for "no map yet"; AudioCacheService replaces it with a map of its own. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(null);

    public interface CacheMapListener {
        void onDeleteResult(String uri, String path, boolean success);
    }

    CacheMapListener mapListener;
    /** Told about every change of an item's state or pinned flag. */
    PendingTask.StatusListener statusListener;
    /**
     * Insertion order is kept, so writeTo saves entries in the order they were first added and
     * readFrom restores that order.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();

    public AudioCacheMap(CacheMapListener listener){
        mapListener = listener;
    }

    /**
     * Cached files live in the "audio" folder of java.io.tmpdir, which Android points at the app's
     * cache directory when the app starts.
     */
    public String getDirectory(){
        return new File(System.getProperty("java.io.tmpdir"), "audio").getPath();
    }

    /**
     * The hash keeps names of different uris apart; the last path segment keeps the extension.
     */
    public String buildPath(String uri){
        // For "x/y/Song 1.mp3?k=v" the query is cut, the last segment "Song 1.mp3" becomes
        // "Song_1.mp3", and the hash is taken of the whole uri, query included, giving
        // "<hex>_Song_1.mp3"; a uri with no '/' keeps its whole text as the name.
        String name = uri;
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(getDirectory(), Integer.toHexString(uri.hashCode()) + "_" + name).getPath();
    }

    public boolean contains(String uri){
        synchronized (items) {
            return items.containsKey(uri);
        }
    }

    /** True for every uri the map tracks, whatever its state. */
    public boolean isDownloaded(String uri){
        return contains(uri);
    }

    /** A copy of the entry, or CacheItem.empty() for an unknown uri. */
    public CacheItem getItem(String uri){
        synchronized (items) {
            CacheItem item = items.get(uri);
            // Reading never adds an entry, so looking up an unknown uri leaves the map unchanged.
            return item != null ? item.copy() : CacheItem.empty();
        }
    }

    public CacheItem.CacheState getState(String uri){
        return getItem(uri).state;
    }

    /** The full path of the entry's file, or "" when it has none. */
    public String getPath(String uri){
        String filename = getItem(uri).filename;
        if (filename == null || filename.length() == 0) {
            return "";
        }
        // Rebuilt under getDirectory(), so setPath(u, "/other/f.mp3") comes back as
        // <tmpdir>/audio/f.mp3; a name stored as "" or null reads as no file.
        return new File(getDirectory(), filename).getPath();
    }

    /** Only the file name is kept; the file is expected in getDirectory(), as buildPath puts it. */
    public void setPath(String uri, String path){
        if (uri != null && path != null) {
            synchronized (items) {
                itemFor(uri).filename = new File(path).getName();
            }
        }
    }

    public void setProgress(String uri, int progress){
        if (uri != null) {
            synchronized (items) {
                itemFor(uri).progress = progress;
            }
        }
    }

    public void setState(String uri, CacheItem.CacheState state){
        if (uri != null && state != null) {
            boolean changed;
            synchronized (items) {
                CacheItem item = itemFor(uri);
                // Only a real change notifies: setting the same state twice reports once.
                changed = item.state != state;
                item.state = state;
            }
            if (changed) {
                // Called after the lock is left, so the listener never runs while other threads
                // wait on the entries, and it may call back into the map.
                statusChanged(uri, state);
            }
        }
    }

    public void setFlag(String uri, boolean pinned){
        if (uri != null) {
            boolean changed;
            CacheItem.CacheState state;
            synchronized (items) {
                CacheItem item = itemFor(uri);
                changed = item.pinned != pinned;
                item.pinned = pinned;
                state = item.state;
            }
            if (changed) {
                // The listener only takes a state, so a pin change reports the entry's unchanged
                // state.
                statusChanged(uri, state);
            }
        }
    }

    /**
     * Copies in the entries of other that this map lacks. Where both hold a uri, this map's entry
     * stays.
     */
    public void mergeFrom(AudioCacheMap other){
        if (other == null || other == this) {
            return;
        }
        // Copies other's entries under its lock first, then inserts them under this lock; the two
        // locks are never held together, so two maps merging into each other from different
        // threads can't deadlock.
        Map<String, CacheItem> copies = new LinkedHashMap<String, CacheItem>();
        synchronized (other.items) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                copies.put(entry.getKey(), entry.getValue().copy());
            }
        }
        synchronized (items) {
            for (Map.Entry<String, CacheItem> entry : copies.entrySet()) {
                if (!items.containsKey(entry.getKey())) {
                    items.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Writes a temporary file next to file and renames it over file, so a reader never sees half
     * a map.
     */
    public void writeTo(File file) throws IOException {
        File temp = new File(file.getPath() + ".tmp");
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
        try {
            synchronized (items) {
                // Layout: the entry count, then per entry the uri, the file name ("" for null),
                // pinned, the state name and progress; readFrom reads in the same order. writeUTF
                // throws UTFDataFormatException for a string over 65535 encoded bytes.
                out.writeInt(items.size());
                for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                    CacheItem item = entry.getValue();
                    out.writeUTF(entry.getKey());
                    out.writeUTF(item.filename != null ? item.filename : "");
                    out.writeBoolean(item.pinned);
                    out.writeUTF(item.state.name());
                    out.writeInt(item.progress);
                }
            }
        } finally {
            // Closing flushes the buffer before the rename, so the renamed file is complete.
            out.close();
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Cannot write " + file);
        }
    }

    /** Reads a map written by writeTo. The new map has no listeners. */
    public static AudioCacheMap readFrom(File file) throws IOException {
        AudioCacheMap map = new AudioCacheMap(null);
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String uri = in.readUTF();
                CacheItem item = new CacheItem();
                item.filename = in.readUTF();
                item.pinned = in.readBoolean();
                try {
                    // A state name unknown to CacheState ends the read with IOException, and a
                    // cut-short file ends it with EOFException from the stream.
                    item.state = CacheItem.CacheState.valueOf(in.readUTF());
                } catch (IllegalArgumentException e) {
                    throw new IOException("Bad cache file " + file);
                }
                item.progress = in.readInt();
                map.items.put(uri, item);
            }
        } finally {
            in.close();
        }
        return map;
    }

    private CacheItem itemFor(String uri){
        // Callers must hold the items lock; it is called only from synchronized blocks.
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    private void statusChanged(String uri, CacheItem.CacheState state){
        // Read once into a local, so a listener set to null by another thread between the check
        // and the call can't cause a NullPointerException.
        PendingTask.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(uri, state);
        }
    }
}
