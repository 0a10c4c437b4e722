/*
 * One pager page that lists report entries in a RecyclerView. newInstance stores the entries and
 * the sunrise and sunset hours in the arguments, and onCreate reads them back through
 * extractArguments. onCreateView builds the adapter, and onResume then feeds it the entries one at
 * a time. SwellTablesMainFragment drives the page through extractArguments, updateChart and
 * scrollToImportantPosition. canScrollUp reports whether the list is scrolled below its top.
 */
package net.sydavik.wavesreport.swelltables;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import net.sydavik.wavesreport.Helpers;
import net.sydavik.wavesreport.MainActivity;
import net.sydavik.wavesreport.R;
import net.sydavik.wavesreport.ReportEntry;

public class SwellTablesPageFragment extends Fragment {
	public static final String ARG_ENTRIES = "ENTRIES";
	public static final String ARG_SUNRISE = "SUNRISE";
	public static final String ARG_SUNSET = "SUNSET";

	private RecyclerView mRecyclerView;
	private SwellTableRecyclerViewAdapter mAdapter;

	MainActivity mActivity;
	ArrayList<ReportEntry> entries;

	/**
	 * These defaults match the ones extractArguments falls back to when the arguments lack the
	 * hours.
	 */
	int sunrise = -1;
	int sunset = 21;

	public boolean canScrollUp() {
		// A negative direction tests upward scrolling, so this is false when the list sits at its
		// top.
		return mRecyclerView.canScrollVertically(-1);
	}

	public static SwellTablesPageFragment newInstance(ArrayList<ReportEntry> entry, int sunrise, int sunset) {
		SwellTablesPageFragment fragment = new SwellTablesPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SUNRISE, sunrise);
		args.putInt(ARG_SUNSET, sunset);
		args.putSerializable(ARG_ENTRIES, entry);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();
		extractArguments();
	}

	public void extractArguments() {
		Bundle args = getArguments();
		// The list was stored with putSerializable by newInstance; the cast is unchecked.
		entries = (ArrayList<ReportEntry>) args.getSerializable(ARG_ENTRIES);
		sunrise = args.getInt(ARG_SUNRISE, -1);
		sunset = args.getInt(ARG_SUNSET, 21);
	}

	public void updateChart(SwellTablesMainFragment mainFragment) {
		// A page without entries leaves the chart unchanged.
		if (entries == null)
			return;

		mainFragment.addChartData(entries);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each entry goes to the adapter as its own insert, so the item animator set in
		// onCreateView handles it as an add.
		for (int i = 0; i < entries.size(); i++) {
			mAdapter.insertData(entries.get(i));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.porttables_page_fragment_layout, container, false);

		// Child views neither save nor restore their own state along with the parent.
		rootView.setSaveFromParentEnabled(false);

		// use a linear layout manager
		mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
		mRecyclerView.setHasFixedSize(false);
		SnappingLinearLayoutManager layout = new SnappingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(layout);

		// specify an adapter
		if (entries != null) {
			// The adapter highlights a position only when the first entry's day equals
			// Helpers.getImportantDay; otherwise it gets -1.
			boolean isImportantDay = (Helpers.getImportantDay() == entries.get(0).getDayOfYear());
			int importantDay = (isImportantDay) ? getImportantPosition() : -1;

			mAdapter = new SwellTableRecyclerViewAdapter(isImportantDay, importantDay, mActivity);

			mAdapter.setSunriseHour(sunrise);
			mAdapter.setSunsetHour(sunset);
			mRecyclerView.setAdapter(mAdapter);
		}

		SlideInUpAnimator itemAnimator = new SlideInUpAnimator(new OvershootInterpolator(1f));
		mRecyclerView.setItemAnimator(itemAnimator);
		mRecyclerView.getItemAnimator().setAddDuration(200);
		mRecyclerView.getItemAnimator().setRemoveDuration(200);

		return rootView;
	}


	public void scrollToImportantPosition() {
		int importantPosition = getImportantPosition();
		// Scrolling is skipped both when nothing matches (-1) and at position 0.
		if (importantPosition > 0 && mAdapter.getItemCount() > 0) {
			mAdapter.notifyDataSetChanged();
			mRecyclerView.smoothScrollToPosition(importantPosition);
		}
	}

	/**
	 * Returns the index of the first entry whose time lies within half an hour of now, or -1 if
	 * none does.
	 */
	private int getImportantPosition() {
		int position = -1;
		Calendar now = new GregorianCalendar();
		Iterator<ReportEntry> itr = entries.iterator();
		while (itr.hasNext()) {
			ReportEntry reportEntry = itr.next();
			long diff = now.getTime().getTime() - reportEntry.getDateCalendar().getTime().getTime();
			// Minutes are truncated toward zero and the window is (-30, 30]. An entry at 10:00
			// matches at 10:20 (20) and at 9:40 (-20), but not at 9:30 (-30).
			long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

			if (diffMinutes > -30 && diffMinutes <= 30) {
				position = entries.indexOf(reportEntry);
				break;
			}
		}

		return position;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * A layout manager whose smooth scroll places the target row at the top of the list.
	 */
	public static class SnappingLinearLayoutManager extends LinearLayoutManager {

		public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		@Override
		public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
			TopSnappedSmoothScroller topSnappedSmoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
			topSnappedSmoothScroller.setTargetPosition(position);
			startSmoothScroll(topSnappedSmoothScroller);
		}


		private class TopSnappedSmoothScroller extends LinearSmoothScroller {
			public TopSnappedSmoothScroller(Context context) {
				super(context);
			}

			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				// The scroll direction comes from the enclosing layout manager.
				return SnappingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
			}

			@Override
			protected int getVerticalSnapPreference() {
				// Snapping to start aligns the target row's top with the list's top.
				return SNAP_TO_START;
			}
		}


	}


}
