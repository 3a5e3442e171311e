/*
 * Builds the BirthdayEntry and ContactEvent values the app lists, from NumberPicker input,
 * contact-provider event rows and locally stored records, and holds the date, zodiac, picker and
 * contact-action helpers they rely on. Each entry builder follows one path: decide whether this
 * year's occurrence has already passed, call daysBetween to count the days to the next one,
 * compute the age at that occurrence when a year is known, choose a label (a zodiac name, caller
 * text or nothing), format the date as dd/MM/yyyy or dd/MM, and pass it all to a BirthdayEntry
 * constructor. Keys tell the sources apart: provider contacts carry their numeric contact id,
 * while local entries are prefixed "db_" or "db1_", and showContactActions and loadContactPhoto
 * read those keys back. The outer class has no fields and only static methods, and its dates use
 * the default locale and the current clock.
 */
package com.alnoro.eortologio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.Collator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.calendar.CalendarUtils;
import app.calendar.CircleCropTransformation;
import app.calendar.ContactDialogs;

import app.data.ContactEvent;

import com.alnoro.eortologio.ui.eortologio.EortologioUtils;

import anniversary.AnniversaryRecord;

import v3.BirthdayEntry;
import birthday.BirthdayLoader;
import v3.BirthdayRecord;

import androidx.core.content.ContextCompat;

/**
 * Stateless collection of static helpers; callers pass in every picker, view, list and Context
 * they need, so nothing here has to be created or initialised first.
 */
public class ContactDateReader {


