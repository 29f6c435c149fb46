/*
 * Carries one player report through broadcasts as a Parcelable. writeToParcel and the private
 * Parcel constructor must handle the fields in the same order, and CREATOR is what rebuilds an
 * instance from a parcel.
 */
package music;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One player's report: its package, the track, whether it plays (null when not told) and its
 * audio session.
 */
public class MusicInfo implements Parcelable {
    public final String packageName;
    public final String songName;
    public final String artist;
    public final String album;
    /**
     * Boxed so that null can mean the player did not say. writeValue and readValue keep that null
     * through a parcel, which a plain boolean could not.
     */
    public final Boolean isPlaying;
    public final int sessionId;

    public MusicInfo(String packageName, String songName, String artist, String album, Boolean isPlaying, int sessionId) {
        this.packageName = packageName;
        this.songName = songName;
        this.artist = artist;
        this.album = album;
        this.isPlaying = isPlaying;
        this.sessionId = sessionId;
    }

    /**
     * Reads the four strings, then the boxed flag, then the session id, exactly as writeToParcel
     * writes them. Changing the order on one side only mixes up the fields.
     */
    private MusicInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(),
                (Boolean) in.readValue(Boolean.class.getClassLoader()), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(songName);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeValue(isPlaying);
        dest.writeInt(sessionId);
    }

    @Override
    public int describeContents() {
        // None of the fields holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Used by getParcelableExtra, for example, to rebuild a MusicInfo from the "music" extra.
     */
    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
