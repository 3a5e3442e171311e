/*
 * Base ListView adapter that shows items and narrows them by text; subclasses give each item's
 * name through nameOf and draw rows in getView.
 */
package app.data;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A ListView adapter over named items; filter keeps the items whose name contains the given
 * lower-case text.
 */
abstract class NameListAdapter<T> extends BaseAdapter {
    final Context context;
    /**
     * The caller's own list; filter() clears and refills it, so the caller sees the filtered
     * contents too.
     */
    final ArrayList<T> items;
    /**
     * Copied once at construction. Each filter starts from this full copy, so a narrowed list can
     * widen again.
     */
    private final ArrayList<T> allItems;

    NameListAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
        this.allItems = new ArrayList<>(items);
    }

    abstract String nameOf(T item);

    public void filter(String text) {
        items.clear();
        for (T item : allItems) {
            // An empty text keeps every item, since every string contains it.
            if (nameOf(item).toLowerCase(Locale.getDefault()).contains(text)) {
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
        return position;
    }
}
