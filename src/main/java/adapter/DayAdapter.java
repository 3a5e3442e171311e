/*
 * Binds a list of DayEntry rows into RecyclerView cards inflated from argiescard, with one
 * DayViewHolder caching each card's views. Each bind applies the entry's texts, connector lines
 * and circle colour. The "triimera" preference then decides whether the side panel shows and how
 * the dates column and card share the row. A row whose year, month and day equal the stored date
 * of today flashes from yellowish to transparent. The running animator is kept on the holder, so a
 * later bind of the same holder can stop it.
 */
package adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.alnoro.eortologio.R;
import com.alnoro.eortologio.ui.argies.DayEntry;

import java.util.ArrayList;
import java.util.Calendar;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {
    /**
     * Read once when the adapter is built, so every highlight check compares against this date
     * rather than the time of each bind.
     */
    Calendar today = Calendar.getInstance();
    /**
     * The caller's list is stored as given, not copied; getItemCount and every bind read it
     * directly.
     */
    private final ArrayList<DayEntry> days;


    public DayAdapter(ArrayList<DayEntry> days) {
        this.days = days;
    }

    /**
     * ArgbEvaluator produces boxed Integer colours, so the animated value is unboxed to an int
     * before it paints the whole row.
     */
    private static void setBackgroundFromAnimation(DayViewHolder holder, ValueAnimator valueAnimator) {
        int animatedValue = (int) valueAnimator.getAnimatedValue();
        holder.itemView.setBackgroundColor(animatedValue);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        holder.thirdText.setText(days.get(position).getThirdText());
        holder.firstText.setText(days.get(position).getFirstText());
        holder.secondText.setText(days.get(position).getSecondText());
        holder.monthText.setText(days.get(position).getMonthText());

        // INVISIBLE rather than GONE keeps the line's space, so the row's layout does not shift
        // when a connector is absent.
        if (days.get(position).hasUpperLine()) {
            holder.upperLine.setVisibility(View.VISIBLE);
        } else {
            holder.upperLine.setVisibility(View.INVISIBLE);
        }
        if (days.get(position).hasLowerLine()) {
            holder.lowerLine.setVisibility(View.VISIBLE);
        } else {
            holder.lowerLine.setVisibility(View.INVISIBLE);
        }
        holder.upperLine.setBackgroundColor(days.get(position).getUpperLineColor());
        holder.lowerLine.setBackgroundColor(days.get(position).getLowerLineColor());
        DrawableCompat.setTint(holder.circle.getBackground(), days.get(position).getCircleColor());

        if (days.get(position).hasPrimaryCircle()) {
            holder.primaryCircle.setVisibility(View.VISIBLE);
        } else {
            holder.primaryCircle.setVisibility(View.INVISIBLE);
        }

        if (days.get(position).hasMetaCircle()) {
            holder.metaCircle.setVisibility(View.VISIBLE);
        } else {
            holder.metaCircle.setVisibility(View.INVISIBLE);
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(holder.triimeraLayout.getContext());
        // Defaults to true when the preference has never been saved, so the side panel shows
        // unless it has been turned off.
        boolean triimera = sharedPref.getBoolean("triimera", true);

        int triimera_visible = holder.datesLayout.getContext().getResources().getDimensionPixelSize(R.dimen.triimera_visible);
        int triimera_hidden = holder.datesLayout.getContext().getResources().getDimensionPixelSize(R.dimen.triimera_hidden);

        if (triimera) {

            holder.triimeraLayout.setVisibility(View.VISIBLE);
            // The width is changed in place on the existing params, which does not relayout by
            // itself; the requestLayout call below makes it take effect. The cast assumes the
            // dates layout sits in a LinearLayout.
            holder.datesLayout.getLayoutParams().width = triimera_visible;
            ((LinearLayout.LayoutParams) holder.datesLayout.getLayoutParams()).rightMargin = 0;
            holder.datesLayout.requestLayout();
            // Width 0 with weight 3 gives the card a weighted share of the row's width; the hidden
            // branch uses weight 4, so the card widens when the panel is gone.
            TableRow.LayoutParams tableRowParams =
                    new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 3);
            holder.dayCard.setLayoutParams(tableRowParams);
            holder.primaryCircle.setText(days.get(position).getCircleText());
            holder.metaCircle.setText(days.get(position).getCircleText());

        } else {

            // GONE frees the panel's space, unlike the INVISIBLE used for the lines, and the dates
            // column narrows and gains a right margin instead.
            holder.triimeraLayout.setVisibility(View.GONE);
            holder.datesLayout.getLayoutParams().width = triimera_hidden;
            ((LinearLayout.LayoutParams) holder.datesLayout.getLayoutParams()).rightMargin = holder.datesLayout.getContext().getResources().getDimensionPixelSize(R.dimen.triimera_margin_giorti);
            holder.datesLayout.requestLayout();
            TableRow.LayoutParams tableRowParams =
                    new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 4);
            holder.dayCard.setLayoutParams(tableRowParams);
        }

        // setLayoutParams above replaced the card's params with fresh ones that have no margins,
        // so the margins must be set afterwards. The cast holds because TableRow.LayoutParams
        // extends LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.dayCard.getLayoutParams();
        params.topMargin = holder.datesLayout.getContext().getResources().getDimensionPixelSize(R.dimen.triimera_margin_giorti);
        params.bottomMargin = holder.datesLayout.getContext().getResources().getDimensionPixelSize(R.dimen.triimera_margin_giorti);
        holder.dayCard.requestLayout();


        final int startColor;
        final int endColor;

        // Any exception in the highlight is swallowed, so the texts and layout already bound above
        // stay in place.
        try {
            // The background is cleared first, and a flash still running from an earlier bind is
            // stopped, so a recycled holder that was highlighted does not keep its colour at other
            // positions.
            if (holder.colorAnimation != null) {
                holder.colorAnimation.cancel();
            }
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.transparent));
            // Only an exact match of year, month and day flashes; other entries keep the
            // transparent background set above.
            if (days.get(position).getYear() == today.get(Calendar.YEAR)) {
                if ((days.get(position).getMonth() == today.get(Calendar.MONTH))) {
                    if (days.get(position).getDay() == today.get(Calendar.DAY_OF_MONTH)) {
                        startColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.yellowish);
                        endColor = ContextCompat.getColor(holder.itemView.getContext(), android.R.color.transparent);
                        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
                        // Three repeats give four runs of 1500 ms, about six seconds, each
                        // restarting at yellowish and fading to transparent.
                        colorAnimation.setRepeatCount(3);
                        colorAnimation.setDuration(1500); // milliseconds
                        colorAnimation.addUpdateListener(animator -> setBackgroundFromAnimation(holder, animator));
                        // Stored on the holder so the next bind of this view can cancel it before
                        // the row is reused.
                        holder.colorAnimation = colorAnimation;
                        colorAnimation.start();

                    } else {
                        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.transparent));
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.argiescard, parent, false);

        return new DayViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Looks up each card's child views once per inflated card, so every bind reuses them;
     * colorAnimation stays null until the holder is bound to today's entry.
     */
    public static class DayViewHolder extends RecyclerView.ViewHolder {

        TextView firstText;
        TextView secondText;
        TextView thirdText;
        TextView monthText;
        LinearLayout upperLine;
        LinearLayout lowerLine;
        TextView circle;
        TextView primaryCircle;
        TextView metaCircle;
        RelativeLayout triimeraLayout;
        LinearLayout datesLayout;
        MaterialCardView dayCard;
        ValueAnimator colorAnimation;


        public DayViewHolder(View itemView) {
            super(itemView);
            firstText = itemView.findViewById(R.id.textView1);
            secondText = itemView.findViewById(R.id.textView2);
            thirdText = itemView.findViewById(R.id.textView3);
            monthText = itemView.findViewById(R.id.txt_month);
            upperLine = itemView.findViewById(R.id.upLine);
            lowerLine = itemView.findViewById(R.id.downLine);
            circle = itemView.findViewById(R.id.circle);
            primaryCircle = itemView.findViewById(R.id.circle_prin);
            metaCircle = itemView.findViewById(R.id.circle_meta);
            triimeraLayout = itemView.findViewById(R.id.triimera);
            datesLayout = itemView.findViewById(R.id.dates);
            dayCard = itemView.findViewById(R.id.giorti);
        }
    }
}
