/*
 * Shows a filterable list of contact entries with their name-day dates, and a single placeholder
 * row when the list is empty. Typing in the filter runs performFiltering over the full list and
 * publishResults swaps in the matches, so every position-based lookup reads the current filtered
 * list. Tapping a card opens a bottom dialog whose edit, photo and contact actions lead to further
 * dialogs, and the edit action starts NameDayTask in the background to fill in the dates. The
 * context and preferences are only set in onCreateViewHolder for a real card, so binding and
 * clicks depend on that call having run first.
 */
package com.alnoro.eortologio.ui.eortologio;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import app.calendar.CircleCropTransformation;
import app.calendar.CalendarUtils;
import app.calendar.ContactDialogs;
import app.calendar.GreeklishConverter;

public class EortologioSearchAdapter extends RecyclerView.Adapter<EortologioSearchAdapter.SearchHolder> implements Filterable {
    /**
     * Callback for putting a contact's image into a view; the constructor stores it in the static
     * imageLoader field.
     */
    public interface ImageLoader {
        void loadImage(ImageView target, String contactId);
    }

    /**
     * Source of a Context, supplied through setContextProvider.
     */
    public interface ContextProvider {
        Context getContext();
    }

    /**
     * The rows currently shown; publishResults replaces it with each filter result, and every
     * holder method indexes into it by position.
     */
    private ArrayList<ContactEntry> displayItems;
    /**
     * The unfiltered list that each filter run searches, so matches come from all entries and not
     * just the ones already shown.
     */
    private ArrayList<ContactEntry> allItems;
    public static ImageLoader imageLoader;
    public static ContextProvider contextProvider;
    /**
     * Static, so it is shared by all holders and adapter instances; onClick reads isShowing() on
     * it to avoid opening a second sheet.
     */
    static Dialog dialog;
    /**
     * Holds the per-contact photo settings read in onBindViewHolder and passed to the photo
     * dialog.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    TextView nameView;
    /**
     * Set by showNameDayDialog and written by NameDayTask.onPostExecute, so the task fills
     * whichever view was assigned last.
     */
    TextView dateView;
    Context context;
    /**
     * Captured once when the adapter is built, so the today highlight compares entries against
     * that date.
     */
    Calendar today = Calendar.getInstance();

    /**
     * The adapter constructor, passing the items
     */
    public EortologioSearchAdapter(ArrayList<ContactEntry> items, ImageLoader imgLoader) {
        this.displayItems = items;
        dialog = null;
        EortologioSearchAdapter.imageLoader = imgLoader;
        // Starts as the same list object as displayItems; the filter later assigns new lists only
        // to displayItems.
        allItems = items;
    }

    /**
     * The view holder for the RecyclerView items
     */
    public class SearchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        TextView dateText;
        TextView infoText;
        TextView monthText;
        TextView yearText;
        TextView pinIcon;
        ImageView photoView;
        LinearLayout editButton;
        LinearLayout photoButton;
        /**
         * Kept per holder so a later bind can cancel a flash that is still running.
         */
        ValueAnimator colorAnimation;