    /**
     * Builds a local entry from the three pickers, which must use the ranges that initDatePickers
     * and setupDatePickers set: day from 1, month 0 to 11, year 1900 to 2200. The key is "db1_"
     * plus i, the photo is null and the name is the text of entryId. The age is passed only when
     * didHeWrittenYear is true; otherwise -1 marks a date with no year.
     */
    public static BirthdayEntry createPickedEntry(NumberPicker dayNbrPicker, NumberPicker monthNbrPicker, NumberPicker yearNbrPicker, boolean didHeWrittenYear, int thisYear, int i, TextView entryId, Context context, boolean showZodiacSign, String showNameDays, String labelText) {
        BirthdayEntry birthdayEntry;
        Date itemDate;
        String itemDateFormat;
        String nameDayOrBirthday;
        String bd_age = "-1";
        String daysLeft;

        int dayMarriage = dayNbrPicker.getValue();
        // The month picker is zero-based, so the 1-based value goes into date strings and the
        // zodiac lookup, while positionMonth stays zero-based to be compared with Calendar.MONTH.
        int monthMarriage = monthNbrPicker.getValue() + 1;
        int yearMarriage = yearNbrPicker.getValue();

        int positionMonth = monthNbrPicker.getValue();


        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DATE);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);


        // True when this year's occurrence is already behind today, which moves the target to next
        // year. Today 10 March (month 2) with 5 March picked: same month and 10 > 5, so the target
        // is next year. With 10 March picked the test is false, the target is today and the count
        // is 0.
        boolean status = (currentMonth > positionMonth) || (positionMonth == currentMonth && currentDay > dayMarriage);
        if (status) {
            // The start string holds Calendar's zero-based month, so the lenient default parser
            // reads it as a date before today and daysBetween counts from today instead. Today 10
            // March 2024 with 5 March picked: the end is 5/3/2025, 360 days away.
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayMarriage + "/" + monthMarriage + "/" + (currentYear + 1));
            if (yearMarriage >= 0) {
                // The age is the one reached at the next occurrence, not today's: born 1990 and
                // next occurring in 2025 gives 35. Picker years start at 1900, so the >= 0 test
                // holds for any picked year.
                bd_age = (currentYear + 1) - (yearMarriage) + "";
            }
        } else {
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayMarriage + "/" + monthMarriage + "/" + currentYear);

            if (yearMarriage >= 0) {
                bd_age = (currentYear) - (yearMarriage) + "";
            }
        }


        // The label is a zodiac name (with its drawable id) when showZodiacSign is set; otherwise
        // it is labelText when showNameDays is "0", and empty for any other value. bdIconResId
        // stays 0 unless a zodiac sign is shown.
        String bdLabel = "";
        int bdIconResId = 0;
        if (showZodiacSign) {
            bdLabel = getZodiacNameForDate(dayMarriage, monthMarriage, context);
            bdIconResId = getZodiacDrawableId(bdLabel, context);
        } else {
            if (showNameDays.equals("0")) {
                bdLabel = labelText;

            } else {
                bdLabel = "";
            }
        }


        // daysBetween returns its count as text, so it is parsed back here; it is 0 when the date
        // is today.
        int daysUntil = Integer.parseInt(daysLeft);
        // The "db1_" prefix marks the entry as local; showContactActions tests for "db" to hide
        // the open-contact action and to skip Integer.parseInt on such keys.
        String bd_contactId = "db1_" + i;
        // Cutting the last five characters ("/yyyy") from "dd/MM/yyyy" leaves "dd/MM", the pattern
        // used for dates shown without a year.
        String endShortDateFormat = "dd/MM/yyyy".substring(0, "dd/MM/yyyy".length() - 5);

        if (didHeWrittenYear) {

            String did = dayNbrPicker.getValue() + "/" + thisYear + "/" + yearNbrPicker.getValue();
            // Tries dd/MM/yyyy first, then dd/MM, and keeps the raw did text if both parses fail,
            // so itemDateFormat is always set. Each successful parse is formatted back with the
            // same pattern, which zero-pads the day and month.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                itemDate = format.parse(did);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                assert itemDate != null;
                itemDateFormat = "" + sdf.format(itemDate);
            } catch (ParseException e) {
                SimpleDateFormat sdf_small = new SimpleDateFormat("dd/MM", Locale.getDefault());
                try {
                    itemDate = sdf_small.parse(did);
                    SimpleDateFormat sdf_small_year = new SimpleDateFormat(endShortDateFormat, Locale.getDefault());
                    assert itemDate != null;
                    itemDateFormat = "" + sdf_small_year.format(itemDate);
                } catch (ParseException h) {
                    h.printStackTrace();
                    itemDateFormat = did;
                }
            }

            nameDayOrBirthday = bdLabel;

            // Uses the ten-argument constructor, which also takes showNameDays and labelText; the
            // age is the bd_age text from above, parsed back to a number.
            birthdayEntry = new BirthdayEntry(
                    null, entryId.getText() + "", itemDateFormat, daysUntil,
                    nameDayOrBirthday, Integer.parseInt(bd_age), bd_contactId, bdIconResId, showNameDays, labelText);


        } else {


            // did has only two fields here, so the dd/MM/yyyy parse throws and the dd/MM fallback
            // produces a zero-padded pair: "5/3" becomes "05/03".
            String did = dayNbrPicker.getValue() + "/" + thisYear;
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                itemDate = format.parse(did);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                assert itemDate != null;
                itemDateFormat = "" + sdf.format(itemDate);
            } catch (ParseException e) {
                SimpleDateFormat sdf_small = new SimpleDateFormat("dd/MM", Locale.getDefault());
                try {
                    itemDate = sdf_small.parse(did);

                    SimpleDateFormat sdf_small_year = new SimpleDateFormat(endShortDateFormat, Locale.getDefault());
                    assert itemDate != null;
                    itemDateFormat = "" + sdf_small_year.format(itemDate);
                } catch (ParseException h) {
                    h.printStackTrace();
                    itemDateFormat = did;
                }
            }
            nameDayOrBirthday = bdLabel;

            // -1 is passed as the age because no year was entered, even when bd_age was computed
            // above.
            birthdayEntry = new BirthdayEntry(
                    null, entryId.getText() + "", itemDateFormat, daysUntil,
                    nameDayOrBirthday, -1, bd_contactId, bdIconResId, showNameDays, labelText);
        }
        return birthdayEntry;
    }


    /**
     * Same steps as createPickedEntry, with three differences: the key prefix is "db_" instead of
     * "db1_", the label is only ever a zodiac name, and the shorter BirthdayEntry constructor is
     * used without showNameDays or labelText.
     */
    public static BirthdayEntry createPickedRecordEntry(NumberPicker dayNbrPicker, NumberPicker monthNbrPicker, NumberPicker yearNbrPicker, boolean didHeWrittenYear, int thisYear, int i, TextView entryId, Context context, boolean showZodiacSign) {
        BirthdayEntry birthdayEntry;
        Date itemDate;
        String itemDateFormat;
        String nameDayOrBirthday;
        String bd_age = "-1";
        String daysLeft;


        int dayMarriage = dayNbrPicker.getValue();
        int monthMarriage = monthNbrPicker.getValue() + 1;
        int yearMarriage = yearNbrPicker.getValue();

        int positionMonth = monthNbrPicker.getValue();


        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DATE);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);


        // Same passed-this-year test as createPickedEntry: today after the picked day and month
        // means the target year is next year.
        boolean status = (currentMonth > positionMonth) || (positionMonth == currentMonth && currentDay > dayMarriage);
        if (status) {
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayMarriage + "/" + monthMarriage + "/" + (currentYear + 1));
            if (yearMarriage >= 0) {
                bd_age = (currentYear + 1) - (yearMarriage) + "";
            }
        } else {
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayMarriage + "/" + monthMarriage + "/" + currentYear);

            if (yearMarriage >= 0) {
                bd_age = (currentYear) - (yearMarriage) + "";
            }
        }


        String bdLabel = "";
        int bdIconResId = 0;
        // With showZodiacSign off, bdLabel stays empty and the icon id stays 0; there is no
        // name-day branch in this method.
        if (showZodiacSign) {
            bdLabel = getZodiacNameForDate(dayMarriage, monthMarriage, context);
            bdIconResId = getZodiacDrawableId(bdLabel, context);
        }


        int daysUntil = Integer.parseInt(daysLeft);
        // "db_" keeps these entries apart from the "db1_" ones, while both still start with "db"
        // and so count as local in showContactActions.
        String bd_contactId = "db_" + i;
        String endShortDateFormat = "dd/MM/yyyy".substring(0, "dd/MM/yyyy".length() - 5);


        if (didHeWrittenYear) {

            // Same fallback chain as the other builders: full dd/MM/yyyy, then dd/MM, then the raw
            // text.
            String did = dayNbrPicker.getValue() + "/" + thisYear + "/" + yearNbrPicker.getValue();
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                itemDate = format.parse(did);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                assert itemDate != null;
                itemDateFormat = "" + sdf.format(itemDate);
            } catch (ParseException e) {
                SimpleDateFormat sdf_small = new SimpleDateFormat("dd/MM", Locale.getDefault());
                try {
                    itemDate = sdf_small.parse(did);
                    SimpleDateFormat sdf_small_year = new SimpleDateFormat(endShortDateFormat, Locale.getDefault());
                    assert itemDate != null;
                    itemDateFormat = "" + sdf_small_year.format(itemDate);
                } catch (ParseException h) {
                    h.printStackTrace();
                    itemDateFormat = did;
                }
            }


            nameDayOrBirthday = bdLabel;

            birthdayEntry = new BirthdayEntry(
                    null, entryId.getText() + "",
                    itemDateFormat, daysUntil,
                    nameDayOrBirthday, Integer.parseInt(bd_age), bd_contactId, bdIconResId);


        } else {


            // Two fields only, so this always ends in the dd/MM fallback, giving for example
            // "05/03".
            String did = dayNbrPicker.getValue() + "/" + thisYear;
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                itemDate = format.parse(did);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                assert itemDate != null;
                itemDateFormat = "" + sdf.format(itemDate);
            } catch (ParseException e) {
                SimpleDateFormat sdf_small = new SimpleDateFormat("dd/MM", Locale.getDefault());
                try {
                    itemDate = sdf_small.parse(did);
                    SimpleDateFormat sdf_small_year = new SimpleDateFormat(endShortDateFormat, Locale.getDefault());
                    assert itemDate != null;
                    itemDateFormat = "" + sdf_small_year.format(itemDate);
                } catch (ParseException h) {
                    h.printStackTrace();
                    itemDateFormat = did;
                }
            }
            nameDayOrBirthday = bdLabel;

            birthdayEntry = new BirthdayEntry(
                    null, entryId.getText() + "", itemDateFormat, daysUntil,
                    nameDayOrBirthday, -1, bd_contactId, bdIconResId);
        }
        return birthdayEntry;
    }


    /**
     * Builds an entry for a provider contact. entryId must hold a numeric contact id: it is parsed
     * as a long for the photo URI and stored as the key, and showContactActions later parses it as
     * an int. The name comes from entryName. The label rules match createPickedEntry.
     */
    public static BirthdayEntry createIdentifiedEntry(NumberPicker dayNbrPicker, NumberPicker monthNbrPicker, NumberPicker yearNbrPicker, boolean didHeWrittenYear, TextView entryId, TextView entryName, Context context, boolean showZodiacSign, String showNameDays, String labelText) {
        BirthdayEntry birthdayEntry;
        Date itemDate;
        String itemDateFormat;
        String nameDayOrBirthday;
        String bd_age = "-1";
        String daysLeft;

        int monthMarriage = monthNbrPicker.getValue() + 1;
        int dayMarriage = dayNbrPicker.getValue();
        int yearMarriage = yearNbrPicker.getValue();

        int positionMonth = monthNbrPicker.getValue();


        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DATE);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);


        // Same passed-this-year test as the other builders, comparing the zero-based picker month
        // with Calendar.MONTH.
        boolean status = (currentMonth > positionMonth) || (positionMonth == currentMonth && currentDay > dayMarriage);
        if (status) {
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayMarriage + "/" + monthMarriage + "/" + (currentYear + 1));
            if (yearMarriage >= 0) {
                bd_age = (currentYear + 1) - (yearMarriage) + "";
            }
        } else {
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayMarriage + "/" + monthMarriage + "/" + currentYear);

            if (yearMarriage >= 0) {
                bd_age = (currentYear) - (yearMarriage) + "";
            }
        }


        String bdLabel = "";
        int bdIconResId = 0;
        if (showZodiacSign) {
            bdLabel = getZodiacNameForDate(dayMarriage, monthMarriage, context);
            bdIconResId = getZodiacDrawableId(bdLabel, context);
        } else {
            if (showNameDays.equals("0")) {
                bdLabel = labelText;
            } else {
                bdLabel = "";
            }
        }


        int daysUntil = Integer.parseInt(daysLeft);
        // Parsing throws NumberFormatException if entryId holds anything other than digits, so the
        // contact id must be set before this is called.
        Uri contactUri = ContactDateReader.contactPhotoUri(Long.parseLong(entryId.getText() + ""));
        String endShortDateFormat = "dd/MM/yyyy".substring(0, "dd/MM/yyyy".length() - 5);


        if (didHeWrittenYear) {

            // Unlike the picked builders, the real 1-based month is used, so a valid date parses
            // with the full pattern: day 5, month picker 2 and year 1990 give "5/3/1990",
            // formatted as "05/03/1990".
            String did = dayNbrPicker.getValue() + "/" + monthMarriage + "/" + yearNbrPicker.getValue();
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                itemDate = format.parse(did);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                assert itemDate != null;
                itemDateFormat = "" + sdf.format(itemDate);
            } catch (ParseException e) {
                SimpleDateFormat sdf_small = new SimpleDateFormat("dd/MM", Locale.getDefault());
                try {
                    itemDate = sdf_small.parse(did);
                    SimpleDateFormat sdf_small_year = new SimpleDateFormat(endShortDateFormat, Locale.getDefault());
                    assert itemDate != null;
                    itemDateFormat = "" + sdf_small_year.format(itemDate);
                } catch (ParseException h) {
                    h.printStackTrace();
                    itemDateFormat = did;
                }
            }
            nameDayOrBirthday = bdLabel;

            birthdayEntry = new BirthdayEntry(
                    contactUri, entryName.getText() + "", itemDateFormat, daysUntil,
                    nameDayOrBirthday, Integer.parseInt(bd_age), entryId.getText() + "", bdIconResId, showNameDays, labelText);


        } else {


            // Day and month only, so the full-pattern parse throws and the dd/MM fallback gives
            // "05/03" for 5 March.
            String did = dayNbrPicker.getValue() + "/" + monthMarriage;
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                itemDate = format.parse(did);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                assert itemDate != null;
                itemDateFormat = "" + sdf.format(itemDate);
            } catch (ParseException e) {
                SimpleDateFormat sdf_small = new SimpleDateFormat("dd/MM", Locale.getDefault());
                try {
                    itemDate = sdf_small.parse(did);
                    SimpleDateFormat sdf_small_year = new SimpleDateFormat(endShortDateFormat, Locale.getDefault());
                    assert itemDate != null;
                    itemDateFormat = "" + sdf_small_year.format(itemDate);
                } catch (ParseException h) {
                    h.printStackTrace();
                    itemDateFormat = did;
                }
            }

            nameDayOrBirthday = bdLabel;


            birthdayEntry = new BirthdayEntry(
                    contactUri, entryName.getText() + "",
                    itemDateFormat, daysUntil, nameDayOrBirthday, -1,
                    entryId.getText() + "", bdIconResId, showNameDays, labelText);
        }
        return birthdayEntry;
    }


    /**
     * Sets up the four action rows of a contact dialog. Three indices are used: listItemPosition
     * picks the entry whose name and days-left drive the SMS list, entryPositionDialog picks the
     * entry whose key is used for the phone and email queries, and listViewPosition is handed to
     * ContactDialogs.viewContact. Rows with nothing to act on are hidden.
     */
    public static void showContactActions(Context context, ArrayList<BirthdayEntry> birthdaysArrayList, Dialog alertDialogObject, int listItemPosition, int entryPositionDialog, int listViewPosition) {

        LinearLayout llContact = alertDialogObject.findViewById(R.id.llcontact);
        LinearLayout llSms = alertDialogObject.findViewById(R.id.llsms);
        LinearLayout llCall = alertDialogObject.findViewById(R.id.llcall);
        LinearLayout llEmail = alertDialogObject.findViewById(R.id.llemail);

        //get sameNameContactNumbers
        final ArrayList<String> sameNameContactNumbers = new ArrayList<>();
        final ArrayList<String> sameNameContactLabels = new ArrayList<>();
        // Every other contact entry with the same days-left value (the same next date) is
        // collected so the SMS dialog can offer them too.
        int selectedDaysLeft = birthdaysArrayList.get(listItemPosition).getDaysLeft();
        int contomitId = -1;
        // Local "db" keys are not numbers, so the selected id stays -1 for them and no contact is
        // excluded from the same-day list.
        if (!birthdaysArrayList.get(listItemPosition).getKey().startsWith("db")) {
            contomitId = Integer.parseInt(birthdaysArrayList.get(listItemPosition).getKey());
        }
        // For each entry on the selected entry's day with a numeric key other than the selected
        // id, the key goes into sameNameContactNumbers and the name into sameNameContactLabels, so
        // the two lists stay index-aligned. Keys that do not start with "db" must parse as ints or
        // this loop throws.
        for (int i = 0; i < birthdaysArrayList.size(); i++) {
            if (birthdaysArrayList.get(i).getDaysLeft() == selectedDaysLeft) {
                if (!birthdaysArrayList.get(i).getKey().startsWith("db")) {
                    if (Integer.parseInt(birthdaysArrayList.get(i).getKey()) != contomitId) {
                        sameNameContactNumbers.add(birthdaysArrayList.get(i).getKey() + "");
                        sameNameContactLabels.add(birthdaysArrayList.get(i).getName());
                    }
                }
            }
        }


        //get numbers


        ArrayList<String> phones = new ArrayList<String>();
        // Both READ_CONTACTS and WRITE_CONTACTS must be granted; without them the phone list stays
        // empty and the call and SMS rows are hidden below.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // Selects every phone row whose CONTACT_ID equals the key of the entry at
            // entryPositionDialog; a local "db" key is not a numeric contact id.
            @SuppressLint("Recycle") Cursor pCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{birthdaysArrayList.get(entryPositionDialog).getKey() + ""}, null);


            assert pCur != null;
            if (pCur.moveToFirst()) {
                if (pCur.moveToFirst() && pCur.getCount() > 0) {
                    do {
                        String phone = "";
                        phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Spaces are removed from each number before it is handed to the dial and
                        // SMS dialogs.
                        phone = phone.replace(" ", "");
                        phones.add(phone);
                    } while (pCur.moveToNext());
                }
            }
            pCur.close();

        }


        //hide list if list empty
        if (phones.size() == 0) {
            // Call and SMS both need a phone number, so they are hidden or shown together.
            llCall.setVisibility(View.GONE);
            llSms.setVisibility(View.GONE);
        } else {
            llCall.setVisibility(View.VISIBLE);
            llSms.setVisibility(View.VISIBLE);
        }


        //hide open contact if db entry
        if (birthdaysArrayList.get(listItemPosition).getKey().startsWith("db")) {
            // A local entry has no provider contact to open, so its open-contact row is hidden.
            llContact.setVisibility(View.GONE);

        } else {
            llContact.setVisibility(View.VISIBLE);

        }

        final ArrayList<String> emails = new ArrayList<String>();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE};

        // Same permission rule as the phone query; with either permission missing the email row is
        // hidden.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Cursor emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{birthdaysArrayList.get(entryPositionDialog).getKey() + ""}, null);
            // A null cursor or one with no rows leaves the list empty; the null check before close
            // covers a query that returned nothing.
            if (emailCursor != null && emailCursor.moveToFirst() && emailCursor.getCount() > 0) {
                do {
                    emails.add(emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                } while (emailCursor.moveToNext());
            }
            if (emailCursor != null) {
                emailCursor.close();
            }

        }

        //hide  list if list empty
        if (emails.size() == 0) {
            llEmail.setVisibility(View.GONE);
        } else {
            llEmail.setVisibility(View.VISIBLE);
        }


        // The click handlers capture the lists built above, so they act on the numbers and
        // addresses found when the dialog was set up.
        llCall.setOnClickListener(hd -> {
            ContactDialogs.dialNumber(hd, context, phones, alertDialogObject);


        });
        // The SMS dialog gets the selected entry's name plus the same-day contact keys and names
        // gathered at the start.
        llSms.setOnClickListener(hd -> {
            ContactDialogs.showSmsDialog(hd, context, phones, alertDialogObject,
                    birthdaysArrayList.get(listItemPosition).getName(), sameNameContactNumbers, sameNameContactLabels);
        });

        llEmail.setOnClickListener(hd -> {
            ContactDialogs.emailAddress(hd, context, emails, alertDialogObject);


        });

        llContact.setOnClickListener(hd -> {
            // The contact is looked up through listViewPosition, not through the other two indices
            // used above.
            ContactDialogs.viewContact(context, alertDialogObject, birthdaysArrayList, listViewPosition);
        });
    }

    /**
     * Loads the avatar of data[i] into the ImageView according to a per-entry mode stored in
     * SharedPreferences under "photo_mode_" plus the entry key. Every mode shows the avatar
     * drawable as placeholder and crops the image to a circle. A mode other than 1, 2 or 3 loads
     * nothing and leaves the view as it was.
     */
    public static void loadContactPhoto(SharedPreferences prfs, int i, ArrayList<BirthdayEntry> data, ImageView ivContactImage) {
        String photoModeKey = "photo_mode_" + data.get(i).getKey();
        String customUriKey = "photo_uri_" + data.get(i).getKey();
        // Mode 2, the default when nothing is stored, uses the entry's own photo URI.
        int photoMode = prfs.getInt(photoModeKey, 2);
        if (photoMode == 2) {
            Picasso.get().load(data.get(i).getPhotoUri()).fit().centerCrop().placeholder(R.drawable.avatar).transform(new CircleCropTransformation()).into(ivContactImage);
        } else if (photoMode == 1) {
            // Mode 1 reads a custom URI string stored under "photo_uri_" plus the same key; an
            // absent value is read as an empty string.
            String customUriStr = prfs.getString(customUriKey, "");
            Uri customUri = Uri.parse(customUriStr);
            Picasso.get().load(customUri).fit().centerCrop().placeholder(R.drawable.avatar).transform(new CircleCropTransformation()).into(ivContactImage);
        } else if (photoMode == 3) {
            // Mode 3 passes a null URI; Picasso then makes no request and shows only the
            // placeholder.
            Picasso.get().load((Uri) null).fit().centerCrop().placeholder(R.drawable.avatar).transform(new CircleCropTransformation()).into(ivContactImage);
        }
    }

    public static Uri contactPhotoUri(Long contactId) {
        Uri contentUri = null;
        try {
            contentUri = (contactId == null) ? null : android.net.Uri.withAppendedPath(
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        } catch (Exception ignored) {
        }
        return contentUri;
    }


    /**
     * Sorts the list in place: 1 by days left ascending, 2 by name with a locale-aware Collator, 3
     * by years ascending. Any other value leaves the order unchanged. Collections.sort is stable,
     * so equal entries keep their previous order.
     */
    public static void sortEntries(int sortType, ArrayList<BirthdayEntry> entriesData, Context context) {
        if (sortType == 1) {
            Collections.sort(entriesData, (entry1, entry2) -> entry1.getDaysLeft().compareTo(entry2.getDaysLeft()));
        } else if (sortType == 2) {
            // The Collator uses the locale of the current resource configuration, so names sort by
            // that language's rules rather than by raw character codes.
            Collator collator = Collator.getInstance(context.getResources().getConfiguration().locale);
            Collections.sort(entriesData, (entry1, entry2) -> collator.compare(entry1.getName(), entry2.getName()));
        } else if (sortType == 3) {
            Collections.sort(entriesData, (entry1, entry2) -> entry1.getYears().compareTo(entry2.getYears()));
        }
    }

    /**
     * Formats the picked date as yyyy-MM-dd, or as --MM-dd when no year is included. For example,
     * 5 March gives "2000-03-05" with the year and "--03-05" without it.
     */
    public static String formatPickedDate(NumberPicker dayPicker, NumberPicker monthPicker, NumberPicker yearPicker, boolean includeYear) {
        String pickedDate = "";
        DecimalFormat mFormat = new DecimalFormat("00");
        // The month picker is zero-based, so 1 is added, and the "00" pattern zero-pads both
        // fields.
        String monthMarriage = mFormat.format(monthPicker.getValue() + 1);
        String dayMarriage = mFormat.format(dayPicker.getValue());
        if (includeYear) {
            pickedDate = yearPicker.getValue() + "-" + monthMarriage + "-" + dayMarriage;
        } else {
            pickedDate = "--" + monthMarriage + "-" + dayMarriage;
        }
        return pickedDate;
    }

    /**
     * Mutable pair returned by parseDateWithYear, holding the year text and the parsed date.
     */
    public static class YearDatePair<Y, D> {
        public Y year;
        public D date;

        YearDatePair(Y year, D date) {
            this.year = year;
            this.date = date;
        }
    }

    /**
     * Parses DateYear with each with-year format in order; the first success sets the year to its
     * four-digit yyyy text. Only when all of them throw are the without-year formats tried, and
     * then the year stays "0000", which callers read as no year because it parses to 0. If every
     * format fails the date is null.
     */
    public static YearDatePair<String, Date> parseDateWithYear(SimpleDateFormat[] formatsWithYear, SimpleDateFormat[] formatsWithoutYear, String DateYear) {
        String year = "0000";
        Date date = null;
        boolean t1 = false;
        for (SimpleDateFormat mysdf : formatsWithYear) {
            try {
                date = mysdf.parse(DateYear);
                if (date != null) {
                    t1 = true;
                    // The year comes from the parsed Date, not from the input text, so it is
                    // always four digits.
                    year = DateFormat.format("yyyy", date) + "";
                    break;
                }
            } catch (Exception ignored) {
            }
        }
        if (!t1) {
            for (SimpleDateFormat mysdf2 : formatsWithoutYear) {
                try {
                    date = mysdf2.parse(DateYear);
                    if (date != null) {
                        break;
                    }
                } catch (Exception ignored2) {
                }
            }
        }
        return new YearDatePair<>(year, date);
    }

    /**
     * Counts separators ('/', '-' or '.') to decide whether strBday carries a year. Exactly two
     * means day, month and year: it is parsed with shortDateFormat and the method returns true.
     * Any other count parses with the format minus its last five characters and returns false.
     * "05/03/1990" returns true; "05/03" returns false.
     */
    public static boolean parseBirthdayDate(String strBday, Calendar clBday, String shortDateFormat) {
        int slashCount = 0;
        for (int j = 0; j < strBday.length(); j++) {
            if (strBday.charAt(j) == '/' || strBday.charAt(j) == '-' || strBday.charAt(j) == '.') {
                slashCount++;
            }
        }
        if (slashCount == 2) {
            try {
                SimpleDateFormat fm = new SimpleDateFormat(shortDateFormat, Locale.getDefault());
                Date dateMys = fm.parse(strBday);
                assert dateMys != null;
                clBday.setTime(dateMys);
            } catch (ParseException ignored) {
            }
            // Returns true even when parsing failed; in that case clBday keeps whatever time it
            // already held.
            return true;
        }
        // shortDateFormat must be at least five characters and end in a five-character
        // separator-plus-year part such as "/yyyy", or the cut either throws or leaves a broken
        // pattern.
        String endShortDateFormat = shortDateFormat.substring(0, shortDateFormat.length() - 5);
        try {
            SimpleDateFormat fm = new SimpleDateFormat(endShortDateFormat, Locale.getDefault());
            Date dateMys = fm.parse(strBday);
            assert dateMys != null;
            clBday.setTime(dateMys);
        } catch (ParseException ignored2) {
        }
        return false;
    }

    /**
     * Returns a two-element array: index 0 is the age at the next occurrence (-1 when the year is
     * not positive), index 1 is the days until it. The passed-this-year test and the daysBetween
     * call match the entry builders, so today 10 March 2024 with 5 March 1990 picked gives {35,
     * 360}.
     */
    public static int[] computeAgeAndDaysUntil(NumberPicker dayMarriagePick, NumberPicker monthMarriagePick, NumberPicker yearMarriagePick) {
        int dayMarriage = dayMarriagePick.getValue();
        int monthMarriage = monthMarriagePick.getValue() + 1;
        int yearMarriage = yearMarriagePick.getValue();
        int positionMonth = monthMarriagePick.getValue();
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DATE);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);
        String bd_age = "-1";
        String daysLeft;
        boolean status = (currentMonth > positionMonth) || (positionMonth == currentMonth && currentDay > dayMarriage);
        if (status) {
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayMarriage + "/" + monthMarriage + "/" + (currentYear + 1));
            // This method requires a year above 0, while the entry builders accept 0 as well;
            // picker years start at 1900, so both tests pass for any picked year.
            if (yearMarriage > 0) {
                bd_age = ((currentYear + 1) - yearMarriage) + "";
            }
        } else {
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayMarriage + "/" + monthMarriage + "/" + currentYear);
            if (yearMarriage > 0) {
                bd_age = (currentYear - yearMarriage) + "";
            }
        }
        return new int[]{Integer.parseInt(bd_age), Integer.parseInt(daysLeft)};
    }

    /**
     * Configures the three pickers to show the date in cl. The day maximum follows cl's month: 31
     * or 30 days, and for February 29 or 28 by leap year when isMarriage is set, but always 29
     * otherwise. Years run from 1900 to 2200.
     */
    public static void setupDatePickers(Calendar cl, NumberPicker newDayPicker, NumberPicker newMonthPicker, NumberPicker newYearPicker, Context context, boolean isMarriage) {
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling.
        newDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        newMonthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        newYearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        int contactDay = cl.get(Calendar.DATE);
        int contactMonth = cl.get(Calendar.MONTH);
        int contactYear = cl.get(Calendar.YEAR);
        newDayPicker.setMinValue(1);
        // Zero-based indices of the 31-day months: January, March, May, July, August, October,
        // December.
        boolean hasThirtyOneDays = (contactMonth == 0 || contactMonth == 2 || contactMonth == 4 || contactMonth == 6 || contactMonth == 7 || contactMonth == 9 || contactMonth == 11);
        if (isMarriage) {
            if (hasThirtyOneDays) {
                newDayPicker.setMaxValue(31);
            } else if (contactMonth == 3 || contactMonth == 5 || contactMonth == 8 || contactMonth == 10) {
                newDayPicker.setMaxValue(30);
            } else if (contactMonth == 1) {
                if (CalendarUtils.isLeapYear(contactYear)) {
                    newDayPicker.setMaxValue(29);
                } else {
                    newDayPicker.setMaxValue(28);
                }
            }
        } else if (hasThirtyOneDays) {
            newDayPicker.setMaxValue(31);
        } else if (contactMonth == 3 || contactMonth == 5 || contactMonth == 8 || contactMonth == 10) {
            newDayPicker.setMaxValue(30);
        } else if (contactMonth == 1) {
            // Without isMarriage, February always allows 29 days whatever the year: for cl in
            // February 2023 the maximum is 28 with isMarriage and 29 without.
            newDayPicker.setMaxValue(29);
        }
        newMonthPicker.setMinValue(0);
        newMonthPicker.setMaxValue(11);
        // The ranges are set before the values, because NumberPicker.setValue forces a value
        // outside the current range back into it; a 1900 to 2200 range also means a contact year
        // outside it cannot be shown as such.
        newYearPicker.setMaxValue(2200);
        newYearPicker.setMinValue(1900);
        newDayPicker.setValue(contactDay);
        newYearPicker.setValue(contactYear);
        // The twelve localized month names line up with the 0 to 11 range set above, so index 2
        // shows March.
        newMonthPicker.setDisplayedValues(new String[]{context.getResources().getString(R.string.jan), context.getResources().getString(R.string.feb), context.getResources().getString(R.string.mar), context.getResources().getString(R.string.apr), context.getResources().getString(R.string.ma), context.getResources().getString(R.string.jun), context.getResources().getString(R.string.jul), context.getResources().getString(R.string.aug), context.getResources().getString(R.string.sep), context.getResources().getString(R.string.oct), context.getResources().getString(R.string.nov), context.getResources().getString(R.string.dec)});
        newMonthPicker.setValue(contactMonth);
    }

    /**
     * Resets the pickers to 1 January 1980 and installs listeners that keep the day maximum in
     * step with the month and year. setMaxValue lowers the current day when it is above the new
     * maximum, so day 31 becomes 30 on a switch to April.
     */
    public static void initDatePickers(NumberPicker dayPicker, NumberPicker monthPicker, NumberPicker yearPicker, Context context, boolean isMarriage) {
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setValue(1);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setValue(0);
        yearPicker.setMaxValue(2200);
        yearPicker.setMinValue(1900);
        yearPicker.setValue(1980);
        monthPicker.setDisplayedValues(new String[]{context.getResources().getString(R.string.jan), context.getResources().getString(R.string.feb), context.getResources().getString(R.string.mar), context.getResources().getString(R.string.apr), context.getResources().getString(R.string.ma), context.getResources().getString(R.string.jun), context.getResources().getString(R.string.jul), context.getResources().getString(R.string.aug), context.getResources().getString(R.string.sep), context.getResources().getString(R.string.oct), context.getResources().getString(R.string.nov), context.getResources().getString(R.string.dec)});
        // On a month change, the day maximum follows the same rules as setupDatePickers, using the
        // year picker's current value for the leap-year check when isMarriage is set.
        monthPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            dayPicker.setMinValue(1);
            if (isMarriage) {
                if (monthPicker.getValue() == 0 || monthPicker.getValue() == 2 || monthPicker.getValue() == 4 || monthPicker.getValue() == 6 || monthPicker.getValue() == 7 || monthPicker.getValue() == 9 || monthPicker.getValue() == 11) {
                    dayPicker.setMaxValue(31);
                } else if (monthPicker.getValue() == 3 || monthPicker.getValue() == 5 || monthPicker.getValue() == 8 || monthPicker.getValue() == 10) {
                    dayPicker.setMaxValue(30);
                } else if (monthPicker.getValue() == 1) {
                    if (CalendarUtils.isLeapYear(yearPicker.getValue())) {
                        dayPicker.setMaxValue(29);
                    } else {
                        dayPicker.setMaxValue(28);
                    }
                }
            } else if (monthPicker.getValue() == 0 || monthPicker.getValue() == 2 || monthPicker.getValue() == 4 || monthPicker.getValue() == 6 || monthPicker.getValue() == 7 || monthPicker.getValue() == 9 || monthPicker.getValue() == 11) {
                dayPicker.setMaxValue(31);
            } else if (monthPicker.getValue() == 3 || monthPicker.getValue() == 5 || monthPicker.getValue() == 8 || monthPicker.getValue() == 10) {
                dayPicker.setMaxValue(30);
            } else if (monthPicker.getValue() == 1) {
                dayPicker.setMaxValue(29);
            }
        });
        // On a year change, only February is affected in practice; this listener applies the
        // leap-year rule whatever isMarriage is, so February drops to 28 days in a non-leap year.
        yearPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            dayPicker.setMinValue(1);
            if (monthPicker.getValue() == 0 || monthPicker.getValue() == 2 || monthPicker.getValue() == 4 || monthPicker.getValue() == 6 || monthPicker.getValue() == 7 || monthPicker.getValue() == 9 || monthPicker.getValue() == 11) {
                dayPicker.setMaxValue(31);
            } else if (monthPicker.getValue() == 3 || monthPicker.getValue() == 5 || monthPicker.getValue() == 8 || monthPicker.getValue() == 10) {
                dayPicker.setMaxValue(30);
            } else if (monthPicker.getValue() == 1) {
                if (CalendarUtils.isLeapYear(yearPicker.getValue())) {
                    dayPicker.setMaxValue(29);
                } else {
                    dayPicker.setMaxValue(28);
                }
            }
        });
    }

    /**
     * Applies the same day-range rules as the month listener in initDatePickers, for callers that
     * change the month picker without going through that listener.
     */
    public static void updateDayPickerRange(NumberPicker dayPicker, NumberPicker monthPicker, NumberPicker yearPicker, boolean isMarriage) {
        dayPicker.setMinValue(1);
        if (isMarriage) {
            if (monthPicker.getValue() == 0 || monthPicker.getValue() == 2 || monthPicker.getValue() == 4 || monthPicker.getValue() == 6 || monthPicker.getValue() == 7 || monthPicker.getValue() == 9 || monthPicker.getValue() == 11) {
                dayPicker.setMaxValue(31);
            } else if (monthPicker.getValue() == 3 || monthPicker.getValue() == 5 || monthPicker.getValue() == 8 || monthPicker.getValue() == 10) {
                dayPicker.setMaxValue(30);
            } else if (monthPicker.getValue() == 1) {
                if (CalendarUtils.isLeapYear(yearPicker.getValue())) {
                    dayPicker.setMaxValue(29);
                } else {
                    dayPicker.setMaxValue(28);
                }
            }
        } else if (monthPicker.getValue() == 0 || monthPicker.getValue() == 2 || monthPicker.getValue() == 4 || monthPicker.getValue() == 6 || monthPicker.getValue() == 7 || monthPicker.getValue() == 9 || monthPicker.getValue() == 11) {
            dayPicker.setMaxValue(31);
        } else if (monthPicker.getValue() == 3 || monthPicker.getValue() == 5 || monthPicker.getValue() == 8 || monthPicker.getValue() == 10) {
            dayPicker.setMaxValue(30);
        } else if (monthPicker.getValue() == 1) {
            dayPicker.setMaxValue(29);
        }
    }

    /**
     * Applies the same day-range rules as the year listener in initDatePickers: February gets 29
     * or 28 days by leap year, with no isMarriage flag.
     */
    public static void updateDayPickerRangeForYear(NumberPicker dayPicker, NumberPicker monthPicker, NumberPicker yearPicker) {
        dayPicker.setMinValue(1);
        if (monthPicker.getValue() == 0 || monthPicker.getValue() == 2 || monthPicker.getValue() == 4 || monthPicker.getValue() == 6 || monthPicker.getValue() == 7 || monthPicker.getValue() == 9 || monthPicker.getValue() == 11) {
            dayPicker.setMaxValue(31);
        } else if (monthPicker.getValue() == 3 || monthPicker.getValue() == 5 || monthPicker.getValue() == 8 || monthPicker.getValue() == 10) {
            dayPicker.setMaxValue(30);
        } else if (monthPicker.getValue() == 1) {
            if (CalendarUtils.isLeapYear(yearPicker.getValue())) {
                dayPicker.setMaxValue(29);
            } else {
                dayPicker.setMaxValue(28);
            }
        }
    }

    /**
     * Maps a localized zodiac name, as returned by getZodiacName, to a drawable resource id by
     * comparing it with each zodiac string in turn. The comparison is exact, so the label must
     * come from the same resources and locale.
     */
    public static int getZodiacDrawableId(String zodiacLabel, Context context) {
        String drawableName = "";
        if (zodiacLabel.equals(context.getResources().getString(R.string.aries))) {
            drawableName = "zodiac_aries";
        } else if (zodiacLabel.equals(context.getResources().getString(R.string.gemini))) {
            drawableName = "zodiac_gemini";
        } else if (zodiacLabel.equals(context.getResources().getString(R.string.taurus))) {
            drawableName = "zodiac_taurus";
        } else if (zodiacLabel.equals(context.getResources().getString(R.string.cancer))) {
            drawableName = "zodiac_cancer";
        } else if (zodiacLabel.equals(context.getResources().getString(R.string.leo))) {
            drawableName = "zodiac_leo";
        } else if (zodiacLabel.equals(context.getResources().getString(R.string.virgo))) {
            drawableName = "zodiac_virgo";
        } else if (zodiacLabel.equals(context.getResources().getString(R.string.libra))) {
            drawableName = "zodiac_libra";
        } else if (zodiacLabel.equals(context.getResources().getString(R.string.scorpio))) {
            drawableName = "zodiac_scorpio";
        } else if (zodiacLabel.equals(context.getResources().getString(R.string.sagittarius))) {
            drawableName = "zodiac_sagittarius";
        } else if (zodiacLabel.equals(context.getResources().getString(R.string.capricorn))) {
            drawableName = "zodiac_capricorn";
        } else if (zodiacLabel.equals(context.getResources().getString(R.string.aquarius))) {
            drawableName = "zodiac_aquarius";
        } else if (zodiacLabel.equals(context.getResources().getString(R.string.pisces))) {
            drawableName = "zodiac_pisces";
        }
        // An unmatched label leaves no drawable name; getIdentifier returns 0 when it finds no
        // resource, which matches the 0 the builders use for no icon.
        return context.getResources().getIdentifier("com.alnoro.eortologio:drawable/" + drawableName, null, null);
    }

    /**
     * Takes a 1-based month and returns the localized zodiac name for that day. In each month,
     * days after the cutoff belong to the next sign: 21 March gives Aries and 20 March gives
     * Pisces. A month outside 1 to 12 gives "".
     */
    public static String getZodiacNameForDate(int daySelected, int monthSelected, Context context) {
        String val = "";
        switch (monthSelected) {
            case 1:
                // January: from the 20th on it is Aquarius (index 11), before that Capricorn
                // (index 10).
                val = daySelected > 19 ? getZodiacName(11, context) : getZodiacName(10, context);
                break;
            case 2:
                val = daySelected > 19 ? getZodiacName(12, context) : getZodiacName(11, context);
                break;
            case 3:
                val = daySelected > 20 ? getZodiacName(1, context) : getZodiacName(12, context);
                break;
            case 4:
                val = daySelected > 20 ? getZodiacName(2, context) : getZodiacName(1, context);
                break;
            case 5:
                val = daySelected > 20 ? getZodiacName(3, context) : getZodiacName(2, context);
                break;
            case 6:
                val = daySelected > 21 ? getZodiacName(4, context) : getZodiacName(3, context);
                break;
            case 7:
                val = daySelected > 22 ? getZodiacName(5, context) : getZodiacName(4, context);
                break;
            case 8:
                val = daySelected > 22 ? getZodiacName(6, context) : getZodiacName(5, context);
                break;
            case 9:
                val = daySelected > 22 ? getZodiacName(7, context) : getZodiacName(6, context);
                break;
            case 10:
                val = daySelected > 22 ? getZodiacName(8, context) : getZodiacName(7, context);
                break;
            case 11:
                val = daySelected > 21 ? getZodiacName(9, context) : getZodiacName(8, context);
                break;
            case 12:
                val = daySelected > 20 ? getZodiacName(10, context) : getZodiacName(9, context);
                break;
        }
        return val;
    }

    /**
     * Index 1 is Aries and the order runs to 12, Pisces; getZodiacNameForDate relies on this
     * order. Any other index gives "".
     */
    public static String getZodiacName(int pos, Context context) {
        String zodiac;
        switch (pos) {
            case 1:
                zodiac = context.getResources().getString(R.string.aries);
                break;
            case 2:
                zodiac = context.getResources().getString(R.string.taurus);
                break;
            case 3:
                zodiac = context.getResources().getString(R.string.gemini);
                break;
            case 4:
                zodiac = context.getResources().getString(R.string.cancer);
                break;
            case 5:
                zodiac = context.getResources().getString(R.string.leo);
                break;
            case 6:
                zodiac = context.getResources().getString(R.string.virgo);
                break;
            case 7:
                zodiac = context.getResources().getString(R.string.libra);
                break;
            case 8:
                zodiac = context.getResources().getString(R.string.scorpio);
                break;
            case 9:
                zodiac = context.getResources().getString(R.string.sagittarius);
                break;
            case 10:
                zodiac = context.getResources().getString(R.string.capricorn);
                break;
            case 11:
                zodiac = context.getResources().getString(R.string.aquarius);
                break;
            case 12:
                zodiac = context.getResources().getString(R.string.pisces);
                break;
            default:
                zodiac = "";
                break;
        }
        return zodiac;
    }

    /**
     * Returns event rows of custom, anniversary or other type (0, 1 and 2), with name, contact id,
     * start date, type and label. The caller must close the cursor, which may be null; the query
     * needs READ_CONTACTS.
     */
    public static Cursor queryAnniversaries(Context context) {
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Event.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Event.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Event.START_DATE,
                        ContactsContract.CommonDataKinds.Event.TYPE,
                        ContactsContract.CommonDataKinds.Event.LABEL},
                ContactsContract.Data.MIMETYPE + "= ? AND (data2=1 OR data2=2 OR data2=0)",
                new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE},
                null);
    }

    /**
     * Returns birthday-type event rows with name, contact id and start date only; as with
     * queryAnniversaries, the caller closes the cursor and it may be null.
     */
    public static Cursor queryBirthdays(Context context) {
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Event.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Event.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Event.START_DATE},
                ContactsContract.Data.MIMETYPE + "= ? AND "
                        + ContactsContract.CommonDataKinds.Event.TYPE + "="
                        + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY,
                new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE},
                null);
    }

    /**
     * Applies one operation as a single-item batch. static synchronized serializes concurrent
     * callers on the class. Remote and apply failures are only printed, so the caller cannot tell
     * whether the change was made; other exceptions, such as a missing permission, still
     * propagate.
     */
    public static synchronized void applyContactOperation(ContentProviderOperation operation, Context context) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(operation);
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }


    /**
     * Collects the anniversary events that fall on the day and month of displayedCal, first from
     * the contacts provider and then from the local AnniversaryRecord store. The year of an event
     * never matters, only its day and month. Provider entries carry their contact's photo URI;
     * local ones carry none and have "db1_" added before their name.
     */
    public static List<ContactEvent> loadAnniversaryEvents(Calendar displayedCal, Context context) {
        List<ContactEvent> anniversaries = new ArrayList<>();
        String selectionClause = Data.MIMETYPE + "= ? AND (" +
                CommonDataKinds.Event.TYPE + "=" + CommonDataKinds.Event.TYPE_ANNIVERSARY + " OR " +
                CommonDataKinds.Event.TYPE + "=" + CommonDataKinds.Event.TYPE_OTHER + " OR " +
                CommonDataKinds.Event.TYPE + "=" + CommonDataKinds.Event.TYPE_CUSTOM + ")";
        String[] eventProjection = new String[]{
                CommonDataKinds.Event.DISPLAY_NAME,
                CommonDataKinds.Event.CONTACT_ID,
                CommonDataKinds.Event.START_DATE,
                CommonDataKinds.Event.TYPE,
                CommonDataKinds.Event.LABEL
        };
        String[] selectionArgs = new String[]{CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        // The resource block closes the cursor, and the catch swallows any failure (a null cursor,
        // a denied permission, a non-numeric id), keeping whatever was collected so far and going
        // on to the local records.
        try (Cursor eventCursor = context.getContentResolver().query(Data.CONTENT_URI, eventProjection, selectionClause, selectionArgs, null)) {
            // moveToFirst is reached only when there are rows, so the do-while never reads an
            // empty cursor.
            if (eventCursor.getCount() > 0) {
                eventCursor.moveToFirst();
                do {
                    String eventDateString = eventCursor.getString(eventCursor.getColumnIndex(CommonDataKinds.Event.START_DATE));
                    String displayName = eventCursor.getString(eventCursor.getColumnIndex(CommonDataKinds.Event.DISPLAY_NAME));
                    // CONTACT_ID is read as text and parsed to int; a value that does not parse
                    // throws and ends the provider loop through the outer catch.
                    int contactId = Integer.parseInt(eventCursor.getString(eventCursor.getColumnIndex(CommonDataKinds.Event.CONTACT_ID)));
                    SimpleDateFormat[] dateFormatsWithYear = CalendarUtils.dateFormatsWithYear;
                    SimpleDateFormat[] dateFormatsWithoutYear = CalendarUtils.dateFormatsWithoutYear;
                    Date eventDate = null;
                    boolean found = false;
                    // Formats with a year are tried first so a full date is not cut short by a
                    // shorter pattern; the day-and-month formats are the fallback.
                    for (SimpleDateFormat sdf : dateFormatsWithYear) {
                        try {
                            eventDate = sdf.parse(eventDateString);
                            if (eventDate != null) {
                                found = true;
                                break;
                            }

                        } catch (Exception e) {
                        }
                    }
                    if (!found) {
                        for (SimpleDateFormat sdf : dateFormatsWithoutYear) {
                            try {
                                eventDate = sdf.parse(eventDateString);
                                if (eventDate != null) {
                                    break;
                                }

                            } catch (Exception e) {
                            }
                        }
                    }

                    // A date that none of the formats parse skips only this event.
                    if (eventDate == null) {
                        // continue in a do-while still runs the moveToNext condition, so the
                        // cursor advances to the next row.
                        continue;
                    }
                    int eventDay = Integer.parseInt(DateFormat.format("d", eventDate).toString());
                    // The month is shifted to zero-based so it matches the scale that
                    // EortologioUtils.getMonth must return for the comparison below.
                    int eventMonth = Integer.parseInt(DateFormat.format("M", eventDate).toString()) - 1;
                    if (eventDay == EortologioUtils.getDayOfMonth(displayedCal) && eventMonth == EortologioUtils.getMonth(displayedCal)) {
                        anniversaries.add(new ContactEvent(displayName, ContactDateReader.contactPhotoUri(Long.valueOf(contactId)), contactId, false));
                    }
                } while (eventCursor.moveToNext());
                // The resource block would close the cursor as well; this close runs only when
                // there were rows.
                eventCursor.close();
            }
        } catch (Exception ignored) {
        }
        // Local records run after the provider loop and outside its try, so a failed provider
        // query does not stop them.
        for (BirthdayRecord record : new AnniversaryRecord(context).getAll()) {

            String eventDateString = record.getDate();
            SimpleDateFormat[] dateFormatsWithYear = CalendarUtils.dateFormatsWithYear;
            SimpleDateFormat[] dateFormatsWithoutYear = CalendarUtils.dateFormatsWithoutYear;
            Date eventDate = null;
            boolean found = false;
            for (SimpleDateFormat sdf : dateFormatsWithYear) {
                try {
                    eventDate = sdf.parse(eventDateString);
                    if (eventDate != null) {
                        found = true;
                        break;
                    }

                } catch (Exception e) {
                }
            }
            if (!found) {
                for (SimpleDateFormat sdf : dateFormatsWithoutYear) {
                    try {
                        eventDate = sdf.parse(eventDateString);
                        if (eventDate != null) {
                            break;
                        }

                    } catch (Exception e) {
                    }
                }
            }

            // A date that none of the formats parse skips only this event.
            if (eventDate == null) {
                continue;
            }
            int eventDay = Integer.parseInt(DateFormat.format("d", eventDate).toString());
            int eventMonth = Integer.parseInt(DateFormat.format("M", eventDate).toString()) - 1;
            if (eventDay == EortologioUtils.getDayOfMonth(displayedCal) && eventMonth == EortologioUtils.getMonth(displayedCal)) {
                // Local records have no photo URI, and their id comes from the record instead of a
                // contact.
                anniversaries.add(new ContactEvent("db1_" + record.getName(), null, record.id, false));
            }


        }

        return anniversaries;
    }

    /**
     * Same two-source scan as loadAnniversaryEvents but for birthday-type provider rows and the
     * local BirthdayLoader store, with "db_" added before local names.
     */
    public static List<ContactEvent> loadBirthdayEvents(Calendar displayedCal, Context context) {
        List<ContactEvent> results = new ArrayList<>();
        String selectionClause = Data.MIMETYPE + "= ? AND " +
                CommonDataKinds.Event.TYPE + "=" + CommonDataKinds.Event.TYPE_BIRTHDAY;
        String[] eventProjection = new String[]{
                CommonDataKinds.Event.DISPLAY_NAME,
                CommonDataKinds.Event.CONTACT_ID,
                CommonDataKinds.Event.START_DATE
        };
        String[] selectionArgs = new String[]{CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        // As in loadAnniversaryEvents, any failure in the provider query or its rows is swallowed
        // and the local records are still read.
        try (Cursor eventCursor = context.getContentResolver().query(Data.CONTENT_URI, eventProjection, selectionClause, selectionArgs, null)) {
            if (eventCursor.getCount() > 0) {
                eventCursor.moveToFirst();
                do {
                    String eventDateString = eventCursor.getString(eventCursor.getColumnIndex(CommonDataKinds.Event.START_DATE));
                    String displayName = eventCursor.getString(eventCursor.getColumnIndex(CommonDataKinds.Event.DISPLAY_NAME));
                    int contactId = Integer.parseInt(eventCursor.getString(eventCursor.getColumnIndex(CommonDataKinds.Event.CONTACT_ID)));
                    SimpleDateFormat[] dateFormatsWithYear = CalendarUtils.dateFormatsWithYear;
                    SimpleDateFormat[] dateFormatsWithoutYear = CalendarUtils.dateFormatsWithoutYear;
                    Date eventDate = null;
                    boolean found = false;
                    for (SimpleDateFormat sdf : dateFormatsWithYear) {
                        try {
                            eventDate = sdf.parse(eventDateString);
                            if (eventDate != null) {
                                found = true;
                                break;
                            }

                        } catch (Exception e) {
                        }
                    }
                    if (!found) {
                        for (SimpleDateFormat sdf : dateFormatsWithoutYear) {
                            try {
                                eventDate = sdf.parse(eventDateString);
                                if (eventDate != null) {
                                    break;
                                }

                            } catch (Exception e) {
                            }
                        }
                    }

                    // A date that none of the formats parse skips only this event.
                    if (eventDate == null) {
                        // Advances to the next cursor row through the do-while condition, skipping
                        // only this event.
                        continue;
                    }
                    int eventDay = Integer.parseInt(DateFormat.format("d", eventDate).toString());
                    int eventMonth = Integer.parseInt(DateFormat.format("M", eventDate).toString()) - 1;
                    if (eventDay == EortologioUtils.getDayOfMonth(displayedCal) && eventMonth == EortologioUtils.getMonth(displayedCal)) {
                        results.add(new ContactEvent(displayName, ContactDateReader.contactPhotoUri(Long.valueOf(contactId)), contactId, false));
                    }
                } while (eventCursor.moveToNext());
                eventCursor.close();
            }
        } catch (Exception ignored) {
        }
        // Each local record's date text goes through the same with-year then without-year parsing
        // as the provider rows.
        for (BirthdayRecord record : new BirthdayLoader(context).getAll()) {

            String eventDateString = record.getDate();
            SimpleDateFormat[] dateFormatsWithYear = CalendarUtils.dateFormatsWithYear;
            SimpleDateFormat[] dateFormatsWithoutYear = CalendarUtils.dateFormatsWithoutYear;
            Date eventDate = null;
            boolean found = false;
            for (SimpleDateFormat sdf : dateFormatsWithYear) {
                try {
                    eventDate = sdf.parse(eventDateString);
                    if (eventDate != null) {
                        found = true;
                        break;
                    }

                } catch (Exception e) {
                }
            }
            if (!found) {
                for (SimpleDateFormat sdf : dateFormatsWithoutYear) {
                    try {
                        eventDate = sdf.parse(eventDateString);
                        if (eventDate != null) {
                            break;
                        }

                    } catch (Exception e) {
                    }
                }
            }

            // A date that none of the formats parse skips only this event.
            if (eventDate == null) {
                continue;
            }
            int eventDay = Integer.parseInt(DateFormat.format("d", eventDate).toString());
            int eventMonth = Integer.parseInt(DateFormat.format("M", eventDate).toString()) - 1;
            if (eventDay == EortologioUtils.getDayOfMonth(displayedCal) && eventMonth == EortologioUtils.getMonth(displayedCal)) {
                // Local birthdays have no photo URI and keep their record id.
                results.add(new ContactEvent("db_" + record.getName(), null, record.id, false));
            }


        }

        return results;
    }


    /**
     * Rewrites dataText in the field order and separator of dataFormat. The separator is the first
     * of "/", "-" or "." found in dataFormat; the order comes from its first letter. A date with a
     * year, such as 5 March 1990 with "MM.dd.yyyy", gives "03.05.1990"; without a year it gives
     * day-month for "d" and month-day for "M" or "y". Any other format gives "".
     */
    public static String formatDateText(String dataFormat, String dataText) {
        String val = "";

        SimpleDateFormat[] formatsWithYear = CalendarUtils.dateFormatsWithYear;
        SimpleDateFormat[] formatsWithoutYear = CalendarUtils.dateFormatsWithoutYear;
        // parseDateWithYear runs twice, once for the year and once for the date; both calls parse
        // the same text and get the same result.
        String DateYear = parseDateWithYear(formatsWithYear, formatsWithoutYear, dataText).year;
        Date dateMys = parseDateWithYear(formatsWithYear, formatsWithoutYear, dataText).date;
        String DateDay = DateFormat.format("dd", dateMys) + "";
        String DateMonth = DateFormat.format("MM", dateMys) + "";


        // "0000", the no-year marker, parses to 0, so any year up to 1000 is treated as missing
        // and the short form is built.
        if (Integer.parseInt(DateYear) > 1000) {
            if (dataFormat.contains("/")) {
                if (dataFormat.startsWith("d")) {
                    val = DateDay + "/" + DateMonth + "/" + DateYear;

                } else if (dataFormat.startsWith("M")) {
                    val = DateMonth + "/" + DateDay + "/" + DateYear;

                } else if (dataFormat.startsWith("y")) {
                    val = DateYear + "/" + DateMonth + "/" + DateDay;
                }
            } else if (dataFormat.contains("-")) {
                if (dataFormat.startsWith("d")) {
                    val = DateDay + "-" + DateMonth + "-" + DateYear;

                } else if (dataFormat.startsWith("M")) {
                    val = DateMonth + "-" + DateDay + "-" + DateYear;

                } else if (dataFormat.startsWith("y")) {
                    val = DateYear + "-" + DateMonth + "-" + DateDay;
                }
            } else if (dataFormat.contains(".")) {
                if (dataFormat.startsWith("d")) {
                    val = DateDay + "." + DateMonth + "." + DateYear;

                } else if (dataFormat.startsWith("M")) {
                    val = DateMonth + "." + DateDay + "." + DateYear;

                } else if (dataFormat.startsWith("y")) {
                    val = DateYear + "." + DateMonth + "." + DateDay;
                }
            }

        } else {
            if (dataFormat.contains("/")) {
                if (dataFormat.startsWith("d")) {
                    val = DateDay + "/" + DateMonth;

                } else if (dataFormat.startsWith("M")) {
                    val = DateMonth + "/" + DateDay;

                } else if (dataFormat.startsWith("y")) {
                    // A year-first format has no year to lead with, so the month leads:
                    // "yyyy/MM/dd" gives "03/05" for 5 March.
                    val = DateMonth + "/" + DateDay;
                }
            } else if (dataFormat.contains("-")) {
                if (dataFormat.startsWith("d")) {
                    val = DateDay + "-" + DateMonth;

                } else if (dataFormat.startsWith("M")) {
                    val = DateMonth + "-" + DateDay;

                } else if (dataFormat.startsWith("y")) {
                    val = DateMonth + "-" + DateDay;
                }
            } else if (dataFormat.contains(".")) {
                if (dataFormat.startsWith("d")) {
                    val = DateDay + "." + DateMonth;

                } else if (dataFormat.startsWith("M")) {
                    val = DateMonth + "." + DateDay;

                } else if (dataFormat.startsWith("y")) {
                    val = DateMonth + "." + DateDay;
                }
            }

        }
        return val;
    }

    /**
     * Builds a local "db_" entry from a date already parsed, for example by parseDateWithYear.
     * DateYear is the year text, and anything up to 1000 (such as "0000") means no year. The key
     * is "db_" plus dateTmp, the name comes from the record and the label is only a zodiac name.
     */
    public static BirthdayEntry createRecordEntry(Date mys, String DateYear, String dateTmp, BirthdayRecord currentBirthdayRecord, Context context, boolean showZodiacSign) {
        BirthdayEntry birthdayEntry;
        String DateDay = DateFormat.format("dd", mys) + "";
        String DateMonth = DateFormat.format("MM", mys) + "";

        String bd_age = "-1";
        String daysLeft;
        // Day and month are read from the parsed date as 1-based numbers; positionMonth turns the
        // month back into Calendar's zero-based scale for the passed-this-year test.
        int dayBirthday = Integer.parseInt(DateFormat.format("dd", mys).toString());
        int monthBirthday = Integer.parseInt(DateFormat.format("MM", mys).toString());
        int yearBirthday = Integer.parseInt(DateYear);
        int positionMonth = monthBirthday - 1;
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DATE);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);
        // Same passed-this-year test as the picker builders: today 10 March with a 5 March date
        // targets next year.
        if ((currentMonth > positionMonth) || (positionMonth == currentMonth && currentDay > dayBirthday)) {
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayBirthday + "/" + monthBirthday + "/" + (currentYear + 1));
            // Years up to 1000 count as missing, so the age stays -1 and the entry is shown
            // without a year.
            if (yearBirthday <= 1000) {
                bd_age = "-1";
            } else {
                bd_age = (currentYear + 1) - yearBirthday + "";
            }

        } else {
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayBirthday + "/" + monthBirthday + "/" + currentYear);
            if (yearBirthday <= 1000) {
                bd_age = "-1";
            } else {
                bd_age = (currentYear) - yearBirthday + "";
            }
        }


        String bdLabel = "";
        int bdIconResId = 0;
        if (showZodiacSign) {
            bdLabel = getZodiacNameForDate(dayBirthday, monthBirthday, context);
            bdIconResId = getZodiacDrawableId(bdLabel, context);
        }

        int daysUntil = Integer.parseInt(daysLeft);
        String bd_contactId = "db_" + dateTmp;
        String endShortDateFormat = "dd/MM/yyyy".substring(0, "dd/MM/yyyy".length() - 5);


        String itemDateFormat;

        Date itemDate;
        // With a year, "05/03/1990" parses and formats back unchanged; without one, the two-field
        // did falls back to dd/MM.
        if (Integer.parseInt(DateYear) > 1000) {
            String did = DateDay + "/" + DateMonth + "/" + DateYear;
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                itemDate = format.parse(did);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                assert itemDate != null;
                itemDateFormat = "" + sdf.format(itemDate);
            } catch (ParseException e) {
                SimpleDateFormat sdf_small = new SimpleDateFormat("dd/MM", Locale.getDefault());
                try {
                    itemDate = sdf_small.parse(did);
                    SimpleDateFormat sdf_small_year = new SimpleDateFormat(endShortDateFormat, Locale.getDefault());
                    assert itemDate != null;
                    itemDateFormat = "" + sdf_small_year.format(itemDate);
                } catch (ParseException h) {
                    h.printStackTrace();
                    itemDateFormat = did;
                }

            }
            String nameDayOrBirthday = bdLabel;


            birthdayEntry = new BirthdayEntry(null, currentBirthdayRecord.getName(), itemDateFormat, daysUntil, nameDayOrBirthday, Integer.parseInt(bd_age), bd_contactId, bdIconResId);
        } else {


            // The parse with the full pattern always throws here, so the result comes from the
            // dd/MM fallback, such as "05/03".
            String did = DateDay + "/" + DateMonth;
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                itemDate = format.parse(did);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                assert itemDate != null;
                itemDateFormat = "" + sdf.format(itemDate);
            } catch (ParseException e) {
                SimpleDateFormat sdf_small = new SimpleDateFormat("dd/MM", Locale.getDefault());
                try {
                    itemDate = sdf_small.parse(did);
                    SimpleDateFormat sdf_small_year = new SimpleDateFormat(endShortDateFormat, Locale.getDefault());
                    assert itemDate != null;
                    itemDateFormat = "" + sdf_small_year.format(itemDate);
                } catch (ParseException h) {
                    h.printStackTrace();
                    itemDateFormat = did;
                }
            }


            String nameDayOrBirthday = bdLabel;
            birthdayEntry = new BirthdayEntry(null, currentBirthdayRecord.getName(), itemDateFormat, daysUntil, nameDayOrBirthday, -1, bd_contactId, bdIconResId);
        }
        return birthdayEntry;
    }

    /**
     * Same steps as createRecordEntry; only the key prefix differs, "db1_" instead of "db_", which
     * is the prefix loadAnniversaryEvents also puts on local names.
     */
    public static BirthdayEntry createAltRecordEntry(Date mys, String DateYear, String dateTmp, BirthdayRecord currentBirthdayRecord, Context context, boolean showZodiacSign) {
        BirthdayEntry birthdayEntry;
        String DateDay = DateFormat.format("dd", mys) + "";
        String DateMonth = DateFormat.format("MM", mys) + "";

        String bd_age = "-1";
        String daysLeft;
        int dayBirthday = Integer.parseInt(DateFormat.format("dd", mys).toString());
        int monthBirthday = Integer.parseInt(DateFormat.format("MM", mys).toString());
        int yearBirthday = Integer.parseInt(DateYear);
        int positionMonth = monthBirthday - 1;
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DATE);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);
        if ((currentMonth > positionMonth) || (positionMonth == currentMonth && currentDay > dayBirthday)) {
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayBirthday + "/" + monthBirthday + "/" + (currentYear + 1));
            if (yearBirthday <= 1000) {
                bd_age = "-1";
            } else {
                bd_age = (currentYear + 1) - yearBirthday + "";
            }

        } else {
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayBirthday + "/" + monthBirthday + "/" + currentYear);
            if (yearBirthday <= 1000) {
                bd_age = "-1";
            } else {
                bd_age = (currentYear) - yearBirthday + "";
            }
        }


        String bdLabel = "";
        int bdIconResId = 0;
        if (showZodiacSign) {
            bdLabel = getZodiacNameForDate(dayBirthday, monthBirthday, context);
            bdIconResId = getZodiacDrawableId(bdLabel, context);
        }

        int daysUntil = Integer.parseInt(daysLeft);
        // "db1_" still starts with "db", so showContactActions treats these entries as local too.
        String bd_contactId = "db1_" + dateTmp;
        String endShortDateFormat = "dd/MM/yyyy".substring(0, "dd/MM/yyyy".length() - 5);


        String itemDateFormat;

        Date itemDate;
        if (Integer.parseInt(DateYear) > 1000) {
            String did = DateDay + "/" + DateMonth + "/" + DateYear;

            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                itemDate = format.parse(did);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                assert itemDate != null;
                itemDateFormat = "" + sdf.format(itemDate);
            } catch (ParseException e) {
                SimpleDateFormat sdf_small = new SimpleDateFormat("dd/MM", Locale.getDefault());
                try {
                    itemDate = sdf_small.parse(did);
                    SimpleDateFormat sdf_small_year = new SimpleDateFormat(endShortDateFormat, Locale.getDefault());
                    assert itemDate != null;
                    itemDateFormat = "" + sdf_small_year.format(itemDate);
                } catch (ParseException h) {
                    h.printStackTrace();
                    itemDateFormat = did;
                }

            }

            String nameDayOrBirthday = bdLabel;


            birthdayEntry = new BirthdayEntry(null, currentBirthdayRecord.getName(), itemDateFormat, daysUntil, nameDayOrBirthday, Integer.parseInt(bd_age), bd_contactId, bdIconResId);
        } else {

            String did = DateDay + "/" + DateMonth;
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                itemDate = format.parse(did);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                assert itemDate != null;
                itemDateFormat = "" + sdf.format(itemDate);
            } catch (ParseException e) {
                SimpleDateFormat sdf_small = new SimpleDateFormat("dd/MM", Locale.getDefault());
                try {
                    itemDate = sdf_small.parse(did);
                    SimpleDateFormat sdf_small_year = new SimpleDateFormat(endShortDateFormat, Locale.getDefault());
                    assert itemDate != null;
                    itemDateFormat = "" + sdf_small_year.format(itemDate);
                } catch (ParseException h) {
                    h.printStackTrace();
                    itemDateFormat = did;
                }

            }


            String nameDayOrBirthday = bdLabel;
            birthdayEntry = new BirthdayEntry(null, currentBirthdayRecord.getName(), itemDateFormat, daysUntil, nameDayOrBirthday, -1, bd_contactId, bdIconResId);
        }
        return birthdayEntry;
    }

    /**
     * Builds the entry for a provider contact from a parsed date. bd_contactId must be a numeric
     * contact id: it becomes the photo URI and the key. The age follows the year-above-1000 rule
     * of createRecordEntry, and the label rules match createPickedEntry, including the name-day
     * text when showNameDays is "0".
     */
    public static BirthdayEntry createBirthdayEntry(Date mys, String DateYear, String bdName, String bd_contactId, Context context, boolean showZodiacSign, String showNameDays, String labelText) {
        BirthdayEntry birthdayEntry;
        Date itemDate;
        String itemDateFormat;
        // Long.parseLong throws NumberFormatException for a non-numeric id, so local "db" keys
        // must not be passed here.
        Uri bitmap_uri = contactPhotoUri(Long.parseLong(bd_contactId));
        String DateDay = DateFormat.format("dd", mys) + "";
        String DateMonth = DateFormat.format("MM", mys) + "";

        String bd_age = "-1";
        String daysLeft;
        int dayBirthday = Integer.parseInt(DateFormat.format("dd", mys).toString());
        int monthBirthday = Integer.parseInt(DateFormat.format("MM", mys).toString());
        int yearBirthday = Integer.parseInt(DateYear);
        int positionMonth = monthBirthday - 1;
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DATE);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);
        if ((currentMonth > positionMonth) || (positionMonth == currentMonth && currentDay > dayBirthday)) {
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayBirthday + "/" + monthBirthday + "/" + (currentYear + 1));
            if (yearBirthday <= 1000) {
                bd_age = "-1";
            } else {
                bd_age = (currentYear + 1) - yearBirthday + "";
            }

        } else {
            daysLeft = daysBetween(currentDay + "/" + currentMonth + "/" + currentYear, dayBirthday + "/" + monthBirthday + "/" + currentYear);
            if (yearBirthday <= 1000) {
                bd_age = "-1";
            } else {
                bd_age = (currentYear) - yearBirthday + "";
            }
        }


        String bdLabel = "";

        int bdIconResId = 0;
        if (showZodiacSign) {
            bdLabel = getZodiacNameForDate(dayBirthday, monthBirthday, context);
            bdIconResId = getZodiacDrawableId(bdLabel, context);
        } else {
            // showNameDays must not be null here; "0" selects labelText and every other value
            // gives an empty label.
            if (showNameDays.equals("0")) {
                bdLabel = labelText;
            } else {
                bdLabel = "";
            }
        }

        int daysUntil = Integer.parseInt(daysLeft);


        String endShortDateFormat = "dd/MM/yyyy".substring(0, "dd/MM/yyyy".length() - 5);

        if (Integer.parseInt(DateYear) > 1000) {
            String did = DateDay + "/" + DateMonth + "/" + DateYear;

            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                itemDate = format.parse(did);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                assert itemDate != null;
                itemDateFormat = "" + sdf.format(itemDate);
            } catch (ParseException e) {
                SimpleDateFormat sdf_small = new SimpleDateFormat("dd/MM", Locale.getDefault());
                try {
                    itemDate = sdf_small.parse(did);
                    SimpleDateFormat sdf_small_year = new SimpleDateFormat(endShortDateFormat, Locale.getDefault());
                    assert itemDate != null;
                    itemDateFormat = "" + sdf_small_year.format(itemDate);
                } catch (ParseException h) {
                    h.printStackTrace();
                    itemDateFormat = did;
                }

            }


            String nameDayOrBirthday = bdLabel;


            // Uses the ten-argument constructor so showNameDays and labelText reach the entry
            // along with the photo URI.
            birthdayEntry = new BirthdayEntry(bitmap_uri, bdName, itemDateFormat, daysUntil, nameDayOrBirthday, Integer.parseInt(bd_age), bd_contactId, bdIconResId, showNameDays, labelText);
        } else {

            String did = DateDay + "/" + DateMonth;
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                itemDate = format.parse(did);

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                assert itemDate != null;
                itemDateFormat = "" + sdf.format(itemDate);
            } catch (ParseException e) {
                SimpleDateFormat sdf_small = new SimpleDateFormat("dd/MM", Locale.getDefault());
                try {
                    itemDate = sdf_small.parse(did);
                    SimpleDateFormat sdf_small_year = new SimpleDateFormat(endShortDateFormat, Locale.getDefault());
                    assert itemDate != null;
                    itemDateFormat = "" + sdf_small_year.format(itemDate);
                } catch (ParseException h) {
                    h.printStackTrace();
                    itemDateFormat = did;
                }

            }


            String nameDayOrBirthday = bdLabel;
            birthdayEntry = new BirthdayEntry(bitmap_uri, bdName, itemDateFormat, daysUntil, nameDayOrBirthday, -1, bd_contactId, bdIconResId, showNameDays, labelText);
        }

        return birthdayEntry;
    }

    /**
     * Returns the whole days from the later of startDate and today to setDayEnd, as text. Both
     * strings are read with the lenient dd/MM/yyyy pattern, so out-of-range fields roll over
     * rather than fail. The result is negative when setDayEnd is before that start. Today 10 March
     * 2024 and end "5/3/2025" give "360".
     */
    public static String daysBetween(String startDate, String setDayEnd) {
        String val = "";

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date startCurrentYear = null;
        Date endCurrentYear = null;
        Date todayDateCurrentYear = null;
        try {
            startCurrentYear = sdf.parse(startDate);
            endCurrentYear = sdf.parse(setDayEnd);
            // Formatting now and parsing it back drops the time of day, leaving today at midnight
            // so it compares cleanly with the parsed start date.
            todayDateCurrentYear = sdf.parse(sdf.format(new Date()));
        } catch (ParseException ignore) {
        }
        Date tmpDateStartCurrentYear;
        assert startCurrentYear != null;
        // counts from the later of the start date and today
        if (startCurrentYear.after(todayDateCurrentYear)) {
            Calendar clStart = Calendar.getInstance();
            clStart.setTime(startCurrentYear);

            int startYear = clStart.get(Calendar.YEAR);
            int startMonth = clStart.get(Calendar.MONTH);
            int startDay = clStart.get(Calendar.DAY_OF_MONTH);

            Calendar clEnd = Calendar.getInstance();
            clEnd.setTime(endCurrentYear);
            int endYear = clEnd.get(Calendar.YEAR);
            int endMonth = clEnd.get(Calendar.MONTH);
            int endDay = clEnd.get(Calendar.DAY_OF_MONTH);


            Calendar startCal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();

            // clear then set builds each calendar at midnight with no leftover time fields, so the
            // difference is whole days apart from daylight-saving shifts.
            startCal.clear();
            startCal.set(startYear, startMonth, startDay);
            endCal.clear();
            endCal.set(endYear, endMonth, endDay);


            long diffInMills = endCal.getTimeInMillis()
                    - startCal.getTimeInMillis();

            // The division is done in float and rounded to the nearest day, so a daylight-saving
            // day of 23 or 25 hours still counts as one day.
            final float oneDay = 24 * 60 * 60 * 1000;
            int dayDiff = Math.round(diffInMills / oneDay);
            val = dayDiff + "";
        } else {
            // The start is today or earlier, so counting begins at today's midnight instead of the
            // given start.
            tmpDateStartCurrentYear = todayDateCurrentYear;


            Calendar clStart = Calendar.getInstance();
            clStart.setTime(tmpDateStartCurrentYear);

            int startYear = clStart.get(Calendar.YEAR);
            int startMonth = clStart.get(Calendar.MONTH);
            int startDay = clStart.get(Calendar.DAY_OF_MONTH);

            Calendar clEnd = Calendar.getInstance();
            clEnd.setTime(endCurrentYear);

            int endYear = clEnd.get(Calendar.YEAR);
            int endMonth = clEnd.get(Calendar.MONTH);
            int endDay = clEnd.get(Calendar.DAY_OF_MONTH);


            Calendar startCal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();

            startCal.clear();
            startCal.set(startYear, startMonth, startDay);
            endCal.clear();
            endCal.set(endYear, endMonth, endDay);


            long diffInMills = endCal.getTimeInMillis()
                    - startCal.getTimeInMillis();

            // Same float division and rounding as the other branch, so a 23- or 25-hour day still
            // counts as one.
            final float oneDay = 24 * 60 * 60 * 1000;
            int dayDiff = Math.round(diffInMills / oneDay);


            val = dayDiff + "";
        }
        return val;
    }

}
