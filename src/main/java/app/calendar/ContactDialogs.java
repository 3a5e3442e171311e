/*
 * Runs the actions offered from a contact dialog: dialing, e-mailing, opening the contact card and
 * writing an SMS. When several numbers or addresses exist, they are put in a radio group with the
 * first one checked, and the OK button of a second dialog starts the intent for the checked one.
 * In the SMS sheet, a switch starts PhoneNumberLoader to fetch other contacts' numbers into
 * checkboxes in the background. sendSms then joins the checked main number and the checked boxes
 * into one recipient list. The sheet keeps the running loader in the checkbox view's tag, so that
 * a newer load can cancel an older one.
 */
package app.calendar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.alnoro.eortologio.R;
import com.alnoro.eortologio.ui.eortologio.ContactEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

import app.data.ContactEvent;
import v3.BirthdayEntry;

public class ContactDialogs {

    /**
     * The list size picks the path: more than one number opens a chooser, exactly one dials at
     * once, and an empty list does nothing and leaves the calling dialog open.
     */
    public static void dialNumber(View v, Context context, ArrayList<String> list, Dialog alert) {
        Intent phoneIntent;
        String phoneNumber;

        try {
            View view = View.inflate(v.getContext(), R.layout.radiobox, null);
            RadioGroup main_phone = view.findViewById(R.id.ll);
            main_phone.setOrientation(RadioGroup.VERTICAL);
            main_phone.setPadding(50, 30, 0, 0);

            if (list.size() > 1) {
                for (int i = 0; i < list.size(); i++) {
                    RadioButton radioButton = new RadioButton(v.getContext());
                    // Spaces are removed because dialCheckedNumber later puts this button text
                    // straight into the tel: URI.
                    radioButton.setText(list.get(i).replace(" ", ""));
                    main_phone.addView(radioButton);
                    if (i == 0) {
                        radioButton.setChecked(true);
                    }
                }
                new AlertDialog.Builder(v.getContext())
                        .setMessage(context.getString(R.string.choose_tel_num))
                        .setView(view)
                        .setPositiveButton(context.getText(R.string.ok), (dialog, which) -> dialCheckedNumber(main_phone, context, dialog, which))
                        .show();
                // The calling dialog closes as soon as the chooser is shown; the dial itself
                // happens later, when OK is pressed.
                alert.dismiss();

            } else if (list.size() == 1) {
                // On this path the single number goes into the URI exactly as listed, spaces
                // included.
                phoneNumber = "tel:" + list.get(0);

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse(phoneNumber));
                context.startActivity(phoneIntent);
                alert.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the system contact card by appending the entry's key to the Contacts content URI. If
     * the position is out of range, an exception is thrown inside the try, so no card opens and
     * the dialog is not dismissed.
     */
    public static void viewContact(Context context, Dialog alert, ArrayList<BirthdayEntry> list, int position) {
        Intent intent;
        Uri uri;

        try {
            intent = new Intent(Intent.ACTION_VIEW);
            uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(list.get(position).getKey()));
            intent.setData(uri);
            context.startActivity(intent);
            alert.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Works like viewContact, but takes the contact id from a ContactEvent.
     */
    public static void viewContactRecord(Context context, Dialog alert, ArrayList<ContactEvent> list, int position) {
        Intent intent;
        Uri uri;

        try {
            intent = new Intent(Intent.ACTION_VIEW);
            uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(list.get(position).getId()));
            intent.setData(uri);
            context.startActivity(intent);
            alert.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Works like viewContact, but takes the contact id from a ContactEntry.
     */
    public static void viewContactEntry(Context context, Dialog alert, ArrayList<ContactEntry> entry, int position) {
        Intent intent;
        Uri uri;

        try {
            intent = new Intent(Intent.ACTION_VIEW);
            uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(entry.get(position).getContactId()));
            intent.setData(uri);
            context.startActivity(intent);
            alert.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same steps as dialNumber for e-mail: several addresses get a chooser, one is
     * sent at once, and none does nothing.
     */
    public static void emailAddress(View v, Context context, ArrayList<String> list, Dialog alert) {
        Intent emailIntent;

        try {
            final View view1 = View.inflate(v.getContext(), R.layout.radiobox, null);
            RadioGroup main_email = view1.findViewById(R.id.ll);
            main_email.setOrientation(RadioGroup.VERTICAL);
            main_email.setPadding(50, 30, 0, 0);

            if (list.size() > 1) {
                for (int i=0; i < list.size(); i++) {
                    RadioButton radioButton2 = new RadioButton(v.getContext());
                    radioButton2.setText(list.get(i));
                    main_email.addView(radioButton2);
                    if (i == 0) {
                        radioButton2.setChecked(true);
                    }
                }

                new AlertDialog.Builder(v.getContext())
                        .setMessage(context.getString(R.string.choose_email))
                        .setView(view1)
                        .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> emailCheckedAddress(main_email, context, dialog, which))
                        .show();
                alert.dismiss();

            } else if (list.size() == 1) {
                // The intent built here (an ACTION_SEND with the address and a localized subject
                // as extras) is the same one emailCheckedAddress builds for the chooser path.
                emailIntent = new Intent(Intent.ACTION_SEND);
                // FLAG_ACTIVITY_NEW_TASK allows the intent to be started from a context that is
                // not an activity.
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setType("vnd.android.cursor.item/email");

                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {list.get(0)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.wishes));
                context.startActivity(emailIntent);
                alert.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Walks the radio group and dials the text of the checked button. A RadioGroup lets only one
     * direct child be checked, so at most one dial starts.
     */
    private static void dialCheckedNumber(RadioGroup main_phone, Context context, DialogInterface dialog, int which) {
        String phoneNumber;
        Intent phoneIntent;

        for (int i = 0; i < main_phone.getChildCount(); i++) {
            View view = main_phone.getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;
                if (radioButton.isChecked()) {
                    phoneNumber = "tel:" + radioButton.getText();
                    phoneIntent = new Intent(Intent.ACTION_DIAL);
                    phoneIntent.setData(Uri.parse(phoneNumber));
                    context.startActivity(phoneIntent);
                }
            }
        }
    }

    /**
     * Walks the radio group the same way as dialCheckedNumber and sends an e-mail to the checked
     * address.
     */
    private static void emailCheckedAddress(RadioGroup main_email, Context context, DialogInterface dialog, int which) {
        Intent emailIntent;

        for (int i=0; i<main_email.getChildCount(); i++) {
            View view = main_email.getChildAt(i);
            if(view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;
                if (radioButton.isChecked()) {
                    emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setType("vnd.android.cursor.item/email");

                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {radioButton.getText().toString()});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.wishes));
                    context.startActivity(emailIntent);
                }
            }
        }
    }

    /**
     * Loads the phone numbers of the given contacts into the SMS dialog.
     */
    public static class PhoneNumberLoader extends AsyncTask<ArrayList<String>, Integer, ArrayList<StringPair>> {
        /**
         * Filled on the background thread; onPostExecute reads this field, which is the same list
         * that doInBackground returns.
         */
        ArrayList<StringPair> phones = new ArrayList<>();
        /**
         * The context and views are held weakly, so the task does not keep a closed dialog's
         * objects from being garbage-collected.
         */
        private final WeakReference<Context> contextRef;
        private final WeakReference<View> viewRef;
        private final WeakReference<ProgressBar> progressRef;

        public PhoneNumberLoader(Context context, View view, ProgressBar progressBar) {
            this.contextRef = new WeakReference<>(context);
            this.viewRef = new WeakReference<>(view);
            this.progressRef = new WeakReference<>(progressBar);
        }

        @SafeVarargs
        @Override
        protected final ArrayList<StringPair> doInBackground(ArrayList<String>... arrayLists) {
            Context context = contextRef.get();
            ArrayList<String> contactIds = arrayLists[0];

            for (int i=0; i < contactIds.size(); i++) {
                Cursor cursor = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contactIds.get(i)}, null);
                // The set is built again for every contact, so a number is dropped only when it
                // repeats within the same contact. A number shared by two contacts appears under
                // both.
                HashSet<String> normalizedNumbers = new HashSet<>();
                Objects.requireNonNull(cursor);
                int indexOfNumbers = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                // A contact with no phone rows leaves the cursor with no current row. The
                // getString inside the try then throws and is caught, so nothing is added for that
                // contact.
                cursor.moveToFirst();
                do {
                    try {
                        // add returns false for a number already seen for this contact, and that
                        // row is skipped.
                        if (normalizedNumbers.add(cursor.getString(indexOfNumbers))) {
                            StringPair nameAndNumber = new StringPair(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)),
                                    cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                            phones.add(nameAndNumber);
                        }
                    } catch (Exception e) {
                    }
                } while (cursor.moveToNext());
                cursor.close();
                publishProgress(i + 1);
            }

            return phones;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(ArrayList<StringPair> stringPairs) {
            Context context = contextRef.get();
            // The view is held weakly; once the dialog is gone there is nothing to fill.
            View view = viewRef.get();
            if (view == null) return;
            LinearLayout others = view.findViewById(R.id.ll);
            String name = "";

            if (phones.size() > 0) {
                for (int i=0; i < phones.size(); i++) {
                    if (!name.equals(phones.get(i).getFirst())) { // name differs from the previous number: add a header row
                        name = phones.get(i).getFirst();

                        TextView textView = new TextView(context);
                        TypedValue typedValue = new TypedValue();
                        // With resolveRefs set to true, typedValue.data holds the final colour of
                        // the theme attribute.
                        context.getTheme().resolveAttribute(R.attr.arrows, typedValue, true);
                        textView.setTextColor(typedValue.data);
                        textView.setTypeface(null, Typeface.BOLD);
                        textView.setTextSize(16);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 40, 0, 0);
                        textView.setLayoutParams(lp);
                        textView.setText("\u2218 " + name);
                        others.addView(textView);
                    }
                    CheckBox checkBox = new CheckBox(context);
                    // Spaces are removed because sendSms appends this checkbox text straight into
                    // the smsto: recipient list.
                    checkBox.setText(phones.get(i).getSecond().replace(" ", ""));
                    FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp1.setMargins(30, 20, 0, 0);
                    checkBox.setLayoutParams(lp1);
                    checkBox.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);

                    others.addView(checkBox);
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            ProgressBar progressBar = progressRef.get();
            // If the progress bar has already been collected, the update is dropped.
            if (progressBar != null) progressBar.setProgress(values[0]);
        }
    }

