/*
 * Holds a growable list of constraint widgets as a helper so grouping can treat them together.
 * addDependents puts every child into a group and then follows each child's dependents.
 * findGroupInDependents reports the first group already assigned to a child, and constraint
 * updates do nothing.
 */
package constraint;

import java.util.ArrayList;
import java.util.Arrays;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.Helper;
import androidx.constraintlayout.solver.widgets.analyzer.Grouping;
import androidx.constraintlayout.solver.widgets.analyzer.WidgetGroup;

public class ChildrenContainer extends ConstraintWidget implements Helper {
    /**
     * Only the first mCount slots are live. The array starts at four and doubles when full; for
     * example, the fifth add grows it to eight and stores the widget at index 4.
     */
    public ConstraintWidget[] mChildren = new ConstraintWidget[4];
    public int mCount = 0;

    @Override
    public void removeAllIds() {
        mCount = 0;
        // Capacity is kept, and clearing the slots drops references to the removed widgets.
        Arrays.fill(mChildren, null);
    }

    @Override
    public void add(ConstraintWidget widget) {
        // The container itself and null are ignored, but the same widget can be added more than
        // once.
        if (widget == this) {
            return;
        }
        if (widget == null) {
            return;
        }
        mCount += 1;
        if (mCount > mChildren.length) {
            mChildren = Arrays.copyOf(mChildren, mChildren.length * 2);
        }
        mChildren[mCount - 1] = widget;
    }

    public void addDependents(ArrayList<WidgetGroup> groups, int direction, WidgetGroup group) {
        // Every child is added to the group before any is visited, so each visit can see all
        // siblings.
        for (int i = 0; i < mCount; i++) {
            group.add(mChildren[i]);
        }
        for (int i = 0; i < mCount; i++) {
            Grouping.findDependents(mChildren[i], direction, groups, group);
        }
    }

    /**
     * Returns the first non-negative group among the children, horizontal for type 0 and vertical
     * for type 1, or -1 if there is none.
     */
    public int findGroupInDependents(int type) {
        for (int i = 0; i < mCount; i++) {
            ConstraintWidget widget = mChildren[i];
            if (type == HORIZONTAL && widget.horizontalGroup != -1) {
                return widget.horizontalGroup;
            }
            if (type == VERTICAL && widget.verticalGroup != -1) {
                return widget.verticalGroup;
            }
        }
        return -1;
    }

    @Override
    public void updateConstraints(ConstraintWidgetContainer container) {

    }
}
