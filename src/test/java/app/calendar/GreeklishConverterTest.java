/*
 * Checks GreeklishConverter without Robolectric: toGreekVariant turns Latin-letter names,
 * multiword ones included, into lowercase unaccented Greek, toGreek and toGreekVariant agree on
 * one name whose Latin i must become υ, and toGreekBasic lowercases Greek and drops its accents.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GreeklishConverterTest {
    @Test
    public void greeklishNamesBecomeGreek() {
        assertEquals("γιωργος", GreeklishConverter.toGreekVariant("Giorgos"));
        assertEquals("ελενη", GreeklishConverter.toGreekVariant("eleni"));
        assertEquals("ιωαννης παπαδοπουλος", GreeklishConverter.toGreekVariant("Ioannis Papadopoulos"));
    }

    @Test
    public void dionisiosTypedInLatinLettersTakesItsNameRule() {
        assertEquals("διονυσιος", GreeklishConverter.toGreek("Dionisios"));
        assertEquals("διονυσιος", GreeklishConverter.toGreekVariant("Dionisios"));
    }

    @Test
    public void greekNamesLoseCaseAndAccents() {
        assertEquals("γιωργος", GreeklishConverter.toGreekBasic("Γιώργος"));
        assertEquals("αννα", GreeklishConverter.toGreekBasic("Άννα"));
    }
}
