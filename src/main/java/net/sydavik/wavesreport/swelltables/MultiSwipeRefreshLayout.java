package net.sydavik.wavesreport.swelltables;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull starts a refresh only when the current page's list is already at its top.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
	private SwellTablesPageFragment pageFragment;

	public MultiSwipeRefreshLayout(Context context) {
		super(context);
	}

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeableChildren(SwellTablesPageFragment pageFragment) {
		this.pageFragment = pageFragment;
	}

	@Override
	public boolean canChildScrollUp() {
		// A page without a view yet (or any more) has no list to ask.
		if (pageFragment == null || pageFragment.getView() == null)
			return super.canChildScrollUp();
		return pageFragment.canScrollUp();
	}
}
