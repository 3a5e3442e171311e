// Stand-in for the ConstraintLayout solver's analyzer helper.
package analyzer;

import java.util.ArrayList;

import constraint.Widget;

public class WidgetVisitorUtils {
    public static void visit(Widget widget, int direction, ArrayList<Visitor> visitors, Visitor visitor) {
    }
}
