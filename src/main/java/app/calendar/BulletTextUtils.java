/*
 * Builds a bulleted, multi-line text listing the international observances that fall on one
 * calendar date, returned as a SpannableString. getDateDescription collects the line texts in two
 * ways: from the fixed day/month table, and from weekday-in-month rules with a leap-year shift for
 * two dates and a February Saturday placed relative to a computed Easter date, whose distance
 * comes from daysBetween. It passes the first lines to one fixed-size builder and appends any
 * remainder in groups of three, two or one. Every builder wraps each line in its own
 * SpannableString carrying a BulletSpan and joins the pieces with newlines through
 * TextUtils.concat, so each line keeps its own bullet. No method reads or writes shared state, so
 * calls need no particular order.
 */
package app.calendar;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Only static members are declared, so callers use the class directly and never need an instance.
 */
public class BulletTextUtils {

    static SpannableString sharedText;

    /**
     * Counts whole calendar days from startDate to endDate; the result is negative when endDate is
     * earlier. The end date is taken at the start's time of day, so the loop below stops on an
     * exact millisecond match even when the two times of day differ.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        // Cloning startDate keeps its time zone and time of day. Overwriting only year, month and
        // day, read from endDate in endDate's own zone, puts the copy on the end's date at the
        // start's clock time.
        Calendar endDay = (Calendar) startDate.clone();
        endDay.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
        long end = endDay.getTimeInMillis();
        long start = startDate.getTimeInMillis();
        // 86,400,000 milliseconds fits in an int. The subtraction on the next line is done in long
        // before dividing, so large spans don't overflow before the division.
        int oneDay = 1000 * 60 * 60 * 24;
        // Long division truncates toward zero, so a span just short of whole days yields one day
        // too few. For example, 12:00 on 1 March to 12:00 on 1 April across a one-hour
        // spring-forward is 31 days minus an hour, about 30.96 days, which becomes 30. A negative
        // span of about −2.04 days becomes −2.
        int daysBetween = (int) ((end - start) / (oneDay));
        Calendar currentDate = (Calendar) startDate.clone();
        // Adding calendar days rather than milliseconds keeps the clock time fixed across DST
        // shifts. When the estimate is right, currentDate lands exactly on end.
        currentDate.add(Calendar.DAY_OF_YEAR, daysBetween);

        long currentTime = currentDate.getTimeInMillis();

        // Fast path: when no DST shift lies between the two dates, the estimate is already exact
        // and no stepping is needed.
        if (currentTime == end) return daysBetween;

        // The millisecond estimate can be off (e.g. across DST changes); step day by day until the dates match.
        int diff = currentTime < end ? 1 : -1;

        // Continuing the March example, 31 March 12:00 is before 1 April 12:00, so diff is +1. One
        // step reaches end and the result becomes 31.
        long current;
        do {
            // Each pass moves one calendar day in the direction chosen by diff. The counter
            // changes by the same amount, so it always equals the total days added to startDate.
            currentDate.add(Calendar.DAY_OF_MONTH, diff);
            daysBetween = daysBetween + diff;
            // The loop ends only on an exact millisecond match, which the shared clock time set up
            // earlier makes reachable.
            current = currentDate.getTimeInMillis();
        } while (current != end);

        // The result counts whole calendar dates, so it ignores how far apart the two clock times
        // of startDate and endDate were.
        return daysBetween;
    }

    /**
     * International observances on fixed dates, as "day/month name", one entry per bullet line.
     * The 29 February observance, the June solstice and the nth-weekday observances are added in
     * getDateDescription, mirroring FeastBadgeHelper.countInternationalDays.
     */
    private static final String[] FIXED_DAYS = {
            "21/1 Παγκόσμια Ημέρα Αγκαλιάς",
            "26/1 Διεθνής Ημέρα Τελωνείων",
            "27/1 Διεθνής Ημέρα Μνήμης των Θυμάτων του Ολοκαυτώματος",
            "28/1 Ευρωπαϊκή Ημέρα Προστασίας Προσωπικών Δεδομένων",

            "2/2 Παγκόσμια Ημέρα Υγροτόπων",
            "4/2 Παγκόσμια Ημέρα κατά του Καρκίνου",
            "6/2 Διεθνής Ημέρα Μηδενικής Ανοχής στον Ακρωτηριασμό των Γυναικείων Γεννητικών Οργάνων",
            "9/2 Παγκόσμια Ημέρα Ελληνικής Γλώσσας",
            "11/2 Διεθνής Ημέρα των Γυναικών και των Κοριτσιών στην Επιστήμη",
            "12/2 Παγκόσμια Ημέρα κατά της Χρήσης Παιδιών-Στρατιωτών",
            "13/2 Παγκόσμια Ημέρα Ραδιοφώνου",
            "14/2 Διεθνής Ημέρα Δωρεάς Βιβλίων",
            "15/2 Διεθνής Ημέρα Παιδικού Καρκίνου",
            "20/2 Παγκόσμια Ημέρα Κοινωνικής Δικαιοσύνης",
            "21/2 Διεθνής Ημέρα Μητρικής Γλώσσας",
            "21/2 Παγκόσμια Ημέρα Ξεναγών",
            "22/2 Παγκόσμια Ημέρα Σκέψης των Προσκόπων και των Οδηγών",

            "1/3 Παγκόσμια Ημέρα Μηδενικών Διακρίσεων",
            "1/3 Παγκόσμια Ημέρα Πολιτικής Προστασίας",
            "3/3 Παγκόσμια Ημέρα Άγριας Ζωής",
            "6/3 Παγκόσμια Ημέρα Οδοντιάτρου",
            "6/3 Ευρωπαϊκή Ημέρα Μνήμης των Δικαίων",
            "6/3 Παγκόσμια Ημέρα Λεμφοιδήματος",
            "6/3 Πανελλήνια Ημέρα κατά της Σχολικής Βίας και του Εκφοβισμού",
            "8/3 Παγκόσμια Ημέρα της Γυναίκας",
            "11/3 Ευρωπαϊκή Ημέρα Μνήμης των Θυμάτων της Τρομοκρατίας",
            "12/3 Παγκόσμια Ημέρα κατά της Λογοκρισίας στο Διαδίκτυο",
            "14/3 Διεθνής Ημέρα Μαθηματικών (Ημέρα του π)",
            "15/3 Παγκόσμια Ημέρα Δικαιωμάτων του Καταναλωτή",
            "15/3 Διεθνής Ημέρα Καταπολέμησης της Ισλαμοφοβίας",
            "20/3 Διεθνής Ημέρα Ευτυχίας",
            "20/3 Διεθνής Ημέρα Γαλλοφωνίας",
            "20/3 Ημέρα της Γαλλικής Γλώσσας στον ΟΗΕ",
            "20/3 Παγκόσμια Ημέρα Στοματικής Υγείας",
            "20/3 Παγκόσμια Ημέρα Σπουργιτιού",
            "20/3 Παγκόσμια Ημέρα Αφήγησης",
            "20/3 Παγκόσμια Ημέρα Θεάτρου για Παιδιά και Νέους",
            "20/3 Διεθνής Ημέρα Χωρίς Κρέας",
            "20/3 Ημέρα της Γης της Ισημερίας",
            "21/3 Διεθνής Ημέρα για την Εξάλειψη των Φυλετικών Διακρίσεων",
            "21/3 Παγκόσμια Ημέρα Ποίησης",
            "21/3 Παγκόσμια Ημέρα Συνδρόμου Down",
            "21/3 Διεθνής Ημέρα Δασών",
            "21/3 Παγκόσμια Ημέρα Κουκλοθεάτρου",
            "22/3 Παγκόσμια Ημέρα Νερού",
            "22/3 Ημέρα Προστασίας της Βαλτικής Θάλασσας",
            "23/3 Παγκόσμια Ημέρα Μετεωρολογίας",
            "24/3 Παγκόσμια Ημέρα κατά της Φυματίωσης",
            "25/3 Διεθνής Ημέρα Μνήμης των Θυμάτων της Δουλείας και του Δουλεμπορίου",
            "25/3 Διεθνής Ημέρα Αλληλεγγύης με τα Κρατούμενα και Αγνοούμενα Μέλη του Προσωπικού του ΟΗΕ",
            "25/3 Διεθνής Ημέρα του Αγέννητου Παιδιού",
            "27/3 Παγκόσμια Ημέρα Θεάτρου",
            "27/3 Διεθνής Ημέρα Ουίσκι",
            "31/3 Διεθνής Ημέρα Ορατότητας των Τρανς Ατόμων",

            "1/4 Πρωταπριλιά",
            "2/4 Παγκόσμια Ημέρα Ενημέρωσης για τον Αυτισμό",
            "2/4 Διεθνής Ημέρα Παιδικού Βιβλίου",
            "4/4 Διεθνής Ημέρα Ενημέρωσης για τις Νάρκες",
            "4/4 Παγκόσμια Ημέρα Αδέσποτων Ζώων",
            "5/4 Διεθνής Ημέρα Συνείδησης",
            "5/4 Ημέρα Μνήμης των Προγόνων (Τσινγκμίνγκ)",
            "6/4 Διεθνής Ημέρα Αθλητισμού για την Ανάπτυξη και την Ειρήνη",
            "7/4 Παγκόσμια Ημέρα Υγείας",
            "7/4 Διεθνής Ημέρα Μνήμης της Γενοκτονίας στη Ρουάντα",
            "8/4 Παγκόσμια Ημέρα Ρομά",
            "11/4 Παγκόσμια Ημέρα Νόσου Πάρκινσον",
            "12/4 Διεθνής Ημέρα Επανδρωμένων Διαστημικών Πτήσεων",
            "12/4 Διεθνής Ημέρα Παιδιών του Δρόμου",
            "15/4 Παγκόσμια Ημέρα Τέχνης",
            "16/4 Παγκόσμια Ημέρα Φωνής",
            "17/4 Παγκόσμια Ημέρα Αιμορροφιλίας",
            "17/4 Διεθνής Ημέρα Αγώνων των Αγροτών",
            "18/4 Διεθνής Ημέρα Μνημείων και Τοποθεσιών",
            "19/4 Παγκόσμια Ημέρα Ήπατος",
            "20/4 Ημέρα της Κινεζικής Γλώσσας στον ΟΗΕ",
            "21/4 Παγκόσμια Ημέρα Δημιουργικότητας και Καινοτομίας",
            "22/4 Ημέρα της Γης",
            "22/4 Διεθνής Ημέρα της Μητέρας Γης",
            "22/4 Διεθνής Ημέρα Κοριτσιών στις Τεχνολογίες Πληροφορίας",
            "23/4 Παγκόσμια Ημέρα Βιβλίου και Πνευματικών Δικαιωμάτων",
            "23/4 Ημέρα της Αγγλικής Γλώσσας στον ΟΗΕ",
            "23/4 Ημέρα της Ισπανικής Γλώσσας στον ΟΗΕ",
            "24/4 Ημέρα Μνήμης της Γενοκτονίας των Αρμενίων",
            "24/4 Διεθνής Ημέρα Πολυμερισμού και Διπλωματίας για την Ειρήνη",
            "24/4 Παγκόσμια Ημέρα Πειραματόζωων",
            "25/4 Παγκόσμια Ημέρα κατά της Ελονοσίας",
            "25/4 Διεθνής Ημέρα Αντιπροσώπων",
            "25/4 Παγκόσμια Ημέρα DNA",
            "25/4 Παγκόσμια Ημέρα Πιγκουίνων",
            "26/4 Παγκόσμια Ημέρα Πνευματικής Ιδιοκτησίας",
            "26/4 Διεθνής Ημέρα Μνήμης της Καταστροφής του Τσερνόμπιλ",
            "27/4 Παγκόσμια Ημέρα Σχεδιασμού",
            "28/4 Παγκόσμια Ημέρα για την Ασφάλεια και την Υγεία στην Εργασία",
            "29/4 Διεθνής Ημέρα Χορού",
            "29/4 Ημέρα Μνήμης των Θυμάτων του Χημικού Πολέμου",
            "29/4 Παγκόσμια Ημέρα Ευχών",
            "30/4 Διεθνής Ημέρα Τζαζ",

            "1/5 Διεθνής Ημέρα των Εργατών",
            "2/5 Παγκόσμια Ημέρα Τόνου",
            "3/5 Παγκόσμια Ημέρα Ελευθερίας του Τύπου",
            "4/5 Διεθνής Ημέρα Πυροσβεστών",
            "5/5 Παγκόσμια Ημέρα Υγιεινής των Χεριών",
            "5/5 Διεθνής Ημέρα Μαιών",
            "5/5 Παγκόσμια Ημέρα Πορτογαλικής Γλώσσας",
            "5/5 Παγκόσμια Ημέρα Αφρικανικής Πολιτιστικής Κληρονομιάς",
            "6/5 Διεθνής Ημέρα Χωρίς Δίαιτα",
            "6/5 Έναρξη της Εβδομάδας Νοσηλευτών",
            "8/5 Παγκόσμια Ημέρα Ερυθρού Σταυρού και Ερυθράς Ημισελήνου",
            "8/5 Παγκόσμια Ημέρα Θαλασσαιμίας",
            "8/5 Ημέρα Μνήμης και Συμφιλίωσης για τα Θύματα του Β΄ Παγκοσμίου Πολέμου",
            "9/5 Ημέρα της Ευρώπης",
            "12/5 Διεθνής Ημέρα Νοσηλευτών",
            "15/5 Διεθνής Ημέρα Οικογενειών",
            "15/5 Διεθνής Ημέρα Αντιρρησιών Συνείδησης",
            "15/5 Ημέρα Μνήμης της Νάκμπα",
            "17/5 Παγκόσμια Ημέρα Τηλεπικοινωνιών και Κοινωνίας της Πληροφορίας",
            "17/5 Διεθνής Ημέρα κατά της Ομοφοβίας, της Τρανσφοβίας και της Αμφιφοβίας",
            "17/5 Παγκόσμια Ημέρα Υπέρτασης",
            "18/5 Διεθνής Ημέρα Μουσείων",
            "18/5 Παγκόσμια Ημέρα Ενημέρωσης για το Εμβόλιο κατά του HIV",
            "19/5 Παγκόσμια Ημέρα Φλεγμονωδών Νόσων του Εντέρου",
            "20/5 Παγκόσμια Ημέρα Μελισσών",
            "20/5 Παγκόσμια Ημέρα Μετρολογίας",
            "20/5 Ευρωπαϊκή Ημέρα Θάλασσας",
            "21/5 Παγκόσμια Ημέρα Πολιτιστικής Πολυμορφίας για τον Διάλογο και την Ανάπτυξη",
            "22/5 Διεθνής Ημέρα Βιοποικιλότητας",
            "23/5 Παγκόσμια Ημέρα Χελώνας",
            "24/5 Ευρωπαϊκή Ημέρα Εθνικών Πάρκων",
            "24/5 Παγκόσμια Ημέρα Σχιζοφρένειας",
            "25/5 Ημέρα της Αφρικής",
            "29/5 Διεθνής Ημέρα των Ειρηνευτών του ΟΗΕ",
            "31/5 Παγκόσμια Ημέρα κατά του Καπνίσματος",

            "1/6 Παγκόσμια Ημέρα Γονέων",
            "1/6 Παγκόσμια Ημέρα Γάλακτος",
            "4/6 Διεθνής Ημέρα των Αθώων Παιδιών Θυμάτων Επιθέσεων",
            "5/6 Παγκόσμια Ημέρα Περιβάλλοντος",
            "6/6 Ημέρα της Ρωσικής Γλώσσας στον ΟΗΕ",
            "8/6 Παγκόσμια Ημέρα Ωκεανών",
            "8/6 Παγκόσμια Ημέρα Όγκων Εγκεφάλου",
            "12/6 Παγκόσμια Ημέρα κατά της Παιδικής Εργασίας",
            "13/6 Διεθνής Ημέρα Ενημέρωσης για τον Αλφισμό",
            "14/6 Παγκόσμια Ημέρα Εθελοντή Αιμοδότη",
            "15/6 Παγκόσμια Ημέρα Ενημέρωσης για την Κακοποίηση των Ηλικιωμένων",
            "15/6 Παγκόσμια Ημέρα Ανέμου",
            "15/6 Ημέρα Φωτογραφίας της Φύσης",
            "17/6 Παγκόσμια Ημέρα κατά της Ερημοποίησης και της Ξηρασίας",
            "19/6 Διεθνής Ημέρα για την Εξάλειψη της Σεξουαλικής Βίας στις Συγκρούσεις",
            "20/6 Παγκόσμια Ημέρα Προσφύγων",
            "21/6 Διεθνής Ημέρα Γιόγκα",
            "21/6 Ευρωπαϊκή Ημέρα Μουσικής",
            "21/6 Παγκόσμια Ημέρα Υδρογραφίας",
            "22/6 Παγκόσμια Ημέρα Τροπικών Δασών",
            "23/6 Ημέρα Δημόσιας Υπηρεσίας του ΟΗΕ",
            "23/6 Διεθνής Ημέρα Χηρών",
            "23/6 Ολυμπιακή Ημέρα",
            "25/6 Ημέρα του Ναυτικού",
            "26/6 Διεθνής Ημέρα κατά της Κατάχρησης και της Παράνομης Διακίνησης Ναρκωτικών",
            "26/6 Διεθνής Ημέρα Υποστήριξης των Θυμάτων Βασανιστηρίων",
            "27/6 Ημέρα των Μικρομεσαίων Επιχειρήσεων",

            "2/7 Παγκόσμια Ημέρα Αθλητικού Ρεπορτάζ",
            "11/7 Παγκόσμια Ημέρα Πληθυσμού",
            "17/7 Ημέρα Διεθνούς Ποινικής Δικαιοσύνης",
            "18/7 Διεθνής Ημέρα Νέλσον Μαντέλα",
            "28/7 Παγκόσμια Ημέρα κατά της Ηπατίτιδας",
            "29/7 Παγκόσμια Ημέρα Τίγρης",
            "30/7 Διεθνής Ημέρα Φιλίας",

            "1/8 Παγκόσμια Ημέρα Καρκίνου του Πνεύμονα",
            "2/8 Ευρωπαϊκή Ημέρα Μνήμης της Γενοκτονίας των Ρομά",
            "7/8 Ημέρα των Φάρων",
            "8/8 Διεθνής Ημέρα Γάτας",
            "9/8 Διεθνής Ημέρα των Αυτόχθονων Λαών",
            "12/8 Διεθνής Ημέρα Νεολαίας",
            "13/8 Διεθνής Ημέρα Αριστερόχειρων",
            "19/8 Παγκόσμια Ημέρα Ανθρωπιστικής Βοήθειας",
            "20/8 Παγκόσμια Ημέρα Κουνουπιού",
            "23/8 Διεθνής Ημέρα Μνήμης του Δουλεμπορίου και της Κατάργησής του",
            "23/8 Ευρωπαϊκή Ημέρα Μνήμης των Θυμάτων του Σταλινισμού και του Ναζισμού",
            "29/8 Διεθνής Ημέρα κατά των Πυρηνικών Δοκιμών",
            "30/8 Διεθνής Ημέρα των Θυμάτων Αναγκαστικών Εξαφανίσεων",

            "8/9 Διεθνής Ημέρα Αλφαβητισμού",
            "8/9 Παγκόσμια Ημέρα Φυσικοθεραπείας",
            "8/9 Διεθνής Ημέρα Αλληλεγγύης των Δημοσιογράφων",
            "10/9 Παγκόσμια Ημέρα Πρόληψης της Αυτοκτονίας",
            "13/9 Παγκόσμια Ημέρα Σήψης",
            "14/9 Ημέρα Μνήμης της Γενοκτονίας των Ελλήνων της Μικράς Ασίας",
            "15/9 Διεθνής Ημέρα Δημοκρατίας",
            "15/9 Παγκόσμια Ημέρα Λεμφώματος",
            "15/9 Διεθνής Ημέρα της Τελείας (Dot Day)",
            "16/9 Διεθνής Ημέρα Προστασίας της Στιβάδας του Όζοντος",
            "21/9 Διεθνής Ημέρα Ειρήνης",
            "21/9 Παγκόσμια Ημέρα Νόσου Αλτσχάιμερ",
            "21/9 Παγκόσμια Ημέρα Ευγνωμοσύνης",
            "22/9 Παγκόσμια Ημέρα Χωρίς Αυτοκίνητο",
            "23/9 Διεθνής Ημέρα Νοηματικών Γλωσσών",
            "26/9 Ευρωπαϊκή Ημέρα Γλωσσών",
            "26/9 Διεθνής Ημέρα για την Ολική Εξάλειψη των Πυρηνικών Όπλων",
            "27/9 Παγκόσμια Ημέρα Τουρισμού",
            "28/9 Παγκόσμια Ημέρα κατά της Λύσσας",
            "30/9 Διεθνής Ημέρα Μετάφρασης",
            "30/9 Διεθνής Ημέρα Podcast",

            "1/10 Διεθνής Ημέρα Ηλικιωμένων",
            "1/10 Παγκόσμια Ημέρα Χορτοφαγίας",
            "2/10 Διεθνής Ημέρα Μη Βίας",
            "3/10 Ημέρα της Γερμανικής Ενότητας",
            "4/10 Παγκόσμια Ημέρα των Ζώων",
            "4/10 Έναρξη της Παγκόσμιας Εβδομάδας Διαστήματος",
            "5/10 Παγκόσμια Ημέρα Εκπαιδευτικών",
            "5/10 Ημέρα της Πορτογαλικής Δημοκρατίας",
            "5/10 Παγκόσμια Εβδομάδα Διαστήματος",
            "6/10 Παγκόσμια Ημέρα Εγκεφαλικής Παράλυσης",
            "7/10 Παγκόσμια Ημέρα Βαμβακιού",
            "7/10 Παγκόσμια Ημέρα για την Αξιοπρεπή Εργασία",
            "8/10 Παγκόσμια Ημέρα Χταποδιού",
            "9/10 Παγκόσμια Ημέρα Ταχυδρομείου",
            "9/10 Ημέρα του Κορεατικού Αλφαβήτου (Χανγκούλ)",
            "10/10 Παγκόσμια Ημέρα Ψυχικής Υγείας",
            "10/10 Παγκόσμια Ημέρα κατά της Θανατικής Ποινής",
            "10/10 Παγκόσμια Ημέρα Αστέγων",
            "11/10 Διεθνής Ημέρα του Κοριτσιού",
            "12/10 Παγκόσμια Ημέρα Αρθρίτιδας",
            "13/10 Διεθνής Ημέρα για τη Μείωση του Κινδύνου Καταστροφών",
            "14/10 Παγκόσμια Ημέρα Προτύπων",
            "15/10 Διεθνής Ημέρα Αγροτισσών",
            "15/10 Διεθνής Ημέρα Λευκού Μπαστουνιού",
            "15/10 Παγκόσμια Ημέρα Πλυσίματος Χεριών",
            "16/10 Παγκόσμια Ημέρα Διατροφής",
            "16/10 Παγκόσμια Ημέρα Αναισθησίας",
            "16/10 Παγκόσμια Ημέρα Σπονδυλικής Στήλης",
            "17/10 Διεθνής Ημέρα για την Εξάλειψη της Φτώχειας",
            "17/10 Παγκόσμια Ημέρα Τραύματος",
            "18/10 Ευρωπαϊκή Ημέρα κατά της Εμπορίας Ανθρώπων",
            "18/10 Παγκόσμια Ημέρα Εμμηνόπαυσης",
            "20/10 Παγκόσμια Ημέρα Στατιστικής",
            "20/10 Παγκόσμια Ημέρα Οστεοπόρωσης",
            "22/10 Διεθνής Ημέρα Ενημέρωσης για τον Τραυλισμό",
            "24/10 Ημέρα των Ηνωμένων Εθνών",
            "24/10 Παγκόσμια Ημέρα Πολιομυελίτιδας",
            "24/10 Παγκόσμια Ημέρα Ενημέρωσης για την Ανάπτυξη",
            "25/10 Ευρωπαϊκή Ημέρα Πολιτικής Δικαιοσύνης",
            "27/10 Παγκόσμια Ημέρα Οπτικοακουστικής Κληρονομιάς",
            "27/10 Παγκόσμια Ημέρα Εργοθεραπείας",
            "28/10 Διεθνής Ημέρα Κινουμένων Σχεδίων",
            "29/10 Παγκόσμια Ημέρα Εγκεφαλικού",
            "29/10 Παγκόσμια Ημέρα Ψωρίασης",
            "29/10 Διεθνής Ημέρα Διαδικτύου",
            "30/10 Παγκόσμια Ημέρα Αποταμίευσης",
            "31/10 Παγκόσμια Ημέρα Πόλεων",

            "1/11 Παγκόσμια Ημέρα Βιγκανισμού",
            "1/11 Ημέρα των Αγίων Πάντων",
            "1/11 Ημέρα των Νεκρών",
            "1/11 Ημέρα των Συγγραφέων",
            "2/11 Διεθνής Ημέρα για τον Τερματισμό της Ατιμωρησίας για Εγκλήματα κατά Δημοσιογράφων",
            "2/11 Ημέρα Μνήμης των Κεκοιμημένων",
            "3/11 Διεθνής Ημέρα Αποθεμάτων Βιόσφαιρας",
            "3/11 Ημέρα Ενιαίας Υγείας (One Health)",
            "4/11 Διεθνής Ημέρα Ενημέρωσης για το Άγχος",
            "4/11 Επέτειος Έναρξης Λειτουργίας της UNESCO",
            "5/11 Παγκόσμια Ημέρα Ευαισθητοποίησης για τα Τσουνάμι",
            "5/11 Παγκόσμια Ημέρα Ρομανί Γλώσσας",
            "6/11 Διεθνής Ημέρα Πρόληψης της Εκμετάλλευσης του Περιβάλλοντος σε Πολέμους και Ένοπλες Συγκρούσεις",
            "6/11 Διεθνής Ημέρα κατά της Βίας και του Εκφοβισμού στο Σχολείο",
            "6/11 Παγκόσμια Ημέρα Σαξοφώνου",
            "7/11 Διεθνής Ημέρα Ιατρικής Φυσικής",
            "7/11 Διεθνής Ημέρα Ινουίτ",
            "8/11 Παγκόσμια Ημέρα Πολεοδομίας",
            "8/11 Παγκόσμια Ημέρα Ακτινολογίας",
            "8/11 Ευρωπαϊκή Ημέρα Υγιεινής Διατροφής και Μαγειρικής",
            "9/11 Ημέρα Ελευθερίας (Πτώση του Τείχους του Βερολίνου)",
            "9/11 Διεθνής Ημέρα κατά του Φασισμού και του Αντισημιτισμού",
            "10/11 Παγκόσμια Ημέρα Επιστήμης για την Ειρήνη και την Ανάπτυξη",
            "10/11 Παγκόσμια Ημέρα Νεολαίας",
            "11/11 Ημέρα Ανακωχής",
            "11/11 Ημέρα των Μοναχικών Ανθρώπων (Singles' Day)",
            "12/11 Παγκόσμια Ημέρα Πνευμονίας",
            "12/11 Παγκόσμια Ημέρα Ποιότητας",
            "13/11 Παγκόσμια Ημέρα Καλοσύνης",
            "13/11 Παγκόσμια Ημέρα Τυφλών",
            "14/11 Παγκόσμια Ημέρα Διαβήτη",
            "14/11 Διεθνής Ημέρα κατά της Παράνομης Διακίνησης Πολιτιστικών Αγαθών",
            "15/11 Ημέρα του Φυλακισμένου Συγγραφέα",
            "15/11 Ημέρα Ανακύκλωσης",
            "16/11 Διεθνής Ημέρα Ανεκτικότητας",
            "16/11 Επέτειος Υπογραφής της Ιδρυτικής Πράξης της UNESCO",
            "17/11 Διεθνής Ημέρα Φοιτητών",
            "17/11 Παγκόσμια Ημέρα Προωρότητας",
            "17/11 Παγκόσμια Ημέρα Δράσης για την Εξάλειψη του Καρκίνου του Τραχήλου της Μήτρας",
            "17/11 Επέτειος του Πολυτεχνείου",
            "18/11 Ευρωπαϊκή Ημέρα Ενημέρωσης για τα Αντιβιοτικά",
            "18/11 Ευρωπαϊκή Ημέρα για την Προστασία των Παιδιών από τη Σεξουαλική Εκμετάλλευση",
            "19/11 Παγκόσμια Ημέρα Τουαλέτας",
            "19/11 Διεθνής Ημέρα του Άνδρα",
            "20/11 Παγκόσμια Ημέρα Δικαιωμάτων του Παιδιού",
            "20/11 Ημέρα Εκβιομηχάνισης της Αφρικής",
            "21/11 Παγκόσμια Ημέρα Τηλεόρασης",
            "21/11 Παγκόσμια Ημέρα Χαιρετισμού",
            "25/11 Διεθνής Ημέρα για την Εξάλειψη της Βίας κατά των Γυναικών",
            "25/11 Έναρξη των 16 Ημερών Ακτιβισμού κατά της Έμφυλης Βίας",
            "29/11 Διεθνής Ημέρα Αλληλεγγύης με τον Παλαιστινιακό Λαό",

            "1/12 Παγκόσμια Ημέρα κατά του AIDS",
            "2/12 Διεθνής Ημέρα για την Κατάργηση της Δουλείας",
            "3/12 Διεθνής Ημέρα Ατόμων με Αναπηρία",
            "3/12 Παγκόσμια Ημέρα Χωρίς Φυτοφάρμακα",
            "5/12 Διεθνής Ημέρα Εθελοντισμού",
            "7/12 Διεθνής Ημέρα Πολιτικής Αεροπορίας",
            "9/12 Διεθνής Ημέρα κατά της Διαφθοράς",
            "9/12 Διεθνής Ημέρα Μνήμης των Θυμάτων Γενοκτονίας",
            "10/12 Ημέρα Ανθρωπίνων Δικαιωμάτων",
            "10/12 Διεθνής Ημέρα Δικαιωμάτων των Ζώων",
            "11/12 Διεθνής Ημέρα Βουνού",
            "11/12 Διεθνής Ημέρα Τάνγκο",
            "18/12 Διεθνής Ημέρα Μεταναστών",
            "18/12 Ημέρα της Αραβικής Γλώσσας στον ΟΗΕ",
            "20/12 Διεθνής Ημέρα Ανθρώπινης Αλληλεγγύης",
    };

