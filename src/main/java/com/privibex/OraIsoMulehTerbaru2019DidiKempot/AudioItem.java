/*
 * A parcelable track record (url, title, tags, description, source) that screens and the player
 * pass around. The source decides whether the player opens the track as an asset or by url, and
 * two items are the same track only when source and url match.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a {@link Playlist}. The source tells where the url points: an asset of the app, a
 * local file, a remote file, a live stream or a remote playlist that expands into tracks.
 */
public class AudioItem implements Parcelable {

    public enum Source {
        ASSET, FILE, REMOTE, LIVE, PLAYLIST;

        public boolean isLive() {
            return this == LIVE;
        }

        /** Reads a track type of the resource arrays; an unknown type counts as an asset. */
        static Source fromType(String type) {
            // Case-insensitive: "remote" and "REMOTE" both give REMOTE, while null or an unknown
            // word gives ASSET.
            for (Source source : values()) {
                if (source.name().equalsIgnoreCase(type)) {
                    return source;
                }
            }
            return ASSET;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", Source.ASSET);

    public String url;
    public String title;
    public String artist = "";
    public String album = "";
    public String year = "";
    public String description;
    public Source source;

    public AudioItem(String url, String title, String description, Source source) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.source = source;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return source == Source.ASSET;
    }

    public boolean isRemote() {
        // Live streams and playlists count as remote too.
        return source == Source.REMOTE || source == Source.LIVE || source == Source.PLAYLIST;
    }

    public boolean hasStreamUrl() {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public boolean isSameTrack(AudioItem other) {
        // A null url never matches, so two items without urls are not the same track here.
        return other != null && source == other.source && url != null && url.equals(other.url);
    }

    public static boolean areSameTrack(AudioItem first, AudioItem second) {
        // Identity comes first, so two nulls or the same object count as the same track.
        return first == second || (first != null && first.isSameTrack(second));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(title);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(description);
        // Stored by name, so source must be non-null; createFromParcel reads it back with valueOf.
        out.writeString(source.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            String url = in.readString();
            String title = in.readString();
            String artist = in.readString();
            String album = in.readString();
            String year = in.readString();
            // Arguments run left to right, so description is read before the source name, matching
            // the write order; reordering them would swap the two strings.
            AudioItem item = new AudioItem(url, title, in.readString(), Source.valueOf(in.readString()));
            item.artist = artist;
            item.album = album;
            item.year = year;
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
