/*
 * Plain holder for one MediaStore audio row, filled through setters; the types list starts empty
 * and grows with addType.
 */
package utils;

import java.util.ArrayList;

/**
 * One audio file from MediaStore: its path, display name, size in bytes, duration in ms and the
 * types it is flagged with ("music", "ringtone", "notification", "alarm").
 */
public class AudioItem {

    private String path;
    private String displayName;
    private long size;
    private long duration;
    private final ArrayList<String> types = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show in this item.
     */
    public ArrayList<String> getTypes() {
        return types;
    }

    public void addType(String type) {
        // Duplicates are kept; AudioListAdapter only tests membership with contains.
        types.add(type);
    }
}
