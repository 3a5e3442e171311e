/*
 * Shows Feast objects in a ListView, one feast_item row per feast with its name and description;
 * the name also feeds NameListAdapter's filter.
 */
package app.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoro.eortologio.R;

import java.util.ArrayList;

/**
 * Lists movable feasts with their description; filter keeps the names that contain the given
 * lower-case text.
 */
public class FeastAdapter extends NameListAdapter<Feast> {

    public FeastAdapter(Context context, ArrayList<Feast> items) {
        super(context, items);
    }

    /**
     * The text that filter() matches against.
     */
    @Override
    String nameOf(Feast item) {
        return item.getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its two texts are rewritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.feast_item, parent, false);
        }
        Feast item = items.get(position);
        ((TextView) convertView.findViewById(R.id.feast_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.feast_description)).setText(item.getDescription());
        return convertView;
    }
}
