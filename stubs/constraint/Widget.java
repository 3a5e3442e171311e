// Stand-in for the ConstraintLayout solver's widget.
package constraint;

public class Widget {
    public int horizontalAnchor;
    public int verticalAnchor;

    public Widget() {
    }
}
