/*
 * Adds vertical spacing around RecyclerView items. The first item gets topSpacing above and
 * bottomSpacing below, the last keeps its top padding and gets topSpacing below, and the others
 * get bottomSpacing below. Horizontal offsets copy the view's own padding.
 */
package app.calendar;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int bottomSpacing;
    private final int topSpacing;

    public SpacingItemDecoration(int bottomSpacing, int topSpacing) {
        this.bottomSpacing = bottomSpacing;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int dataSize = state.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position keeps the zero insets set by super; a one-item list
        // matches position 0 first.
        if (position == RecyclerView.NO_POSITION) {
            // Do nothing
        } else if (position == 0) {
            outRect.set(view.getPaddingLeft(), topSpacing, view.getPaddingRight(), bottomSpacing);
        } else if (dataSize > 0 && position == dataSize - 1) {
            outRect.set(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), topSpacing);
        } else {
            outRect.set(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottomSpacing);
        }

    }
}
