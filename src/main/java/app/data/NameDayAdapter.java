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

import app.calendar.CalendarUtils;

/**
 * Lists names with their date; filter keeps the names that contain the given lower-case text.
 */
public class NameDayAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<NameDayItem> items;
    private final ArrayList<NameDayItem> allItems;

    public NameDayAdapter(Context context, ArrayList<NameDayItem> items) {
        this.context = context;
        this.items = items;
        this.allItems = new ArrayList<>(items);
    }

    public void filter(String text) {
        items.clear();
        for (NameDayItem item : allItems) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.nameday_item, parent, false);
        }
        NameDayItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.nameday_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.nameday_date)).setText(item.getDay() + " " + CalendarUtils.getMonthShortName(item.getMonth(), context));
        return convertView;
    }
}
