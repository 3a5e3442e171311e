// Stand-in for the ConstraintLayout solver's widget container interface.
package constraint;

public interface WidgetContainer {
    void reset();

    void add(Widget widget);

    void applyTo(Listener listener);
}
