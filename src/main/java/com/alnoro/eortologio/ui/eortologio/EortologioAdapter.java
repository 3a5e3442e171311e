/*
 * Shows contact name-day entries as cards, each with a name, a round photo chosen by a stored
 * per-contact preference, and a marker when the entry has more. Tapping a card opens a bottom
 * sheet whose buttons open the name-day dialog, the photo picker or the contact record; the
 * name-day and photo actions dismiss the sheet held in the static dialog field. The entry list and
 * the dialog are static, so the newest adapter's data is what every holder and the background
 * NameDayTask read. onCreateViewHolder sets the context and preferences that binding and the
 * holder actions use, so holders must exist before anything else runs.
 */
package com.alnoro.eortologio.ui.eortologio;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alnoro.eortologio.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import app.calendar.ContactDialogs;
import app.calendar.CircleCropTransformation;

import app.data.ContactEvent;

public class EortologioAdapter extends RecyclerView.Adapter<EortologioAdapter.ItemHolder> {

    public interface PhotoClickListener {
        void onPhotoSelected(ImageView photoView, String contactId);
    }
    public interface ContextProvider {
        Context getContext();
    }

    /**
     * Static, so the listener from the most recently constructed adapter is the one all code sees.
     */
    public static PhotoClickListener photoListener;
    public static ContextProvider contextProvider;
    /**
     * The open bottom sheet, shared across instances; the constructor resets it so a new adapter
     * starts with no sheet.
     */
    static Dialog dialog;
    Context context;
    TextView titleView;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Text view of the latest name-day dialog; NameDayTask writes its result here, into whichever
     * dialog was opened last.
     */
    TextView nameDayView;
    /**
     * Static and read directly by NameDayTask; the constructor replaces it with the caller's list
     * itself.
     */
    private static ArrayList<ContactEvent> entries;

