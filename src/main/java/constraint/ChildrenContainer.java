package constraint;

import java.util.ArrayList;
import java.util.Arrays;

import analyzer.Visitor;
import analyzer.WidgetVisitorUtils;

/**
 * Holds child widgets in an array that grows by doubling; only the first mCount slots are live.
 */
public class ChildrenContainer extends Widget implements WidgetContainer {
    public Widget[] mChildren = new Widget[4];
    public int mCount = 0;

    @Override
    public void reset() {
        mCount = 0;
        Arrays.fill(mChildren, null);
    }

    @Override
    public void add(Widget widget) {
        // A container cannot hold itself, and null children are ignored.
        if (widget == this) {
            return;
        }
        if (widget == null) {
            return;
        }
        mCount += 1;
        // Starting from 4 slots, adding the fifth child doubles the array to 8.
        if (mCount > mChildren.length) {
            mChildren = Arrays.copyOf(mChildren, mChildren.length * 2);
        }
        mChildren[mCount - 1] = widget;
    }

    public void updateConstraints(ArrayList<Visitor> mAlVisitors, int direction, Visitor iconst) {
        // Every child is registered with iconst before any is visited, so each visit can see all
        // siblings.
        for (int i = 0; i < mCount; i++) {
            iconst.add(mChildren[i]);
        }
        for (int i = 0; i < mCount; i++) {
            WidgetVisitorUtils.visit(mChildren[i], direction, mAlVisitors, iconst);
        }
    }

    /**
     * Returns the first non-negative anchor among the children, horizontal for type 0 and vertical
     * for type 1, or -1 if there is none.
     */
    public int findAnchor(int type) {
        for (int i = 0; i < mCount; i++) {
            Widget widget = mChildren[i];
            if (type == 0 && widget.horizontalAnchor != -1) {
                return widget.horizontalAnchor;
            }
            if (type == 1 && widget.verticalAnchor != -1) {
                return widget.verticalAnchor;
            }
        }
        return -1;
    }

    @Override
    public void applyTo(Listener listener) {

    }
}
