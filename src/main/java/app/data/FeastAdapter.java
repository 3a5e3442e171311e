package app.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnoro.eortologio.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists movable feasts with their description; filter keeps the names that contain the given
 * lower-case text.
 */
public class FeastAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Feast> items;
    private final ArrayList<Feast> allItems;

    public FeastAdapter(Context context, ArrayList<Feast> items) {
        this.context = context;
        this.items = items;
        this.allItems = new ArrayList<>(items);
    }

    public void filter(String text) {
        items.clear();
        for (Feast item : allItems) {
            if (item.getName().toLowerCase(Locale.getDefault()).contains(text)) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.feast_item, parent, false);
        }
        Feast item = items.get(position);
        ((TextView) convertView.findViewById(R.id.feast_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.feast_description)).setText(item.getDescription());
        return convertView;
    }
}
