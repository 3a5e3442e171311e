/*
 * Binds a list of CalendarDay objects to pagkosmiescard rows in a RecyclerView. onCreateViewHolder
 * inflates the card, CalendarViewHolder caches its four text views, and onBindViewHolder copies
 * the day's texts into them. The list passed to the constructor is kept by reference, so changes
 * show once the caller notifies the adapter. When a bound day equals the current date, its row
 * background fades from yellowish to transparent.
 */
package adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.eortologio.R;
import com.alnoro.eortologio.ui.pagkosmies.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One row per day that has international days: day number, weekday and month on the left, the
 * day's bullet lines on the right. Today's row flashes like in DayAdapter.
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder> {
    /**
     * Captured once, when the adapter is built, so a list left open past midnight still highlights
     * the earlier day.
     */
    Calendar today = Calendar.getInstance();
    private final ArrayList<CalendarDay> days;

    public CalendarAdapter(ArrayList<CalendarDay> days) {
        this.days = days;
    }

    @Override
    public void onBindViewHolder(CalendarViewHolder holder, int position) {
        CalendarDay day = days.get(position);
        holder.dayNumber.setText(day.getDayNumber());
        holder.weekdayName.setText(day.getWeekdayName());
        holder.monthName.setText(day.getMonthName());
        holder.label.setText(day.getLabel());

        // Rows are recycled, so the background is cleared on every bind; otherwise a view that
        // last showed today could keep its tint on another day.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.transparent));
        // Today is matched on year, month and the day number parsed from its text, so "7" gives 7.
        // getMonth is compared with Calendar.MONTH, so it must be zero-based.
        if (day.getYear() == today.get(Calendar.YEAR) && day.getMonth() == today.get(Calendar.MONTH)
                && Integer.parseInt(day.getDayNumber()) == today.get(Calendar.DAY_OF_MONTH)) {
            int startColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.yellowish);
            int endColor = ContextCompat.getColor(holder.itemView.getContext(), android.R.color.transparent);
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            // A repeat count of 3 plays the fade four times at 1.5 s each, so the flash lasts
            // about 6 s.
            colorAnimation.setRepeatCount(3);
            colorAnimation.setDuration(1500); // milliseconds
            // Each animation frame writes the interpolated ARGB color onto the row.
            colorAnimation.addUpdateListener(animator -> holder.itemView.setBackgroundColor((int) animator.getAnimatedValue()));
            colorAnimation.start();
        }
    }

    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pagkosmiescard, parent, false);

        return new CalendarViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public static class CalendarViewHolder extends RecyclerView.ViewHolder {

        TextView dayNumber;
        TextView weekdayName;
        TextView monthName;
        TextView label;

        public CalendarViewHolder(View itemView) {
            super(itemView);
            dayNumber = itemView.findViewById(R.id.txt_day_number);
            weekdayName = itemView.findViewById(R.id.txt_weekday);
            monthName = itemView.findViewById(R.id.txt_month);
            label = itemView.findViewById(R.id.txt_label);
        }
    }
}