    /**
     * The international observances of the given date (month zero-based), one bullet line each,
     * or an empty SpannableString when there are none. The number of lines equals
     * FeastBadgeHelper.countInternationalDays for the same date; the rules below mirror it.
     */
    public static SpannableString getDateDescription(int day, int month0, int year, Context context) {
        // The order of lines is the order shown: fixed-date entries in table order first, then
        // rule-based entries in the order the branches below add them.
        List<String> lines = new ArrayList<>();
        // The trailing space keeps prefixes apart. For 1 January the key is "1/1 ", which doesn't
        // match entries starting "1/10 ", "1/11 " or "1/12 "; without the space startsWith would
        // pick them up. For 21 January (month0 0) the key is "21/1 ".
        String key = day + "/" + (month0 + 1) + " ";
        for (String entry : FIXED_DAYS) {
            // Every entry is scanned, so a date with several entries, such as 20 March, collects
            // all of them. The "day/month " prefix is cut off so only the observance name is
            // shown.
            if (entry.startsWith(key)) lines.add(entry.substring(key.length()));
        }

        // Built at midnight in the default time zone. month0 follows Calendar's zero-based months,
        // 0 being January, which is why the key above adds one.
        GregorianCalendar cal = new GregorianCalendar(year, month0, day);
        // GregorianCalendar.isLeapYear applies the Gregorian rule to the year passed in: 2024 and
        // 2000 are leap years, 2100 is not.
        boolean leapYear = cal.isLeapYear(year);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7. The day windows below each pick
        // exactly one weekday of the month: days 1–7 the first, 8–14 the second, 15–21 the third,
        // and the month's last seven days the last.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (month0 == Calendar.JANUARY) {
            if (dayOfWeek == Calendar.SUNDAY) {
                // The 16–22 window holds exactly one Sunday. The else branch, days 25–31, is the
                // last seven days of January, so it picks the last Sunday.
                if (day > 15 && day < 23) lines.add("Παγκόσμια Ημέρα Θρησκειών");
                else if (day > 24) lines.add("Παγκόσμια Ημέρα κατά της Λέπρας");
            }
        } else if (month0 == Calendar.FEBRUARY) {
            // In common years the 29 February observance is shown on 28 February.
            if (day == (leapYear ? 29 : 28)) lines.add("Παγκόσμια Ημέρα Σπάνιων Παθήσεων");
            // Days 8–14 give the second Sunday of February. This check is independent of the
            // end-of-February line above, so a single date can receive both.
            if (dayOfWeek == Calendar.SUNDAY) {
                if (day > 7 && day < 15) lines.add("Παγκόσμια Ημέρα Γάμου");
            } else if (dayOfWeek == Calendar.SATURDAY) {
                // A February Saturday exactly 56 days before (Orthodox) Easter, as in
                // countInternationalDays.
                Calendar easter = EasterUtils.computeEaster(year, 2);
                // Only month and day of the computed Calendar are kept; the date is rebuilt in
                // `year` at midnight. That matches cal's midnight, so daysBetween compares equal
                // clock times and returns the whole-day distance.
                Calendar pascha = new GregorianCalendar(year, easter.get(Calendar.MONTH), easter.get(Calendar.DAY_OF_MONTH));
                // 56 days is eight weeks. A February Saturday gets the line only when the rebuilt
                // date falls exactly 56 days after it, so at most one date per year qualifies.
                if (daysBetween(cal, pascha) == 56) lines.add("Ψυχοσάββατο");
            }
        } else if (month0 == Calendar.MARCH) {
            // Days 8–14 select the second Thursday of March. The Friday branch below uses 15–21,
            // the third Friday.
            if (dayOfWeek == Calendar.THURSDAY) {
                if (day > 7 && day < 15) lines.add("Παγκόσμια Ημέρα Νεφρού");
            } else if (dayOfWeek == Calendar.FRIDAY) {
                if (day > 14 && day < 22) lines.add("Παγκόσμια Ημέρα Ύπνου");
            }
        } else if (month0 == Calendar.APRIL) {
            // April has 30 days, so days 24–30 are its last seven and this selects the last
            // Wednesday. The Saturday branch's 15–21 selects the third Saturday.
            if (dayOfWeek == Calendar.WEDNESDAY) {
                if (day > 23) lines.add("Διεθνής Ημέρα Ευαισθητοποίησης για τον Θόρυβο");
            } else if (dayOfWeek == Calendar.SATURDAY) {
                if (day > 14 && day < 22) lines.add("Παγκόσμια Ημέρα Δισκοπωλείων");
            }
        } else if (month0 == Calendar.MAY) {
            // The branches test the weekday first and then the window, so one date can add several
            // lines at once.
            if (dayOfWeek == Calendar.SUNDAY) {
                // Days 1–7 give the first Sunday of May.
                if (day < 8) lines.add("Παγκόσμια Ημέρα Γέλιου");
                // Days 8–14 give the second Sunday of May. In 2024, 1 May is a Wednesday, so the
                // Sundays are 5 and 12: the 5th gets the line above and the 12th gets the two
                // lines here.
                if (day > 7 && day < 15) {
                    lines.add("Γιορτή της Μητέρας");
                    lines.add("Παγκόσμια Ημέρα Αποδημητικών Πουλιών");
                }
            } else if (dayOfWeek == Calendar.SATURDAY) {
                // The second Saturday of May adds two lines.
                if (day > 7 && day < 15) {
                    lines.add("Παγκόσμια Ημέρα Δίκαιου Εμπορίου");
                    lines.add("Διεθνής Ημέρα Αστρονομίας");
                }
            } else if (dayOfWeek == Calendar.TUESDAY) {
                // The first Tuesday of May.
                if (day < 8) lines.add("Παγκόσμια Ημέρα Άσθματος");
            } else if (dayOfWeek == Calendar.WEDNESDAY) {
                // Days 25–31 are May's last seven, so this selects the last Wednesday.
                if (day > 24) lines.add("Παγκόσμια Ημέρα Σκλήρυνσης κατά Πλάκας");
            }
        } else if (month0 == Calendar.JUNE) {
            // The solstice falls on 20 June in leap years and on 21 June otherwise.
            if (day == (leapYear ? 20 : 21)) lines.add("Διεθνής Ημέρα Εορτασμού του Ηλιοστασίου");
            // Days 15–21 give the third Sunday of June.
            if (dayOfWeek == Calendar.SUNDAY) {
                if (day > 14 && day < 22) lines.add("Γιορτή του Πατέρα");
            }
        } else if (month0 == Calendar.JULY) {
            // Days 25–31 give the last Friday of July; the Saturday branch's days 1–7 give the
            // first Saturday.
            if (dayOfWeek == Calendar.FRIDAY) {
                if (day > 24) lines.add("Ημέρα Εκτίμησης των Διαχειριστών Συστημάτων");
            } else if (dayOfWeek == Calendar.SATURDAY) {
                if (day < 8) lines.add("Διεθνής Ημέρα Συνεταιρισμών");
            }
        } else if (month0 == Calendar.AUGUST) {
            // Days 15–21 give the third Sunday of August; the Friday branch's days 1–7 give the
            // first Friday.
            if (dayOfWeek == Calendar.SUNDAY) {
                if (day > 14 && day < 22) lines.add("Διεθνές Σαββατοκύριακο Φάρων");
            } else if (dayOfWeek == Calendar.FRIDAY) {
                if (day < 8) lines.add("Διεθνής Ημέρα Μπίρας");
            }
        } else if (month0 == Calendar.SEPTEMBER) {
            // September has 30 days, so days 24–30 are its last seven; the Sunday and Friday
            // branches each select the last such weekday and add two lines.
            if (dayOfWeek == Calendar.SUNDAY) {
                if (day > 23) {
                    lines.add("Παγκόσμια Ημέρα Κωφών");
                    lines.add("Παγκόσμια Ημέρα Ποταμών");
                }
            } else if (dayOfWeek == Calendar.FRIDAY) {
                if (day > 23) {
                    lines.add("Ευρωπαϊκή Νύχτα των Ερευνητών");
                    lines.add("Διεθνής Ημέρα Ευαισθητοποίησης για την Απώλεια και τη Σπατάλη Τροφίμων");
                }
            } else if (dayOfWeek == Calendar.SATURDAY) {
                // The three Saturday windows (8–14, 15–21, 24–30) don't overlap, so a Saturday
                // gets at most one of them. A Saturday on the 22nd or 23rd gets none.
                if (day > 7 && day < 15) lines.add("Παγκόσμια Ημέρα Πρώτων Βοηθειών");
                if (day > 14 && day < 22) {
                    lines.add("Παγκόσμια Ημέρα Καθαρισμού");
                    lines.add("Διεθνής Ημέρα Καθαρισμού Ακτών");
                }
                if (day > 23) lines.add("Παγκόσμια Ημέρα Ναυτιλίας");
            }
        } else if (month0 == Calendar.OCTOBER) {
            // Days 1–7 give the first Sunday of October.
            if (dayOfWeek == Calendar.SUNDAY) {
                if (day < 8) lines.add("Παγκόσμια Ημέρα Περπατήματος");
                // Days 14–20 also hold exactly one Sunday, but this window is offset by a day from
                // the week windows used elsewhere.
                if (day > 13 && day < 21) lines.add("Παγκόσμια Ημέρα Ιεραποστολής");
            } else if (dayOfWeek == Calendar.MONDAY) {
                // The first Monday of October adds three lines at once.
                if (day < 8) {
                    lines.add("Παγκόσμια Ημέρα Οικισμού");
                    lines.add("Παγκόσμια Ημέρα Αρχιτεκτονικής");
                    lines.add("Ημέρα Υγείας του Παιδιού");
                }
            } else if (dayOfWeek == Calendar.THURSDAY) {
                // Days 8–14 select the second Thursday of October; the Friday branch uses the same
                // window for the second Friday.
                if (day > 7 && day < 15) lines.add("Παγκόσμια Ημέρα Όρασης");
            } else if (dayOfWeek == Calendar.FRIDAY) {
                if (day > 7 && day < 15) lines.add("Παγκόσμια Ημέρα Αυγού");
            } else if (dayOfWeek == Calendar.SATURDAY) {
                // The else-if chain gives the first, second or third Saturday from its 1–7, 8–14
                // or 15–21 window. The separate check after it covers days 25–31, the last
                // Saturday, and a Saturday on the 22nd–24th gets no line.
                if (day < 8) lines.add("Ευρωπαϊκή Ημέρα Παρατήρησης Πουλιών");
                else if (day < 15) lines.add("Παγκόσμια Ημέρα Ανακουφιστικής Φροντίδας");
                else if (day < 22) lines.add("Διεθνής Ημέρα Αρχαιολογίας");
                if (day > 24) lines.add("Ημέρα Εθελοντικής Προσφοράς");
            }
        } else if (month0 == Calendar.NOVEMBER) {
            // Days 8–14 give the second Sunday of November and days 15–21 the third. The two
            // ranges are disjoint, so a Sunday adds at most one line.
            if (dayOfWeek == Calendar.SUNDAY) {
                if (day > 7 && day < 15) lines.add("Κυριακή Μνήμης των Πεσόντων");
                if (day > 14 && day < 22) lines.add("Παγκόσμια Ημέρα Μνήμης των Θυμάτων Τροχαίων");
            } else if (dayOfWeek == Calendar.SATURDAY) {
                // November has 30 days, so days 24–30 select the last Saturday. The Wednesday and
                // Thursday branches each use 15–21, the third occurrence.
                if (day > 23) lines.add("Διεθνής Ημέρα Χωρίς Αγορές");
            } else if (dayOfWeek == Calendar.WEDNESDAY) {
                if (day > 14 && day < 22) lines.add("Παγκόσμια Ημέρα Χρόνιας Αποφρακτικής Πνευμονοπάθειας");
            } else if (dayOfWeek == Calendar.THURSDAY) {
                if (day > 14 && day < 22) lines.add("Παγκόσμια Ημέρα Φιλοσοφίας");
            }
        }

