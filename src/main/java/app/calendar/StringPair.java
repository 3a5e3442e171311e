/*
 * Immutable pair of strings that can be serialized; only code in app.calendar can create one.
 */
package app.calendar;

import java.io.Serializable;

public class StringPair implements Serializable {
    private final String first;
    private final String second;

    StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
