package selvira.jlaw.services;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider drawable between the rows of a vertical list, optionally also above the first
 * and below the last row. The divider is at least one density-independent pixel high.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private boolean includeFirstItem;
    private boolean includeLastItem;
    private int height;

    public DividerItemDecoration(Drawable divider, boolean includeFirstItem, boolean includeLastItem, float density) {
        this.divider = divider;
        this.includeFirstItem = includeFirstItem;
        this.includeLastItem = includeLastItem;
        int minimum = Math.max(1, Math.round(density));
        this.height = divider == null ? minimum : Math.max(minimum, divider.getIntrinsicHeight());
    }

    /**
     * Every row gets room below for its divider; the first row also above when includeFirstItem is
     * set, and the last row keeps its room below only when includeLastItem is set.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        outRect.top = (position == 0 && includeFirstItem) ? height : 0;
        outRect.bottom = (position < count - 1 || includeLastItem) ? height : 0;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position == 0 && includeFirstItem) {
                int bottom = child.getTop() - params.topMargin;
                divider.setBounds(left, bottom - height, right, bottom);
                divider.draw(canvas);
            }
            if (position < count - 1 || includeLastItem) {
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(left, top, right, top + height);
                divider.draw(canvas);
            }
        }
    }
}