    public EortologioAdapter(ArrayList<ContactEvent> data, PhotoClickListener photoListener) {
        entries = data;
        dialog = null;
        EortologioAdapter.photoListener = photoListener;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        // Nothing is drawn when the list is empty.
        if (entries.size() > 0) {
            // Εδώ τώρα ζωγραφίζουμε στις θέσεις -- view holders
            holder.nameView.setText(String.valueOf(entries.get(position).getName()));
            // Keys are built per contact id; for example, id 42 gives photo_mode_42 and
            // photo_uri_42.
            String photoModeKey = "photo_mode_" + entries.get(position).getId();
            String photoKey = "photo_uri_" + entries.get(position).getId();
            // Mode defaults to 2, so a contact with no saved choice shows its own contact photo.
            int mode = prefs.getInt(photoModeKey, 2); // 1 = stored uri, 2 = contact photo, 3 = none
            if (mode == 2) {
                Picasso.get()
                        .load(entries.get(position).getUri())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.avatar)
                        .transform(new CircleCropTransformation())
                        .into(holder.photoView);
            } else if (mode == 1) {
                Uri uri = Uri.parse(prefs.getString(photoKey, ""));
                Picasso.get()
                        .load(uri)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.avatar)
                        .transform(new CircleCropTransformation())
                        .into(holder.photoView);
            } else if (mode == 3) {
                // Loading a null Uri makes Picasso skip the request and show only the avatar
                // placeholder. Any stored mode other than 1, 2 or 3 leaves the image view as it
                // was.
                Picasso.get()
                        .load((Uri) null)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.avatar)
                        .transform(new CircleCropTransformation())
                        .into(holder.photoView);
            }
            TypedValue tv = new TypedValue();
            int ripple = tv.resourceId;
            if (ripple != 0)
                holder.photoView.setBackgroundResource(ripple);
            // Visibility is set in both branches because holders are recycled and would otherwise
            // keep a previous row's state.
            if (entries.get(position).hasMore()) {
                holder.moreView.setVisibility(View.VISIBLE);
            } else {
                holder.moreView.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int type) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.eortesepafoncardimer, parent, false);
        // Context and preferences are refreshed on each holder creation; onBindViewHolder relies
        // on prefs being set by then.
        context = parent.getContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is kept and later handed to EortologioUtils.savePhoto.
        prefsEditor = prefs.edit();
        return new ItemHolder(itemView);
    }

    public void setContextProvider(ContextProvider contextProvider) {
        // Writes the static field, so the provider is shared by all instances.
        this.contextProvider = contextProvider;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (entries.size() == 0) {
            return 10;
        } else {
            return super.getItemViewType(position);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView nameView, moreView;
        ImageView photoView;
        LinearLayout editButton, photoButton;

        @SuppressLint("NotifyDataSetChanged")
        public ItemHolder
                (View itemView) {
            super(itemView);
            final TextView monthView = itemView.findViewById(R.id.textView1),
                    dayView = itemView.findViewById(R.id.textView2);
            nameView = itemView
                    .findViewById(R.id.textView3);
            final LinearLayout background = itemView
                    .findViewById(R.id.background);

            photoView = itemView.findViewById(R.id.photo);

            moreView = itemView.findViewById(R.id.submoreeort);

            // The card is passed both as the sheet's anchor and as the clicked view.
            itemView.setOnClickListener(view -> showEntryMenu(itemView, view));
        }

        private void showNameDayInfo(View view) {
            View dialogView = View.inflate(context, R.layout.dialog_epafes,
                    null);

            // Stored on the adapter so NameDayTask can fill it when its background lookup ends.
            nameDayView = dialogView
                    .findViewById(R.id.default_dates);
            NameDayTask nameDayTask = new NameDayTask(EortologioAdapter.this);
            // Runs on the shared thread pool, so lookups can overlap instead of queuing on the
            // serial executor.
            nameDayTask.executeOnExecutor
                    (AsyncTask.THREAD_POOL_EXECUTOR,
                            getLayoutPosition());
            EortologioUtils.setupNameDayView(dialogView, context, nameDayView,
                    entries.get(getLayoutPosition()).getId(), entries.get
                            (getLayoutPosition()).getName(), true);

            // Closes the bottom sheet that launched this action.
            dialog.dismiss();

        }

        private void savePhotoChoice(DialogInterface dialog, int which) {
            // Save the chosen photo if it was changed
            if (EpafesActivityImer.photoChanged) {
                EortologioUtils.savePhoto(entries.get(getLayoutPosition()).getId(),
                        EpafesActivityImer.photoUri, prefsEditor);
                EpafesActivityImer.photoChanged = false;
                // Rebinds all rows so onBindViewHolder rereads the stored photo preferences.
                notifyDataSetChanged();
            }

        }

        private void cancelPhotoChoice(DialogInterface dialog, int which) {
            // Refresh the list and close the dialog
            notifyDataSetChanged();
            // Here dialog is the picker passed in by the button, not the static bottom sheet.
            dialog.dismiss();
        }


        private void showPhotoMenu(View view) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(view.getContext());

            // The picker is built from the entry's id, its contact photo uri and the current
            // preferences.
            View dialogView = EortologioUtils.createPhotoView(context,
                    entries.get
                            (getLayoutPosition()).getId(), entries.get
                            (getLayoutPosition()).getUri(), prefs, true);
            builder
                    .setTitle(entries.get(getAdapterPosition()).getName())
                    .setView(dialogView)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            savePhotoChoice(dialog, which))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                            cancelPhotoChoice(dialog, which))
                    .show();

            // The sheet is dismissed after the picker is shown, so only the picker stays on
            // screen.
            dialog.dismiss();

        }

        private void openContacts(View view) {
            // Hands the static sheet over together with the list and the tapped position.
            ContactDialogs.viewContactRecord(context, dialog, entries, getLayoutPosition());
        }
        private void showEntryMenu(View itemView, View view) {

            if (entries.size() > 0) {
                View bottomSheetView = View.inflate(context, R.layout.epafes_imer_bottom, null);

                // Taps are ignored while a sheet is showing, so a quick double tap does not stack
                // two sheets.
                if (dialog != null && dialog.isShowing()) return;

                dialog = EortologioUtils.createBottomDialog(context, bottomSheetView, itemView,
                        entries.get(getAdapterPosition()).getId(), entries.get(getAdapterPosition()).getName(), entries,
                        null, 0, 0, null);

                // The title is found in the dialog's own view, while the buttons are found in the
                // inflated sheet view.
                titleView = Objects.requireNonNull(dialog).findViewById(R.id.txtname);
                editButton = bottomSheetView.findViewById(R.id.edit);
                photoButton = bottomSheetView.findViewById(R.id.photo);
                titleView.setText(entries.get(getAdapterPosition()).getName());

                // Εδώ τώρα είναι ο χειρισμός πάνω στο μενού  (χειρισμοι onClick)
                editButton.setOnClickListener(v -> showNameDayInfo(v));

                photoButton.setOnClickListener(v -> showPhotoMenu(v));

                LinearLayout llcontact = bottomSheetView.findViewById(R.id.llcontact);

                llcontact.setOnClickListener(v -> openContacts(v));

                dialog.show();
            }

        }
    }

    // Loads the name days of an entry off the UI thread
    public static class NameDayTask extends AsyncTask<Integer, String, String> {
        /**
         * Index of the entry being looked up, -1 until doInBackground runs.
         */
        int lastPosition = -1;
        /**
         * Held weakly so a pending task does not keep the adapter alive.
         */
        private final WeakReference<EortologioAdapter> adapterReference;

        public NameDayTask(EortologioAdapter adapter) {
            adapterReference = new WeakReference<>(adapter);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... position) {
            // Long-running task in the background thread
            EortologioAdapter adapter = adapterReference.get();
            // The static entries list is read directly, so the task sees whichever list the newest
            // adapter set.
            lastPosition = position[0];
            return EortologioUtils.findNameDays(entries.get(lastPosition).getId(),
                            entries.get(lastPosition).getName(), adapter.context)
                    .toString();
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Update the UI with the result
            EortologioAdapter adapter = adapterReference.get();
            // An empty lookup result is replaced by the no_nameday text.
            if (result.equals("")) {
                result = adapter.context.getResources().getString(R.string.no_nameday);
            }

            // Runs on the UI thread and writes into the adapter's latest nameDayView.
            adapter.nameDayView.setText(result);
        }
    }
}
