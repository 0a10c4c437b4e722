/*
 * Adjusts how an AppBarLayout handles flings from a nested scrolling child. Each drag's pre-scroll
 * records its direction in isPositive. The fling that follows reads that flag to align its
 * velocity's sign, and for a RecyclerView it also sets the consumed flag from the list position
 * before handing off to the stock behavior.
 */
package net.sydavik.wavesreport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class FlingBehavior extends AppBarLayout.Behavior {

    private static final int TOP_CHILD_FLING_THRESHOLD = 3;
    private boolean isPositive;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                           View target, float velocityX, float velocityY, boolean consumed) {
        // The velocity's sign is forced to match the last drag. Example: the last dy was 5, so
        // isPositive is true, and a velocityY of -300 becomes 300.
        if((velocityY > 0 && !isPositive) || (velocityY < 0 && isPositive)){
            velocityY = velocityY * -1;
        }
        if(target instanceof RecyclerView && velocityY < 0){
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // With the first laid-out child at adapter position 4 this gives true; at position 3
            // it gives false.
            consumed = childAdapterPosition > TOP_CHILD_FLING_THRESHOLD;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        isPositive = dy > 0;
    }
}
