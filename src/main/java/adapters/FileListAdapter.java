/*
 * Adds nothing to its parent: the constructor only forwards the context and list, so filter edits
 * the caller's list here too.
 */
package adapters;

import android.content.Context;

import java.util.ArrayList;

import models.AudioItem;

/**
 * The audio-file list's adapter: the same rows, filter and shared selectedPosition as the ringtone
 * list's.
 */
public class FileListAdapter extends RingtoneListAdapter {
    public FileListAdapter(Context context, ArrayList<AudioItem> items) {
        super(context, items);
    }
}