        // count decides which fixed-size builder starts the text. Any lines beyond that builder's
        // size are appended afterwards.
        int count = lines.size();
        // With no observances the caller gets a zero-length SpannableString rather than null.
        if (count == 0) return new SpannableString("");
        SpannableString text;
        int next;
        // Nine or more lines start with the nine-line builder, five to eight with the five-line
        // builder, and four, three, two or one with the builder of that exact size. Six, seven and
        // eight lines therefore still begin with five.
        if (count >= 9) {
            text = nineBulletLines(lines.get(0), lines.get(1), lines.get(2), lines.get(3), lines.get(4), lines.get(5), lines.get(6), lines.get(7), lines.get(8));
            next = 9;
        } else if (count >= 5) {
            text = fiveBulletLines(lines.get(0), lines.get(1), lines.get(2), lines.get(3), lines.get(4));
            next = 5;
        } else if (count == 4) {
            text = fourBulletLines(lines.get(0), lines.get(1), lines.get(2), lines.get(3));
            next = 4;
        } else if (count == 3) {
            text = threeBulletLines(lines.get(0), lines.get(1), lines.get(2));
            next = 3;
        } else if (count == 2) {
            text = twoBulletLines(lines.get(0), lines.get(1));
            next = 2;
        } else {
            text = singleBullet(lines.get(0));
            next = 1;
        }
        // Lines past the first builder are appended three, two or one at a time.
        while (next < count) {
            // The remainder is added three at a time while at least three are left. For 14 lines:
            // nine, then three (next becomes 12), then two (next becomes 14). For 6 lines: five,
            // then one via appendBullet.
            if (count - next >= 3) {
                text = appendThreeBullets(text, lines.get(next), lines.get(next + 1), lines.get(next + 2));
                next += 3;
            } else if (count - next == 2) {
                text = appendTwoBullets(text, lines.get(next), lines.get(next + 1));
                next += 2;
            } else {
                text = appendBullet(text, lines.get(next));
                next++;
            }
        }
        // Each append returned a new object, so text now holds every line once, in list order,
        // each carrying its own bullet.
        return text;
    }

    /**
     * Each string gets its own SpannableString with a BulletSpan over its full length.
     * TextUtils.concat copies each span to its offset in the joined text, and the "\n" between
     * pieces makes each piece its own paragraph, so every line shows one bullet.
     */
    private static SpannableString twoBulletLines(String string1, String string2) {

        SpannableString line1 = new SpannableString(string1);
        SpannableString line2 = new SpannableString(string2);

        // 15 is passed to BulletSpan's single-int constructor, whose argument is the gap in pixels
        // between the bullet and the text.
        int stringRadius = 15;
        line1.setSpan(new BulletSpan(stringRadius), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line2.setSpan(new BulletSpan(stringRadius), 0, string2.length(), 0);

        // concat returns a Spanned CharSequence. Wrapping it in a new SpannableString gives the
        // declared return type with the spans carried over.
        CharSequence sequence = TextUtils.concat(line1, "\n", line2);

        return new SpannableString(sequence);
    }

    /**
     * Same pattern as the two-line builder, with one more piece and one more "\n". It is chosen
     * when exactly three lines are collected.
     */
    private static SpannableString threeBulletLines(String string1, String string2, String string3) {

        SpannableString line1 = new SpannableString(string1);
        SpannableString line2 = new SpannableString(string2);
        SpannableString line3 = new SpannableString(string3);

        int stringRadius = 15;
        line1.setSpan(new BulletSpan(stringRadius), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line2.setSpan(new BulletSpan(stringRadius), 0, string2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line3.setSpan(new BulletSpan(stringRadius), 0, string3.length(), 0);

        CharSequence sequence = TextUtils.concat(line1, "\n", line2, "\n", line3);

        return new SpannableString(sequence);
    }

    /**
     * Used only when exactly four lines are collected; a fifth line would route to the five-line
     * builder instead.
     */
    private static SpannableString fourBulletLines(String string1, String string2, String string3, String string4) {

        SpannableString line1 = new SpannableString(string1);
        SpannableString line2 = new SpannableString(string2);
        SpannableString line3 = new SpannableString(string3);
        SpannableString line4 = new SpannableString(string4);

        int stringRadius = 15;
        line1.setSpan(new BulletSpan(stringRadius), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line2.setSpan(new BulletSpan(stringRadius), 0, string2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line3.setSpan(new BulletSpan(stringRadius), 0, string3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line4.setSpan(new BulletSpan(stringRadius), 0, string4.length(), 0);

        CharSequence sequence = TextUtils.concat(line1, "\n", line2, "\n", line3, "\n", line4);

        return new SpannableString(sequence);
    }

    /**
     * Used for five to eight lines. The caller appends lines six to eight through the append
     * helpers.
     */
    private static SpannableString fiveBulletLines(String string1, String string2, String string3, String string4, String string5) {

        SpannableString line1 = new SpannableString(string1);
        SpannableString line2 = new SpannableString(string2);
        SpannableString line3 = new SpannableString(string3);
        SpannableString line4 = new SpannableString(string4);
        SpannableString line5 = new SpannableString(string5);

        int stringRadius = 15;
        line1.setSpan(new BulletSpan(stringRadius), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line2.setSpan(new BulletSpan(stringRadius), 0, string2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line3.setSpan(new BulletSpan(stringRadius), 0, string3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line4.setSpan(new BulletSpan(stringRadius), 0, string4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line5.setSpan(new BulletSpan(stringRadius), 0, string5.length(), 0);

        CharSequence sequence = TextUtils.concat(line1, "\n", line2, "\n", line3, "\n", line4, "\n", line5);

        return new SpannableString(sequence);
    }

    /**
     * Used when nine or more lines are collected. Only the first nine are placed here; the caller
     * appends the rest in groups.
     */
    private static SpannableString nineBulletLines(String string1, String string2, String string3, String string4, String string5, String string6, String string7, String string8, String string9) {

        SpannableString line1 = new SpannableString(string1);
        SpannableString line2 = new SpannableString(string2);
        SpannableString line3 = new SpannableString(string3);
        SpannableString line4 = new SpannableString(string4);
        SpannableString line5 = new SpannableString(string5);
        SpannableString line6 = new SpannableString(string6);
        SpannableString line7 = new SpannableString(string7);
        SpannableString line8 = new SpannableString(string8);
        SpannableString line9 = new SpannableString(string9);

        int stringRadius = 15;
        line1.setSpan(new BulletSpan(stringRadius), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line2.setSpan(new BulletSpan(stringRadius), 0, string2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line3.setSpan(new BulletSpan(stringRadius), 0, string3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line4.setSpan(new BulletSpan(stringRadius), 0, string4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        line5.setSpan(new BulletSpan(stringRadius), 0, string5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        line6.setSpan(new BulletSpan(stringRadius), 0, string6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        line7.setSpan(new BulletSpan(stringRadius), 0, string7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        line8.setSpan(new BulletSpan(stringRadius), 0, string8.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        line9.setSpan(new BulletSpan(stringRadius), 0, string9.length(), 0);

        // Every line except the last is followed by "\n", so the text ends without a trailing
        // newline and no empty bulleted paragraph appears at the end.
        CharSequence sequence = TextUtils.concat(line1, "\n",
                line2, "\n",
                line3, "\n",
                line4, "\n",
                line5, "\n",
                line6, "\n",
                line7, "\n",
                line8, "\n",
                line9);

        return new SpannableString(sequence);
    }

    /**
     * Builds a new string containing the existing text, a "\n" and one bulleted line. The spans
     * already on spannable are copied along with it.
     */
    private static SpannableString appendBullet(SpannableString spannable, String text) {

        SpannableString line = new SpannableString(text);
        // Uses the same 15-pixel gap as the builders, so appended lines align with the earlier
        // ones.
        line.setSpan(new BulletSpan(15), 0, text.length(), 0);

        // The "\n" is placed before the new line, so the existing text must not already end with a
        // newline, or an empty paragraph would appear.
        CharSequence sequence = TextUtils.concat(spannable, "\n", line);

        return new SpannableString(sequence);
    }

    /**
     * Adds two bulleted lines to the existing text in one concat, each preceded by "\n". This is
     * used when exactly two lines remain.
     */
    private static SpannableString appendTwoBullets(SpannableString spannable, String line1, String line2) {

        SpannableString span1 = new SpannableString(line1);
        SpannableString span2 = new SpannableString(line2);
        span1.setSpan(new BulletSpan(15), 0, line1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span2.setSpan(new BulletSpan(15), 0, line2.length(), 0);

        CharSequence sequence = TextUtils.concat(spannable, "\n", span1, "\n", span2);

        return new SpannableString(sequence);
    }

    /**
     * Adds three bulleted lines in one concat. It is used while at least three lines remain, which
     * keeps the number of full-text copies lower than appending one line at a time.
     */
    private static SpannableString appendThreeBullets(SpannableString spannable, String line1, String line2, String line3) {

        SpannableString span1 = new SpannableString(line1);
        SpannableString span2 = new SpannableString(line2);
        SpannableString span3 = new SpannableString(line3);

        span1.setSpan(new BulletSpan(15), 0, line1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span2.setSpan(new BulletSpan(15), 0, line2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span3.setSpan(new BulletSpan(15), 0, line3.length(), 0);

        CharSequence sequence = TextUtils.concat(spannable, "\n", span1, "\n", span2, "\n", span3);

        return new SpannableString(sequence);
    }

    /**
     * The one-line case needs no separator, so the bulleted SpannableString is returned as is,
     * without going through concat.
     */
    private static SpannableString singleBullet(String text) {
        SpannableString string = new SpannableString(text);
        string.setSpan(new BulletSpan(15), 0, text.length(), 0);

        return string;
    }
}
