/*
 * Shows NameDayItem objects in a ListView, one nameday_item row per name with its date; the name
 * is what NameListAdapter's filter matches against.
 */
package app.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoro.eortologio.R;

import java.util.ArrayList;

import app.calendar.CalendarUtils;

/**
 * Lists names with their date; filter keeps the names that contain the given lower-case text.
 */
public class NameDayAdapter extends NameListAdapter<NameDayItem> {

    public NameDayAdapter(Context context, ArrayList<NameDayItem> items) {
        super(context, items);
    }

    @Override
    String nameOf(NameDayItem item) {
        return item.getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; otherwise the old row's texts are
        // overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nameday_item, parent, false);
        }
        // The date reads as the day, a space and CalendarUtils' short name for the zero-based
        // month. For example, day 7 with month 0 shows 7 with the short name of the first month.
        NameDayItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.nameday_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.nameday_date)).setText(item.getDay() + " " + CalendarUtils.getMonthShortName(item.getMonth(), context));
        return convertView;
    }
}