    /**
     * When the switch is off, the container and progress bar are hidden. When it is on, both
     * layouts are cleared, progress is reset to 0 out of the number of contact ids, a new loader
     * is started, and the checkbox view is attached again.
     */
    private static void updateContactPhones(SwitchMaterial multiCheck, LinearLayout others, ProgressBar progressBar, ArrayList<String> contactIds, LinearLayout numberList, Context context, View view, View contactNumbers) {
        if (!multiCheck.isChecked()) {
            others.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            others.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(contactIds.size());
            progressBar.setProgress(0);

            // numberList is the checkbox list that the loader fills; clearing it first removes the
            // rows from an earlier load.
            numberList.removeAllViews();
            others.removeAllViews();
            numberList.setOrientation(RadioGroup.VERTICAL);
            numberList.setPadding(0, 0, 0, 0);

            // The thread pool executor lets this run alongside other AsyncTasks instead of waiting
            // in the serial queue.
            // A loader still running from an earlier switch-on is cancelled, so its rows are not
            // added as well.
            if (view.getTag() instanceof PhoneNumberLoader) ((PhoneNumberLoader) view.getTag()).cancel(false);
            PhoneNumberLoader loader = new ContactDialogs.PhoneNumberLoader(context, view, progressBar);
            // The tag is how the next switch-on finds this loader in order to cancel it.
            view.setTag(loader);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactIds);
            // removeAllViews above detached the checkbox view from others, so adding it back here
            // shows it exactly once.
            others.addView(view);
        }
    }

    /**
     * Uses the same condition as showSmsDialog. The recipients are the checked main number, then
     * each checked checkbox number, joined by commas: main number A with boxes B and C checked
     * gives smsto:A,B,C.
     */
    private static void sendSms(ArrayList<String> numbers, boolean hasOtherContacts, RadioGroup mainPhones, LinearLayout others, Context context, DialogInterface dialog, int which) {
        Uri uri;
        String main = "";

        // && binds tighter than ||, so the test reads (exactly one number and other contacts) or
        // (more than one number).
        if (numbers.size() == 1 && hasOtherContacts || numbers.size() > 1) {
            for(int i = 0; i < mainPhones.getChildCount(); i++) {
                View view = mainPhones.getChildAt(i);
                if(view instanceof RadioButton){
                    RadioButton radioButton = (RadioButton) view;
                    if (radioButton.isChecked()) {
                        main = radioButton.getText().toString();
                    }
                }
            }

            StringBuilder recipients = new StringBuilder(main);

            for (int i=0; i<others.getChildCount(); i++) {
                View view = others.getChildAt(i);
                if(view instanceof CheckBox){
                    CheckBox chk = (CheckBox) view;
                    if (chk.isChecked()) {
                        recipients.append(",").append(chk.getText().toString());
                    }
                }
            }

            uri = Uri.parse("smsto:" + recipients);
            context.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
            dialog.dismiss();

        } else {
            uri = Uri.parse("smsto:" + numbers.get(0));
            context.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    public static void showSmsDialog(View v, Context context, ArrayList<String> numbers, Dialog alert, String displayName, ArrayList<String> otherContactIds, ArrayList<String> otherContactNames) {
        View contactNumbers;
        boolean hasOtherContacts = false;

        alert.cancel();

        /* build the SMS dialog */
        AlertDialog.Builder dialogSms = new AlertDialog.Builder(context);
        View layout = View.inflate(context, R.layout.sms_bottom_sheet, null);
        dialogSms.setView(layout);

        // Whether other contacts exist is taken from the names list, while the loader fetches
        // numbers by the ids list.
        if (otherContactNames.size() > 0) {
            hasOtherContacts = true;
        }
        final SwitchMaterial multiCheck = layout.findViewById(R.id.multi_check);
        final View mainPhonesView = View.inflate(v.getContext(), R.layout.radiobox, null);
        final RadioGroup mainPhones = mainPhonesView.findViewById(R.id.ll);

        contactNumbers = View.inflate(v.getContext(), R.layout.checkboxchoice, null);
        final LinearLayout others = contactNumbers.findViewById(R.id.ll);

        // more than one number, or one number while further contacts can be added
        if (numbers.size() == 1 && hasOtherContacts || numbers.size() > 1) {
            final LinearLayout allOthers = layout.findViewById(R.id.others);
            // This branch is also reached with several numbers and no other contacts, so the
            // switch is shown only when other contacts exist.
            if (otherContactNames.size() > 0) {
                multiCheck.setVisibility(View.VISIBLE);
            } else {
                multiCheck.setVisibility(View.GONE);
            }

            others.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            final ProgressBar progressBar = layout.findViewById(R.id.loading);
            // The listener receives allOthers as the outer container and others as the checkbox
            // list. It passes them to loadContactPhones in that order, which is the order
            // updateContactPhones expects.
            multiCheck.setOnClickListener(new ClickListener(multiCheck, allOthers, progressBar, otherContactIds, others, context, contactNumbers));

            dialogSms.setTitle(context.getString(R.string.sms_to) + displayName);
            final LinearLayout mainPhones1 = layout.findViewById(R.id.main_phones);
            mainPhones.setOrientation(RadioGroup.VERTICAL);

            // Padding in pixels
            int padding = 30;
            mainPhones.setPadding(0, padding, 0, 0);

            for (int i = 0; i < numbers.size(); i++) {
                RadioButton radioButton2 = new RadioButton(v.getContext());
                radioButton2.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
                // Spaces are removed because sendSms puts the checked button's text straight into
                // the smsto: URI.
                radioButton2.setText(numbers.get(i).replace(" ", ""));
                mainPhones.addView(radioButton2); // adding the radio button to radio group
                if (i == 0) {
                    radioButton2.setChecked(true);
                }
            }
            mainPhones1.addView(mainPhones);

            // The lambda can only capture effectively final values, and hasOtherContacts is
            // reassigned above, so a copy is made.
            boolean finalHasOtherContacts = hasOtherContacts;
            dialogSms.setPositiveButton(context.getResources().getString(android.R.string.ok),
                    (dialog, which) -> sendSms(numbers, finalHasOtherContacts, mainPhones, others, context, dialog, which)
            );
            dialogSms.setNegativeButton(context.getResources().getString(R.string.cancel),
                    (dialog, which) -> dismissDialog(dialog, which)
            );
            dialogSms.setCancelable(true).create().show();

        } else if (numbers.size() == 1) { // a single number: open the SMS app directly
            Uri uri = Uri.parse("smsto:" + numbers.get(0));
            context.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
        }
    }

    /**
     * The switch of the SMS sheet: each click loads the numbers of the other contacts into the
     * sheet, or hides them.
     */
    static class ClickListener implements View.OnClickListener {
        private final SwitchMaterial multiCheck;
        private final LinearLayout allOthers;
        private final ProgressBar progressBar;
        private final ArrayList<String> contactIds;
        private final LinearLayout others;
        private final Context context;
        private final View contactNumbers;

        ClickListener(SwitchMaterial multiCheck, LinearLayout allOthers, ProgressBar progressBar, ArrayList<String> contactIds, LinearLayout others, Context context, View contactNumbers) {
            this.multiCheck = multiCheck;
            this.allOthers = allOthers;
            this.progressBar = progressBar;
            this.contactIds = contactIds;
            this.others = others;
            this.context = context;
            this.contactNumbers = contactNumbers;
        }

        @Override
        public void onClick(View v) {
            // updateContactPhones reads the switch state again on each click, so a click that
            // turns it on starts a fresh load and a click that turns it off hides the list.
            loadContactPhones(multiCheck, allOthers, progressBar, contactIds, others, context, contactNumbers, contactNumbers);
        }
    }

    public static void loadContactPhones(SwitchMaterial multiCheck, LinearLayout others, ProgressBar progressBar, ArrayList<String> contactIds, LinearLayout numberList, Context context, View view, View contactNumbers) {
        updateContactPhones(multiCheck, others, progressBar, contactIds, numberList, context, view, contactNumbers);
    }
}
