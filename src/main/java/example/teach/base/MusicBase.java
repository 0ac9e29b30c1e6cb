/*
 * Mutable holder for one local track, filled through setters and read by MusicSAdapter for its
 * row.
 */
package example.teach.base;

import android.graphics.Bitmap;

/**
 * 一首本地音乐
 */
public class MusicBase {
    private String position;
    private String song;
    private String singer;
    private String path;
    /**
     * Kept as display text, so any formatting of the length happens before it is set.
     */
    private String duration;
    private long size;
    /**
     * Cover bitmap; null is allowed and makes MusicSAdapter show the logo instead.
     */
    private Bitmap specit;

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Bitmap getSpecit() {
        return specit;
    }

    public void setSpecit(Bitmap specit) {
        this.specit = specit;
    }
}
