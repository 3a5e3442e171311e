package app.data;

/**
 * A movable name day: the name, the feast it belongs to, and its offset in days from Easter
 * (positive before Easter), or one of the marker values 500, 600, 700, 800.
 */
public class Feast {
    private final String name;
    private final String description;
    private final int dayOffset;

    public Feast(String name, String description, int dayOffset) {
        this.name = name;
        this.description = description;
        this.dayOffset = dayOffset;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Check for 500, 600, 700 and 800 before treating the value as a day count from Easter.
     */
    public int getDayOffset() {
        return dayOffset;
    }
}
