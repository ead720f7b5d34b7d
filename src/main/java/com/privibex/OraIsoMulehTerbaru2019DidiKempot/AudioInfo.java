/*
 * Turns track tags, from MediaMetadataRetriever or from a structured file name, into display
 * strings; only tagged sources get an object of their own, and untagged ones share the single
 * empty instance.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.media.MediaMetadataRetriever;

/**
 * The tags of a track. Every field is non-null; a missing tag is an empty string.
 */
public class AudioInfo {

    private static final AudioInfo EMPTY = new AudioInfo();

    public String title = "";
    public String artist = "";
    public String album = "";
    public String year = "";
    public String composer = "";
    public String genre = "";
    public String bitRate = "";
    public String sampleRate = "";
    public String displayTitle = "";

    /** Stands for "no tags"; callers compare with it by identity. */
    public static AudioInfo empty() {
        return EMPTY;
    }

    /** Reads the tags of the retriever's source, or gives empty() when it has none. */
    static AudioInfo fromRetriever(MediaMetadataRetriever retriever) {
        AudioInfo info = new AudioInfo();
        info.title = tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
        info.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        info.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        info.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        info.composer = tag(retriever, MediaMetadataRetriever.METADATA_KEY_COMPOSER);
        info.genre = tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE);
        String bitRate = tag(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE);
        // Bit rate is in bits per second: "128000" gives 128000 / 1000 = 128, shown as "128 kbps";
        // a non-numeric value throws NumberFormatException.
        info.bitRate = bitRate.isEmpty() ? "" : Integer.parseInt(bitRate) / 1000 + " kbps";
        String sampleRate = tag(retriever, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE);
        // Float division keeps the fraction: "44100" gives "44.1 kHz" and "48000" gives "48.0
        // kHz".
        info.sampleRate = sampleRate.isEmpty() ? "" : Integer.parseInt(sampleRate) / 1000f + " kHz";
        info.displayTitle = info.title;
        // Only the six text tags count, so a source with just a bit rate or sample rate still
        // gives empty().
        boolean tagged = !(info.title + info.artist + info.album + info.year + info.composer + info.genre).isEmpty();
        return tagged ? info : EMPTY;
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        // Trimmed, so a tag of only spaces counts as missing.
        return value != null ? value.trim() : "";
    }

    /**
     * Takes the tags from a file name of the form "artist - album - year - title.ext"; the fewer
     * parts there are, the more is left empty, and a lone part is the title. With withExtension
     * the display title keeps the extension. A name without a title gives the fallback title.
     */
    public static AudioInfo fromFileName(String url, String fallbackTitle, boolean withExtension) {
        AudioInfo info = new AudioInfo();
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot, so ".mp3" stays the whole base and becomes the title.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String[] parts = base.split(" - ");
        // For "A - B - C - D.mp3" the parts are A, B, C, D: artist A, album B, year C, title D,
        // and with withExtension the display title is "D.mp3". "A - D" gives artist A and title D;
        // with more than four parts, those between the third and the last are dropped.
        info.title = parts[parts.length - 1].trim();
        if (parts.length > 1) {
            info.artist = parts[0].trim();
        }
        if (parts.length > 2) {
            info.album = parts[1].trim();
        }
        if (parts.length > 3) {
            info.year = parts[2].trim();
        }
        // An empty name splits into one empty part, so a null url lands here with the fallback
        // title.
        if (info.title.isEmpty()) {
            info.title = fallbackTitle;
        }
        info.displayTitle = withExtension && dot > 0 && !info.title.equals(fallbackTitle) ? info.title + name.substring(dot) : info.title;
        return info;
    }
}
