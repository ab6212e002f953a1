/*
 * An immutable pair of the name shown and the path played; the ringtone adapter displays and
 * filters rows by the name only.
 */
package models;

/**
 * One ringtone or audio file of the ringtone lists: the name shown and the path played.
 */
public class AudioItem {
    private final String name;
    private final String path;

    public AudioItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