        public SearchHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.textView1);
            dateText = v.findViewById(R.id.textView2);
            infoText = v.findViewById(R.id.textView3);
            LinearLayout background = v.findViewById(R.id.background);
            photoView = v.findViewById(R.id.photo);
            TextView link = v.findViewById(R.id.submoreeort);
            monthText = v.findViewById(R.id.txtmonth);
            yearText = v.findViewById(R.id.txtyear);
            pinIcon = v.findViewById(R.id.pin);
            // The placeholder row gets this listener too, but onClick does nothing while the list
            // is empty.
            v.setOnClickListener(this);
        }

        /**
         *
         * This method is responsible to open a bottom sheet dialog
         *
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onClick(View v) {
            if (displayItems.size() > 0) {
                View bottomDialog = View.inflate(context, R.layout.epafes_imer_bottom, null);
                // A new bottom dialog is built for every tap unless one is already showing, in
                // which case the tap is ignored.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = EortologioUtils.createBottomDialog(context, bottomDialog, itemView, displayItems.get(getAdapterPosition()).getId(), displayItems.get(getAdapterPosition()).getName(), null, displayItems, displayItems.get(getAdapterPosition()).getYear(), displayItems.get(getAdapterPosition()).getMonth(), displayItems.get(getAdapterPosition()).getDayText());
                } else {
                    return;
                }
                // Throws NullPointerException if createBottomDialog returned null, before any view
                // lookup on it.
                Objects.requireNonNull(dialog);

                nameView = dialog.findViewById(R.id.txtname);
                editButton = dialog.findViewById(R.id.edit);
                photoButton = dialog.findViewById(R.id.photo);
                nameView.setText(displayItems.get(getAdapterPosition()).getName());
                // Dismissing the sheet re-enables the tapped card.
                dialog.setOnDismissListener(dialog1 -> restoreView(dialog1));
                editButton.setOnClickListener(v1 -> showNameDayDialog(v1));
                photoButton.setOnClickListener(v1 -> showPhotoDialog(v1));
                // Looked up in the inflated layout rather than through the dialog, since that
                // layout was handed to createBottomDialog.
                LinearLayout contact = bottomDialog.findViewById(R.id.llcontact);
                contact.setOnClickListener(v1 -> openContact(v1));
                dialog.show();
            }
        }

        /**
         * This method re - enables the view holder that had been disabled after opening the dialog
         */
        private void restoreView(DialogInterface dialog) {
            itemView.setEnabled(true);
        }

        /**
         * This method dismisses the bottom sheet dialog and displays the name day dialog
         */
        private void showNameDayDialog(View v) {
            View layout = View.inflate(v.getContext(), R.layout.dialog_epafes, null);
            dateView = layout.findViewById(R.id.default_dates);
            // dateView is assigned on the line above before the task starts, because onPostExecute
            // writes the found dates into it.
            new NameDayTask(EortologioSearchAdapter.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getLayoutPosition());
            EortologioUtils.setupNameDayView(layout, context, dateView, displayItems.get(getLayoutPosition()).getId(), displayItems.get(getLayoutPosition()).getName(), false);
            dialog.dismiss();
        }

        /**
         * This method saves the selected profile photo in the shared preferences
         */
        private void savePhotoChoice(DialogInterface dialog, int which) {
            // Saves only when the static Epafes.photoChanged flag is set; clearing it afterwards
            // stops a later OK from saving again, and the refresh rebinds rows so the new photo
            // setting is read.
            if (Epafes.photoChanged) {
                EortologioUtils.savePhoto(displayItems.get(getLayoutPosition()).getId(), Epafes.selectedPhotoUri, prefsEditor);
                Epafes.photoChanged = false;
                notifyDataSetChanged();
            }
        }

        /**
         * This method refreshes the list and dismisses the photo dialog
         */
        private void cancelEdit(DialogInterface dialog, int which) {
            // Rebinds all rows so any photo preview change shows in the list, then closes the
            // photo dialog.
            notifyDataSetChanged();
            dialog.dismiss();
        }

        /**
         * This method displays the photo dialog
         */
        private void showPhotoDialog(View v) {
            androidx.appcompat.app.AlertDialog.Builder pb = new androidx.appcompat.app.AlertDialog.Builder(v.getContext());
            View setPhoto = EortologioUtils.createPhotoView(context, displayItems.get(getLayoutPosition()).getId(), displayItems.get(getLayoutPosition()).getPhotoUrl(), prefs, false);
            pb.setTitle(displayItems.get(getAdapterPosition()).getName()).setView(setPhoto).setCancelable(true).setPositiveButton(android.R.string.ok, (dialog, which) -> savePhotoChoice(dialog, which)).setNegativeButton(android.R.string.cancel, (dialog, which) -> cancelEdit(dialog, which)).show();
            dialog.dismiss();
        }

        /**
         * This method handles the contact option of the selected entry
         */
        private void openContact(View v) {
            // Hands over the shared bottom dialog, the shown list and this row's position.
            ContactDialogs.viewContactEntry(context, dialog, displayItems, getLayoutPosition());
        }
    }
    /**
     * This method binds the item to the view holder
     */
    @Override
    public void onBindViewHolder(final SearchHolder holder, final int position) {
        if (displayItems.size() > 0) {
            // Rows of category "xoris" show the no-entry text with blank date and month and no
            // year.
            if (displayItems.get(position).getCategory().equals("xoris")) {
                holder.dateText.setText("");
                holder.nameText.setText(context.getResources().getString(R.string.no_entry));
                holder.monthText.setText("");
                holder.yearText.setVisibility(View.GONE);
            } else {
                holder.dateText.setText(displayItems.get(position).getCategory());
                holder.nameText.setText(displayItems.get(position).getDayText());
                holder.monthText.setText(CalendarUtils.getMonthShortName(displayItems.get(position).getMonth(),context));
                holder.yearText.setVisibility(View.VISIBLE);
                holder.yearText.setText(String.valueOf(displayItems.get(position).getYear()));
            }
            if (displayItems.get(position).isPinned()) {
                holder.pinIcon.setVisibility(View.VISIBLE);
                holder.pinIcon.setText("📎");
            } else {
                holder.pinIcon.setVisibility(View.GONE);
            }
            holder.infoText.setText(String.valueOf(displayItems.get(position).getName()));
            // Preference keys are built from the contact id; for id 42 they are "photo_mode_42"
            // and "photo_uri_42".
            String photo_mode = "photo_mode_" + displayItems.get(position).getId();
            String photo_uri = "photo_uri_" + displayItems.get(position).getId();
            // Mode 2, the default when the key is absent, loads the entry's own photo URL; mode 1
            // loads the saved URI; mode 3 loads nothing, leaving the avatar placeholder; any other
            // value loads no image.
            int photomode = prefs.getInt(photo_mode, 2);
            if (photomode == 2) {
                Picasso.get()
                        .load(displayItems.get(position).getPhotoUrl())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.avatar)
                        .transform(new CircleCropTransformation())
                        .into(holder.photoView);

            } else if (photomode == 1) {
                String uri = prefs.getString(photo_uri, "");
                // An absent URI key gives the empty string, which is still parsed and passed to
                // Picasso.
                Uri imageUri = Uri.parse(uri);
                Picasso.get()
                        .load(imageUri)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.avatar)
                        .transform(new CircleCropTransformation())
                        .into(holder.photoView);
            }  else if (photomode == 3) {
                Picasso.get()
                        .load((Uri) null)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.avatar)
                        .transform(new CircleCropTransformation())
                        .into(holder.photoView);
            }
            TypedValue typedValue = new TypedValue();
            int id = typedValue.resourceId;
            if (id != 0) {
                holder.photoView.setBackgroundResource(id);
            }

            // A flash still running from an earlier bind of this holder is stopped first.
            if (holder.colorAnimation != null) {
                holder.colorAnimation.cancel();
            }
            // Calendar.MONTH counts from 0, so an entry matches today only when getMonth() holds
            // that zero-based value; getDayText() must parse as an integer or this throws
            // NumberFormatException.
            int day = today.get(Calendar.DAY_OF_MONTH);
            int month = today.get(Calendar.MONTH);
            if ((displayItems.get(position).getMonth() == month) && Integer.parseInt(displayItems.get(position).getDayText()) == day) {
                int colorFrom = ContextCompat.getColor(holder.itemView.getContext(),R.color.yellowish);
                int colorTo = ContextCompat.getColor(holder.itemView.getContext(),android.R.color.transparent);
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                // Three repeats means four runs of 1500 ms, a flash of about 6000 ms from
                // yellowish to transparent.
                colorAnimation.setRepeatCount(3);
                colorAnimation.setDuration(1500); // milliseconds
                colorAnimation.addUpdateListener(animator -> applyAnimatedColor(holder, animator));
                holder.colorAnimation = colorAnimation;
                colorAnimation.start();
            } else {
                // Clears any highlight colour left on a recycled holder by an earlier bind.
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(android.R.color.transparent));
            }
        }
    }

    /**
     * This helper method updates the background to the selected entry for some seconds
     */
    private static void applyAnimatedColor(SearchHolder holder, ValueAnimator animator) {
        // ArgbEvaluator produces a packed ARGB int, so the animated value casts straight to a
        // colour.
        int animatedValue = (int) animator.getAnimatedValue();
        holder.itemView.setBackgroundColor(animatedValue);
    }

    /**
     * This method returns the number of the list items
     */
    @Override
    public int getItemCount() {
        // Returns 1 for an empty list, for example a filter with no matches, so the placeholder
        // row is shown.
        return (displayItems.size() > 0) ? displayItems.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (displayItems.size() == 0) {
            // View type 10 marks the placeholder, which onCreateViewHolder inflates from the empty
            // layout.
            return 10;
        }
        return super.getItemViewType(position);
    }

    /**
     * This method inflates the card view object after it is created
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The placeholder path returns before context and prefs are set.
        if (viewType == 10) {
            View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.genethlia_empty_view, parent, false);
            return new SearchHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.eortesepafoncard, parent, false);
        // These are stored here because onBindViewHolder and the holder's dialogs read context and
        // prefs later.
        context = parent.getContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        return new SearchHolder(v);
    }

    /**
     * This method sets the provider of the context
     */
    public void setContextProvider(ContextProvider provider) {
        this. contextProvider = provider;
    }

    /**
     * This method returns a filter that matches the entries against what the user typed in the filter edit text
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            /**
             * This method executes a filter on the dataset
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                ArrayList<ContactEntry> filteredResults = new ArrayList<ContactEntry>();
                // Falls back to the shown list if no full list is held, so filtering still has a
                // source.
                if (allItems == null) {
                    allItems = displayItems;
                }
                // A null query returns an empty result, which the adapter shows as the placeholder
                // row.
                if (constraint != null) {
                    if (allItems != null && allItems.size() > 0) {
                        for (final ContactEntry g : allItems) {
                            if (g.getCategory().equals("xoris")) {
                                try {
                                    // Entries of category "xoris" match only while the
                                    // "filter_without" preference is true, its default; any
                                    // exception in this block drops that entry instead of failing
                                    // the filter.
                                    if (MainActivity.prefs.getBoolean("filter_without", true)) {
                                        // Both the name and the query go through toGreekBasic, so
                                        // matching is a plain substring test on the converted
                                        // text.
                                        if (GreeklishConverter.toGreekBasic(g.getName()).contains(GreeklishConverter.toGreekBasic(constraint.toString()))) {
                                            filteredResults.add(g);
                                        }
                                    }
                                } catch (Exception e) {}
                            } else {
                                if (GreeklishConverter.toGreekBasic(g.getName()).contains(GreeklishConverter.toGreekBasic(constraint.toString()))) {
                                    filteredResults.add(g);
                                }
                            }
                        }
                    }
                }
                oReturn.values = filteredResults;
                return oReturn;
            }

            /**
             * This method is triggered when the completion of the filter operation is reported
             */
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults filteredResults) {
                // Only the shown list is replaced; allItems keeps the full list for the next
                // query.
                displayItems = (ArrayList<ContactEntry>) filteredResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up an entry's name days off the main thread and shows them in the edit dialog; it
     * holds the adapter weakly so the running task does not keep it in memory.
     */
    public static class NameDayTask extends AsyncTask<Integer, String, String> {
        private final WeakReference<EortologioSearchAdapter> adapterReference;
        int position = -1;

        public NameDayTask(EortologioSearchAdapter adapter) {
            adapterReference = new WeakReference<>(adapter);
        }

        @Override
        protected String doInBackground(Integer... ints) {
            EortologioSearchAdapter currentAdapter = adapterReference.get();

            // The first argument is the row's layout position, read against the shown list at the
            // time the task runs.
            position = ints[0];
            // The search uses the entry's id, name and the adapter's context.
            StringBuilder contents = EortologioUtils.findNameDays(currentAdapter.displayItems.get(position).getId(), currentAdapter.displayItems.get(position).getName(), currentAdapter.context);
            return contents.toString();
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Things to be done when execution of long running operation gets
            // completed.
            EortologioSearchAdapter currentAdapter = adapterReference.get();
            String dates = result;
            // An empty result is replaced by the no-nameday message so the view never shows a
            // blank.
            if (dates.equals("")){
                dates = currentAdapter.context.getResources().getString(R.string.no_nameday);
            }
            currentAdapter.dateView.setText(dates);
        }

        @Override
        protected void onPreExecute() {
        }

    }
}
