/*
 * Parses the comma-separated status line of a stream server into listener counts, bit rate and
 * song title. parseHtml always returns either a new, filled instance or the shared EMPTY instance,
 * never null.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

/**
 * The status of a live stream, as its server's status page (7.html) gives it:
 * {@code current listeners,status,peak,max,unique listeners,bit rate,song title}.
 */
public class ShoutcastInfo {

    /**
     * The shared instance keeps its default values: zeros and an empty title.
     */
    private static final ShoutcastInfo EMPTY = new ShoutcastInfo();

    public int currentListeners;
    public int onlineFlag;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    private String streamTitle = "";

    /** Stands for "no status"; callers compare with it by identity. */
    public static ShoutcastInfo empty() {
        return EMPTY;
    }

    /** Reads a status page, or gives empty() when the page is not one. */
    public static ShoutcastInfo parseHtml(String html) {
        if (html == null) {
            return EMPTY;
        }
        // Removes everything up to <body> and from </body> on, ignoring case and spanning lines;
        // text without those tags is kept whole.
        String body = html.replaceAll("(?is).*<body>", "").replaceAll("(?is)</body>.*", "").trim();
        // The limit of 7 keeps commas inside the song title: "5,1,9,32,4,128,A, B" gives the title
        // "A, B".
        String[] fields = body.split(",", 7);
        if (fields.length < 7) {
            return EMPTY;
        }
        ShoutcastInfo info = new ShoutcastInfo();
        try {
            info.currentListeners = Integer.parseInt(fields[0].trim());
            info.onlineFlag = Integer.parseInt(fields[1].trim());
            info.peakListeners = Integer.parseInt(fields[2].trim());
            info.maxListeners = Integer.parseInt(fields[3].trim());
            info.uniqueListeners = Integer.parseInt(fields[4].trim());
            info.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException exc) {
            return EMPTY;
        }
        info.streamTitle = fields[6].trim();
        return info;
    }

    public String getStreamTitle() {
        return streamTitle;
    }
}
