// Stand-in for the ConstraintLayout solver's analyzer visitor.
package analyzer;

import constraint.Widget;

public interface Visitor {
    void add(Widget widget);
}
