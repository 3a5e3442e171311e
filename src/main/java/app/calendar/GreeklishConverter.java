/*
 * Turns Latin-letter Greek text into lowercase, unaccented, mostly Greek text, and separately
 * offers accent stripping alone. Each public entry point lowercases its input with the root
 * locale, runs one conversion, and returns an empty string if anything throws. The conversion is a
 * fixed chain of substring replacements: whole names first, then letter pairs, then word-final
 * rules, accent removal and single-letter maps. convertGreeklish and convertGreeklishVariant run
 * the same chain, the first through String.replace and the second through the replaceAll helper.
 * All methods are static and share no state, so calls may come in any order.
 */
package app.calendar;

import java.util.Locale;

/**
 * Holds only static methods and no fields, so no instance is needed and callers need no setup.
 */
public class GreeklishConverter {

    // convert greeklish to greek
    public static String toGreek(String s) {
        // Starts empty so that a failure inside the try returns "" rather than null; callers
        // cannot tell a failed conversion from an empty input.
        String s2="";
        try {
            // The input is lowercased first because every pattern below is lowercase. The root
            // locale keeps "I" an "i" under every device locale. Any exception, including a null
            // input, is swallowed and gives an empty string.
            s2 = convertGreeklish(s.toLowerCase(Locale.ROOT));
        }catch (Exception e){}
        return s2;
    }
    /**
     * Same contract as toGreek: lowercase with the root locale, and "" on any exception, null
     * input included. It calls convertGreeklishVariant, which gives the same text as
     * convertGreeklish because replaceAll and String.replace match non-empty patterns the same
     * way.
     */
    public static String toGreekVariant(String s) {
        String s2="";
        try {
            s2 = convertGreeklishVariant(s.toLowerCase(Locale.ROOT));
        }catch (Exception e){}
        return s2;
    }
    /**
     * Only lowercases and strips accents from Greek vowels; Latin letters pass through unchanged.
     * A null input throws inside the try and gives "".
     */
    public static String toGreekBasic(String s) {
        String s2="";
        try {
            s2 = removeTonos(s.toLowerCase(Locale.ROOT));
        }catch (Exception e){}
        return s2;
    }

