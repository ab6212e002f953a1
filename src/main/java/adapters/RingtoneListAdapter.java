/*
 * Adapts a caller-owned list of AudioItem rows to a list view. A snapshot taken at construction
 * lets filter rebuild the visible list, and getView highlights whichever row matches the static
 * selectedPosition. Because the list is edited in place, any code holding the same list reference
 * sees the filtered rows.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsalix.app.photocallerscreen.R;

import java.util.ArrayList;
import java.util.List;

import models.AudioItem;

/**
 * One row per item, showing its name; the row at selectedPosition is highlighted. filter refills
 * the list it was given in place, so the fragments' position lookups follow the rows shown.
 */
public class RingtoneListAdapter extends BaseAdapter {
    /** The tapped row, -1 for none; static and shared by both ringtone lists. */
    public static int selectedPosition = -1;

    private final LayoutInflater inflater;
    private final ArrayList<AudioItem> items;
    private final List<AudioItem> allItems;

    public RingtoneListAdapter(Context context, ArrayList<AudioItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // This snapshot is fixed at construction, so items added to the caller's list afterwards
        // disappear at the next filter call.
        this.allItems = new ArrayList<>(items);
    }

    /** Keeps the rows whose lowercased name contains the query; an empty query keeps all. */
    public void filter(String query) {
        items.clear();
        for (AudioItem item : allItems) {
            // An empty query matches every name, because every string contains "", so all snapshot
            // rows come back.
            if (item.getName().toLowerCase().contains(query)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position in the filtered list, so the same item gets a different id
        // after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; the inflated layout's root must be a
        // TextView or the cast throws.
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.harry_fullscreen_id_list_item, parent, false));
        row.setText(items.get(position).getName());
        // The highlight compares positions in the filtered list, so after filtering it stays on
        // the same position, not on the same item.
        row.setBackgroundColor(position == selectedPosition ? 0xFFFFCC80 : Color.TRANSPARENT);
        return row;
    }
}