    // replaces every occurrence of look with replacement
    public static String replaceAll(String str, String look, String replacement) {
        int slen = look.length();
        // An empty pattern would match at every position, so the input is returned unchanged.
        if (slen == 0)
            return str;
        int index = str.indexOf(look);
        // With no match the same string object is returned and no builder is allocated.
        if (index < 0)
            return str;

        int tlen = replacement.length();
        // Initial capacity is only a size hint: twice the input length when the replacement is at
        // least as long as the pattern, the input length when it is shorter, since then the result
        // cannot grow. The builder still grows past it if needed.
        int tl2=str.length()*2;
        if(slen>tlen)
            tl2= str.length();
        StringBuilder cb=new StringBuilder(tl2);

        int i = 0;
        // A do-while fits because the first match is already known. Each pass copies the text from
        // the end of the previous match, i, up to this match, then the replacement.
        do {
            cb.append(str, i, index).append(replacement);
            i = index + slen;
        } while ((index = str.indexOf(look, i)) > 0);
        // Appends the tail after the last match; for "a-b-c" with "-" to "+", the passes leave i
        // at 4, "c" is added, and the result is "a+b+c".
        cb.append(str, i, str.length());
            return cb.toString();
    }
    // function to translate greeklish to greek
    public static String convertGreeklish(String str) { // noinspection DuplicateExpressions
        // Names come before the letter pairs at the end of this chain, which would otherwise split
        // them. Pairs come before single letters: "ks" must become ξ before k and s are mapped,
        // and "ch", "th" and "ph" must go before h becomes η. Both "ef" and "ev" become ευ.
        String return_value = str.replace("giorgos", "γιωργος")
                .replace("george", "γιωργος")
                .replace("antonia", "αντωνια")
                .replace("michael", "μιχαηλ")
                .replace("antonis", "αντωνης")
                .replace("hlias", "ηλιας")
                .replace("ioannis", "ιωαννης")
                .replace("kostas", "κωστας")
                .replace("costas", "κωστας")
                .replace("mathaios", "ματθαιος")
                .replace("nodas", "νωντας")
                .replace("panagiotis", "παναγιωτης")
                .replace("paraskevi", "παρασκευη")
                .replace("spiros", "σπυρος")
                .replace("stavros", "σταυρος")
                .replace("theano", "θεανω")
                .replace("zafiris", "ζαφειρης")
                .replace("dimitris", "δημητρης")
                .replace("xristos", "χρηστος")
                .replace("konstantinos", "κωνσταντινος")
                .replace("dimitrios", "δημητριος")
                .replace("bagelis", "βαγγελης")
                .replace("klio", "κλειω")
                .replace("eirini", "ειρηνη")
                .replace("christos", "χρηστος")
                .replace("evgenia", "ευγενια")
                .replace("athina", "αθηνα")
                .replace("nectarios", "νεκταριος")
                .replace("argiris", "αργυρης")
                .replace("dionisis", "διονυσης")
                .replace("dionisios", "διονυσιος")
                .replace("agisilaos", "αγησιλαος")
                .replace("alexios", "αλεξιος")
                .replace("alexis", "αλεξης")
                .replace("alkaios", "αλκαιος")
                .replace("anthimos", "ανθιμος")
                .replace("afrodite", "αφροδιτη")
                .replace("johnnie", "γιαννης")
                .replace("jonnie", "γιαννης")
                .replace("john", "ιωαννης")
                .replace("anargyros", "αναργυρος")
                .replace("argyro", "αργυρ\u03ce")
                .replace("athanasios", "αθανασιος")
                .replace("thanasis", "θανασης")
                .replace("eleftheria", "ελευθερια")
                .replace("agathoniki", "αγαθονικη")
                .replace("ioanna", "ιωαννα")
                .replace("babis", "μπαμπης")
                .replace("leonidas", "λεωνιδας")
                .replace("vaso", "βασω")
                .replace("vicky", "βικυ")
                .replace("irene", "ειρηνη")
                .replace("fotis", "φωτης")
                .replace("efthimios", "ευθυμιος")
                .replace("fotoula", "φωτουλα")
                .replace("eleonwra", "ελεων\u006fρα")
                .replace("fivos", "φοιβος")
                .replace("georgia", "γεωργια")
                .replace("yiannis", "γιαννης")
                .replace("irini", "ειρηνη")
                .replace("jiannis", "γιαννης")
                .replace("katherine", "κατερινα")
                .replace("konstantina", "κωνσταντινα")
                .replace("philippos", "φιλιππος")
                .replace("thomas", "θωμας")
                .replace("vagelis", "βαγγελης")
                .replace("baso", "βασω")
                .replace("biki", "βικυ")
                .replace("chrissovaladis", "χρυσοβαλάντης")
                .replace("fotini", "φωτεινη")
                .replace("daphne", "δαφνη")
                .replace("giota", "γιωτα")
                .replace("xrisa", "χρυσα")
                .replace("demetrios", "δημητριος")
                .replace("despina", "δεσποινα")
                .replace("dimitra", "δημητρα")
                .replace("dina", "ντινα")
                .replace("effie", "εφη")
                .replace("eftichia", "ευτυχια")
                .replace("eftihia", "ευτυχια")
                .replace("evagelia", "ευαγγελια")
                .replace("foteini", "φωτεινη")
                .replace("georgios", "γεωργιος")
                .replace("gogo", "γωγω")
                .replace("chara", "χαρα")
                .replace("hara", "χαρα")
                .replace("harris", "χαρης")
                .replace("helena", "ελενη")
                .replace("hercules", "ηρακλης")
                .replace("hristos", "χρηστος")
                .replace("natasha", "νατασα")
                .replace("spyridon", "σπυριδων")
                .replace("stavroula", "σταυρουλα")
                .replace("vasso", "βασω")
                .replace("victor", "βικτωρ")
                .replace("xenia", "ξενια")
                .replace("zoi", "ζωη")
                .replace("calliope", "καλλιοπη")
                .replace("iraklis", "ηρακλης")
                .replace("ismini", "ισμηνη")
                .replace("jenny", "τζενη")
                .replace("jimmy", "δημητρης")
                .replace("jim", "δημητρης")
                .replace("joanna", "ιωαννα")
                .replace("julie", "ιουλια")
                .replace("kiriakos", "κυριακος")
                .replace("mary", "μαρια")
                .replace("christina", "χριστινα")
                .replace("hristina", "χριστινα")
                .replace("nick", "νικος")
                .replace("nicos", "νικος")
                .replace("sevasti", "σεβαστη")
                .replace("sotiria", "σωτηρια")
                .replace("sotiris", "σωτηρης")
                .replace("swtiris", "σωτηρης")
                .replace("swtiria", "σωτηρια")
                .replace("thodoris", "θοδωρης")
                .replace("yannis", "γιαννης")
                .replace("yiota", "γιωτα")
                .replace("maro", "μαρω")
                .replace("angel", "αγγελ")
                .replace("dora", "δωρα")
                .replace("doro", "δωρ\u006f")
                .replace("doros", "δωρος")
                .replace("consta", "κωνστα")
                .replace("ef", "ευ")
                .replace("ev", "ευ")
                .replace("ph", "φ")
                .replace("ks", "ξ")
                .replace("gg", "γγ")
                .replace("ch", "χ")
                .replace("ss", "σ")
                .replace("th", "θ");
        // word-final letters
        StringBuilder mutatedString = new StringBuilder();
        // Word-final rules split on single spaces only, so tabs and line breaks do not end a word.
        // Each block runs only when its letter occurs anywhere. Rebuilding the text drops leading
        // and trailing spaces but keeps runs of spaces between words.
        if (return_value.contains("w")) {
            String[] strings = return_value.split(" ");
            for (String string : strings) {
                // A word ending in Latin w gets ω here; a w anywhere else becomes ω in the last
                // chain.
                if (string.endsWith("w")) string = string.substring(0, string.length() - 1) + "ω";
                // An empty builder means no word has been written yet, so the first non-empty word
                // starts the text. Empty words before it are dropped, which is why leading spaces
                // vanish.
                if (mutatedString.toString().equals("")) {
                    mutatedString = new StringBuilder(string);
                } else {
                    mutatedString.append(" ").append(string);
                }
            }
            return_value = mutatedString.toString();
        }
        mutatedString = new StringBuilder();
        // Words ending in a single i take η, so "kali" becomes "kalη" here and ends as "καλη".
        if (return_value.contains("i")) {
            String[] strings = return_value.split(" ");
            for (String string : strings) {
                if (string.endsWith("i")) string = string.substring(0, string.length() - 1) + "η";
                if (mutatedString.toString().equals("")) {
                    mutatedString = new StringBuilder(string);
                } else {
                    mutatedString.append(" ").append(string);
                }
            }
            return_value = mutatedString.toString();
        }
        mutatedString = new StringBuilder();
        // Runs after the i rule, which leaves words ending in "is" alone because they end in s.
        // "vasilis" becomes "vasilης" here, then the single-letter maps give "βασιλης".
        if (return_value.contains("is")) {
            String[] strings = return_value.split(" ");
            for (String string : strings) {
                // Drops the two Latin letters and appends ης, so the word keeps its length.
                if (string.endsWith("is")) string = string.substring(0, string.length() - 2) + "ης";
                if (mutatedString.toString().equals("")) {
                    mutatedString = new StringBuilder(string);
                } else {
                    mutatedString.append(" ").append(string);
                }
            }
            return_value = mutatedString.toString();
        }
        // Strips tonos and dialytika from lowercase Greek vowels, both those typed in the input
        // and those from name replacements; "χρυσοβαλάντης" loses its accent here. The list
        // matches removeTonos.
        return_value=return_value.replace("ή","η").replace("ά","α").replace("ί","ι").replace("ΐ","ι").replace("ϊ","ι").replace("ό","ο").replace("ύ","υ").replace("ϋ","υ").replace("ΰ","υ").replace("έ","ε").replace("ώ","ω");
        // First half of the single-letter map, a through r. c, j and q have no mapping, so they
        // stay Latin unless a name or pair pattern used them up.
        return_value= return_value.replace("a", "α")
                .replace("b", "β")
                .replace("d", "δ")
                .replace("e", "ε")
                .replace("f", "φ")
                .replace("g", "γ")
                .replace("h", "η")
                .replace("i", "ι")
                .replace("k", "κ")
                .replace("l", "λ")
                .replace("m", "μ")
                .replace("n", "ν")
                .replace("o", "ο")
                .replace("p", "π")
                .replace("r", "ρ");
        // Final sigma is chosen after a through r are mapped and before s becomes σ, so only a
        // Latin s at the end of a word is changed; "nikos" arrives as "νικοs" and becomes "νικος".
        mutatedString = new StringBuilder();
        if (return_value.contains("s")) {
            String[] strings = return_value.split(" ");
            for (String string : strings) {
                // Greek σ or ς from earlier steps does not match the Latin s test, so names
                // already converted are left as they are.
                if (string.endsWith("s")) string = string.substring(0, string.length() - 1) + "ς";
                if (mutatedString.toString().equals("")) {
                    mutatedString = new StringBuilder(string);
                } else {
                    mutatedString.append(" ").append(string);
                }
            }
            return_value = mutatedString.toString();
        }
        // Any Latin s left is inside a word and becomes σ. The rest of the alphabet is mapped
        // last, with both u and y giving υ and v giving β.
        return_value=return_value.replace("s", "σ")
                .replace("t", "τ")
                .replace("u", "υ")
                .replace("v", "β")
                .replace("w", "ω")
                .replace("x", "χ")
                .replace("y", "υ")
                .replace("z", "ζ");
        return return_value;
    }
    // function to translate greeklish to greek
    public static String convertGreeklishVariant(String str) {
        // Names first, longer forms before their prefixes, in the same order as in
        // convertGreeklish.
        String return_value= replaceAll(str, "giorgos", "γιωργος");
        return_value = replaceAll(return_value, "george", "γιωργος");
        return_value = replaceAll(return_value, "antonia", "αντωνια");
        return_value = replaceAll(return_value, "michael", "μιχαηλ");
        return_value = replaceAll(return_value, "antonis", "αντωνης");
        return_value = replaceAll(return_value, "hlias", "ηλιας");
        return_value = replaceAll(return_value, "ioannis", "ιωαννης");
        return_value = replaceAll(return_value, "kostas", "κωστας");
        return_value = replaceAll(return_value, "costas", "κωστας");
        return_value = replaceAll(return_value, "mathaios", "ματθαιος");
        return_value = replaceAll(return_value, "nodas", "νωντας");
        return_value = replaceAll(return_value, "panagiotis", "παναγιωτης");
        return_value = replaceAll(return_value, "paraskevi", "παρασκευη");
        return_value = replaceAll(return_value, "spiros", "σπυρος");
        return_value = replaceAll(return_value, "stavros", "σταυρος");
        return_value = replaceAll(return_value, "theano", "θεανω");
        return_value = replaceAll(return_value, "zafiris", "ζαφειρης");
        return_value = replaceAll(return_value, "dimitris", "δημητρης");
        return_value = replaceAll(return_value, "xristos", "χρηστος");
        return_value = replaceAll(return_value, "konstantinos", "κωνσταντινος");
        return_value = replaceAll(return_value, "dimitrios", "δημητριος");
        return_value = replaceAll(return_value, "bagelis", "βαγγελης");
        return_value = replaceAll(return_value, "klio", "κλειω");
        return_value = replaceAll(return_value, "eirini", "ειρηνη");
        return_value = replaceAll(return_value, "christos", "χρηστος");
        return_value = replaceAll(return_value, "evgenia", "ευγενια");
        return_value = replaceAll(return_value, "athina", "αθηνα");
        return_value = replaceAll(return_value, "nectarios", "νεκταριος");
        return_value = replaceAll(return_value, "argiris", "αργυρης");
        return_value = replaceAll(return_value, "dionisis", "διονυσης");
        return_value = replaceAll(return_value, "dionisios", "διονυσιος");
        return_value = replaceAll(return_value, "agisilaos", "αγησιλαος");
        return_value = replaceAll(return_value, "alexios", "αλεξιος");
        return_value = replaceAll(return_value, "alexis", "αλεξης");
        return_value = replaceAll(return_value, "alkaios", "αλκαιος");
        return_value = replaceAll(return_value, "anthimos", "ανθιμος");
        return_value = replaceAll(return_value, "afrodite", "αφροδιτη");
        return_value = replaceAll(return_value, "johnnie", "γιαννης");
        return_value = replaceAll(return_value, "jonnie", "γιαννης");
        return_value = replaceAll(return_value, "john", "ιωαννης");
        return_value = replaceAll(return_value, "anargyros", "αναργυρος");
        return_value = replaceAll(return_value, "argyro", "αργυρ\u03ce");
        return_value = replaceAll(return_value, "athanasios", "αθανασιος");
        return_value = replaceAll(return_value, "thanasis", "θανασης");
        return_value = replaceAll(return_value, "eleftheria", "ελευθερια");
        return_value = replaceAll(return_value, "agathoniki", "αγαθονικη");
        return_value = replaceAll(return_value, "ioanna", "ιωαννα");
        return_value = replaceAll(return_value, "babis", "μπαμπης");
        return_value = replaceAll(return_value, "leonidas", "λεωνιδας");
        return_value = replaceAll(return_value, "vaso", "βασω");
        return_value = replaceAll(return_value, "vicky", "βικυ");
        return_value = replaceAll(return_value, "irene", "ειρηνη");
        return_value = replaceAll(return_value, "fotis", "φωτης");
        return_value = replaceAll(return_value, "efthimios", "ευθυμιος");
        return_value = replaceAll(return_value, "fotoula", "φωτουλα");
        return_value = replaceAll(return_value, "eleonwra", "ελεων\u006fρα");
        return_value = replaceAll(return_value, "fivos", "φοιβος");
        return_value = replaceAll(return_value, "georgia", "γεωργια");
        return_value = replaceAll(return_value, "yiannis", "γιαννης");
        return_value = replaceAll(return_value, "irini", "ειρηνη");
        return_value = replaceAll(return_value, "jiannis", "γιαννης");
        return_value = replaceAll(return_value, "katherine", "κατερινα");
        return_value = replaceAll(return_value, "konstantina", "κωνσταντινα");
        return_value = replaceAll(return_value, "philippos", "φιλιππος");
        return_value = replaceAll(return_value, "thomas", "θωμας");
        return_value = replaceAll(return_value, "vagelis", "βαγγελης");
        return_value = replaceAll(return_value, "baso", "βασω");
        return_value = replaceAll(return_value, "biki", "βικυ");
        return_value = replaceAll(return_value, "chrissovaladis", "χρυσοβαλάντης");
        return_value = replaceAll(return_value, "fotini", "φωτεινη");
        return_value = replaceAll(return_value, "daphne", "δαφνη");
        return_value = replaceAll(return_value, "giota", "γιωτα");
        return_value = replaceAll(return_value, "xrisa", "χρυσα");
        return_value = replaceAll(return_value, "demetrios", "δημητριος");
        return_value = replaceAll(return_value, "despina", "δεσποινα");
        return_value = replaceAll(return_value, "dimitra", "δημητρα");
        return_value = replaceAll(return_value, "dina", "ντινα");
        return_value = replaceAll(return_value, "effie", "εφη");
        return_value = replaceAll(return_value, "eftichia", "ευτυχια");
        return_value = replaceAll(return_value, "eftihia", "ευτυχια");
        return_value = replaceAll(return_value, "evagelia", "ευαγγελια");
        return_value = replaceAll(return_value, "foteini", "φωτεινη");
        return_value = replaceAll(return_value, "georgios", "γεωργιος");
        return_value = replaceAll(return_value, "gogo", "γωγω");
        return_value = replaceAll(return_value, "chara", "χαρα");
        return_value = replaceAll(return_value, "hara", "χαρα");
        return_value = replaceAll(return_value, "harris", "χαρης");
        return_value = replaceAll(return_value, "helena", "ελενη");
        return_value = replaceAll(return_value, "hercules", "ηρακλης");
        return_value = replaceAll(return_value, "hristos", "χρηστος");
        return_value = replaceAll(return_value, "natasha", "νατασα");
        return_value = replaceAll(return_value, "spyridon", "σπυριδων");
        return_value = replaceAll(return_value, "stavroula", "σταυρουλα");
        return_value = replaceAll(return_value, "vasso", "βασω");
        return_value = replaceAll(return_value, "victor", "βικτωρ");
        return_value = replaceAll(return_value, "xenia", "ξενια");
        return_value = replaceAll(return_value, "zoi", "ζωη");
        return_value = replaceAll(return_value, "calliope", "καλλιοπη");
        return_value = replaceAll(return_value, "iraklis", "ηρακλης");
        return_value = replaceAll(return_value, "ismini", "ισμηνη");
        return_value = replaceAll(return_value, "jenny", "τζενη");
        return_value = replaceAll(return_value, "jimmy", "δημητρης");
        return_value = replaceAll(return_value, "jim", "δημητρης");
        return_value = replaceAll(return_value, "joanna", "ιωαννα");
        return_value = replaceAll(return_value, "julie", "ιουλια");
        return_value = replaceAll(return_value, "kiriakos", "κυριακος");
        return_value = replaceAll(return_value, "mary", "μαρια");
        return_value = replaceAll(return_value, "christina", "χριστινα");
        return_value = replaceAll(return_value, "hristina", "χριστινα");
        return_value = replaceAll(return_value, "nick", "νικος");
        return_value = replaceAll(return_value, "nicos", "νικος");
        return_value = replaceAll(return_value, "sevasti", "σεβαστη");
        return_value = replaceAll(return_value, "sotiria", "σωτηρια");
        return_value = replaceAll(return_value, "sotiris", "σωτηρης");
        return_value = replaceAll(return_value, "swtiris", "σωτηρης");
        return_value = replaceAll(return_value, "swtiria", "σωτηρια");
        return_value = replaceAll(return_value, "thodoris", "θοδωρης");
        return_value = replaceAll(return_value, "yannis", "γιαννης");
        return_value = replaceAll(return_value, "yiota", "γιωτα");
        return_value = replaceAll(return_value, "maro", "μαρω");
        return_value = replaceAll(return_value, "angel", "αγγελ");
        return_value = replaceAll(return_value, "dora", "δωρα");
        return_value = replaceAll(return_value, "doro", "δωρ\u006f");
        return_value = replaceAll(return_value, "doros", "δωρος");
        return_value = replaceAll(return_value, "consta", "κωνστα");
        // Letter pairs, after all names and before any single letter, for the same reasons as in
        // convertGreeklish.
        return_value = replaceAll(return_value, "ef", "ευ");
        return_value = replaceAll(return_value, "ev", "ευ");
        return_value = replaceAll(return_value, "ph", "φ");
        return_value = replaceAll(return_value, "ks", "ξ");
        return_value = replaceAll(return_value, "gg", "γγ");
        return_value = replaceAll(return_value, "ch", "χ");
        return_value = replaceAll(return_value, "ss", "σ");
        return_value = replaceAll(return_value, "th", "θ");
        // word-final letters
        StringBuilder mutatedString = new StringBuilder();
        // Word-final w, i and is rules, identical to convertGreeklish, including splitting on
        // single spaces and dropping leading and trailing spaces.
        if (return_value.contains("w")) {
            String[] strings = return_value.split(" ");
            for (String string : strings) {
                if (string.endsWith("w")) string = string.substring(0, string.length() - 1) + "ω";
                if (mutatedString.toString().equals("")) {
                    mutatedString = new StringBuilder(string);
                } else {
                    mutatedString.append(" ").append(string);
                }
            }
            return_value = mutatedString.toString();
        }
        mutatedString = new StringBuilder();
        if (return_value.contains("i")) {
            String[] strings = return_value.split(" ");
            for (String string : strings) {
                if (string.endsWith("i")) string = string.substring(0, string.length() - 1) + "η";
                if (mutatedString.toString().equals("")) {
                    mutatedString = new StringBuilder(string);
                } else {
                    mutatedString.append(" ").append(string);
                }
            }
            return_value = mutatedString.toString();
        }
        mutatedString = new StringBuilder();
        if (return_value.contains("is")) {
            String[] strings = return_value.split(" ");
            for (String string : strings) {
                if (string.endsWith("is")) string = string.substring(0, string.length() - 2) + "ης";
                if (mutatedString.toString().equals("")) {
                    mutatedString = new StringBuilder(string);
                } else {
                    mutatedString.append(" ").append(string);
                }
            }
            return_value = mutatedString.toString();
        }
        // Accent removal, one call per accented lowercase vowel, done before any Latin single
        // letter is mapped.
        return_value=replaceAll(return_value,"ή","η");
        return_value=replaceAll(return_value,"ά","α");
        return_value=replaceAll(return_value,"ί","ι");
        return_value=replaceAll(return_value,"ΐ","ι");
        return_value=replaceAll(return_value,"ϊ","ι");
        return_value=replaceAll(return_value,"ό","ο");
        return_value=replaceAll(return_value,"ύ","υ");
        return_value=replaceAll(return_value,"ϋ","υ");
        return_value=replaceAll(return_value,"ΰ","υ");
        return_value=replaceAll(return_value,"έ","ε");
        return_value=replaceAll(return_value,"ώ","ω");
        // Single letters a through r; c, j and q stay Latin here as well.
        return_value=replaceAll(return_value,"a", "α");
        return_value=replaceAll(return_value,"b", "β");
        return_value=replaceAll(return_value,"d", "δ");
        return_value=replaceAll(return_value,"e", "ε");
        return_value=replaceAll(return_value,"f", "φ");
        return_value=replaceAll(return_value,"g", "γ");
        return_value=replaceAll(return_value,"h", "η");
        return_value=replaceAll(return_value,"i", "ι");
        return_value=replaceAll(return_value,"k", "κ");
        return_value=replaceAll(return_value,"l", "λ");
        return_value=replaceAll(return_value,"m", "μ");
        return_value=replaceAll(return_value,"n", "ν");
        return_value=replaceAll(return_value,"o", "ο");
        return_value=replaceAll(return_value,"p", "π");
        return_value=replaceAll(return_value,"r", "ρ");
        // Final sigma before the general s rule below, so only a word-final Latin s becomes ς.
        mutatedString = new StringBuilder();
        if (return_value.contains("s")) {
            String[] strings = return_value.split(" ");
            for (String string : strings) {
                if (string.endsWith("s")) string = string.substring(0, string.length() - 1) + "ς";
                if (mutatedString.toString().equals("")) {
                    mutatedString = new StringBuilder(string);
                } else {
                    mutatedString.append(" ").append(string);
                }
            }
            return_value = mutatedString.toString();
        }
        // Remaining Latin s inside words, then t through z, with u and y both giving υ.
        return_value=replaceAll(return_value,"s", "σ") ;
        return_value=replaceAll(return_value,"t", "τ");
        return_value=replaceAll(return_value,"u", "υ");
        return_value=replaceAll(return_value,"v", "β");
        return_value=replaceAll(return_value,"w", "ω");
        return_value=replaceAll(return_value,"x", "χ");
        return_value=replaceAll(return_value,"y", "υ");
        return_value=replaceAll(return_value,"z", "ζ");
        return return_value;
    }

    /**
     * Maps each lowercase Greek vowel with tonos, dialytika or both to its plain form. Capital
     * accented vowels are not in the list, so input should be lowercased first, as toGreekBasic
     * does. A null input throws NullPointerException.
     */
    public static String removeTonos(String str) {
        return str.replace("ή","η").replace("ά","α").replace("ί","ι").replace("ΐ","ι").replace("ϊ","ι").replace("ό","ο").replace("ύ","υ").replace("ϋ","υ").replace("ΰ","υ").replace("έ","ε").replace("ώ","ω");
    }

}
