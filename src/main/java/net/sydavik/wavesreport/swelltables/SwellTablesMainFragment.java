/*
 * Shows one station's forecast as a ViewPager of table pages, with an optional stacked bar chart
 * and pull-to-refresh. onCreate resolves the station id and computes today's sunrise and sunset.
 * Each onResume starts a SwellTablesUpdateTask and attaches a fresh pager adapter. The task's
 * result returns through onUpdateTaskCompleted, which stores the package, fills the adapter and
 * then jumps to today's page. Whenever a different page becomes primary, onSetPrimaryItem rebuilds
 * the chart from that page's entries through addChartData, while filterEntries thins entry lists
 * by the activity's time filter and interval.
 */
package net.sydavik.wavesreport.swelltables;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.material.appbar.AppBarLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import net.sydavik.wavesreport.FragmentBase;
import net.sydavik.wavesreport.LocationsList;
import net.sydavik.wavesreport.MainActivity;
import net.sydavik.wavesreport.R;
import net.sydavik.wavesreport.ReportEntry;
import net.sydavik.wavesreport.ReportEntryPackage;
import net.sydavik.wavesreport.SwellView2;
import net.sydavik.wavesreport.TwilightCalculator;

public class SwellTablesMainFragment extends FragmentBase implements ViewPager.OnPageChangeListener, AppBarLayout.OnOffsetChangedListener, SwellTablesPagerCallback,
		SwellTablesUpdateTaskCallbacks {

	/**
	 * Bundle key used both for the fragment's arguments and for its saved state.
	 */
	public static final String STATION_ID_KEY = "STATION_ID";
	SwellTablesViewPagerAdapter mPagerAdapter;
	SwellTablesUpdateTask downloadTask;
	ViewPager mViewPager;
	private Calendar calendar_sunrise;
	private Calendar calendar_sunset;
	MultiSwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Null until the first download completes; calculateTodayViewPagerIndex returns -1 while it is
	 * null.
	 */
	ReportEntryPackage portTablesReportEntriesPackage = null;
	String stationID = "";
	BarChart mChart;
	SwellView2 mSwellView;
	/**
	 * Lowest top value of the chart's left axis, so small waves still get at least a 0 to 2 scale.
	 */
	float CHART_MIN_Y = 2f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved id takes precedence over the arguments; arguments without the key give an empty
		// id.
		if (savedInstanceState != null) {
			stationID = savedInstanceState.getString(STATION_ID_KEY);
		} else {
			stationID = getArguments().getString(STATION_ID_KEY, "");
		}

		setHasOptionsMenu(true);
		setTitle(LocationsList.id2Name(stationID));
		// A retained instance keeps its fields, including the calendars and the running task,
		// across configuration changes.
		setRetainInstance(true);

		// Get Location Info
		LocationsList.PortEntry port = LocationsList.static_locations.get(stationID);
		// Escape early if port does not exist
		if (port == null) return;

		// Reached only for a known station; for an unknown one both calendars stay null, and so do
		// getSunrise and getSunset.
		TwilightCalculator calculator = new TwilightCalculator();
		calculator.calculateTwilight(new Date().getTime(), port.getLat(), port.getLong());
		calendar_sunrise = new GregorianCalendar();
		calendar_sunrise.setTimeInMillis(calculator.mSunrise);
		calendar_sunset = new GregorianCalendar();
		calendar_sunset.setTimeInMillis(calculator.mSunset);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.porttables_main_fragment_chart_layout, container, false);

		mViewPager = rootView.findViewById(R.id.pager);

		// Waves while the station loads. Started once laid out, since onSizeChanged rebuilds the
		// springs; not if the data already hid the loading layout.
		mSwellView = rootView.findViewById(R.id.swell_view);
		mSwellView.post(new Runnable() {
			@Override
			public void run() {
				if (mSwellView.isShown()) {
					mSwellView.startGameLoop();
					mSwellView.Splash(mSwellView.getWidth() / 2f, mSwellView.getHeight() / 2f);
				}
			}
		});

		mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
		// Pull-to-refresh starts the same download as the refresh menu item.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				updateDownload();
			}
		});


		// The chart and its jump-to-now button are wired only when the activity shows the graph;
		// otherwise mChart stays null and addChartData returns early.
		if (mActivity.isGraphVisible()) {
			Button btnPlot = rootView.findViewById(R.id.move_currentPosition_button);
			btnPlot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImportantPosition(true);
				}
			});

			mChart = rootView.findViewById(R.id.chart);
			if (mChart != null) {
				initializeChart();
			}

		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The task's result is delivered on the main thread, so it cannot reach
		// onUpdateTaskCompleted before the adapter below is set.
		updateDownload();

		mPagerAdapter = new SwellTablesViewPagerAdapter(mActivity, this);
		mPagerAdapter.setCallback(this);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.addOnPageChangeListener(this);
		mAppBar.addOnOffsetChangedListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the listeners added in onResume, so repeated resume and pause cycles never
		// register them twice.
		mViewPager.removeOnPageChangeListener(this);
		mAppBar.removeOnOffsetChangedListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATION_ID_KEY, stationID);
	}

	public Calendar getSunrise() {
		return calendar_sunrise;
	}

	public Calendar getSunset() {
		return calendar_sunset;
	}

	@Override
	public void onSetPrimaryItem(Object item, int index) {
		SwellTablesPageFragment pageFragment = (SwellTablesPageFragment) item;
		if (pageFragment == null)
			return;

		// Acts only when the primary page changes, so repeated calls for the same page do not
		// rebuild the chart.
		if (mPagerAdapter.getCurrentFragment() != pageFragment) {
			// Lets the refresh layout ask this page whether its list can still scroll up.
			mSwipeRefreshLayout.setSwipeableChildren(pageFragment);
			// The pager can make a page primary before that page's onCreate has run, so its
			// arguments are read here first.
			if (pageFragment.entries == null)
				pageFragment.extractArguments();
			pageFragment.updateChart(this);

		}
	}

	/**
	 * Builds one stacked bar per entry. The lower stack is the fondo share, getFondo1Percent times
	 * the total size. The upper stack is the rest of the total, clamped at zero.
	 */
	public void addChartData(ArrayList<ReportEntry> information) {
		if (!mActivity.isGraphVisible() || information == null || mChart == null)
			return;

		ArrayList<String> xVals = new ArrayList<>();
		ArrayList<BarEntry> yVals = new ArrayList<>();
		float maxY = CHART_MIN_Y;
		for (int i = 0; i < information.size(); i++) {
			ReportEntry reportEntry = information.get(i);
			xVals.add(information.get(i).getTimeString(mActivity));
			// A total that is not a number throws NumberFormatException here.
			float totalSize = Float.parseFloat(reportEntry.getTotalSize());
			// The axis top is the largest total rounded up, plus one. For totals 0.8 and 2.3 it is
			// max(2, 2, 4) = 4.
			maxY = (float) Math.max(maxY, Math.ceil(totalSize) + 1);

			Float mareaFondo = reportEntry.getFondo1Percent() * totalSize;
			// A NaN share counts as zero fondo.
			if (mareaFondo.isNaN())
				mareaFondo = 0f;

			float mareaOther = Math.max(0, totalSize - mareaFondo);

			float vals[] = {mareaFondo, mareaOther};
			// Carries the entry's total direction together with the two stacked values and the x
			// index i.
			BarEntry yEntry = new BarEntryDirection(reportEntry.getTotalDir(), vals, i);
			yVals.add(yEntry);
		}

		BarDataSet set1 = new BarDataSet(yVals, "DataSet");
		set1.setBarSpacePercent(10f);
		String labels[] = {getString(R.string.graph_leyend_fondo), getString(R.string.graph_leyend_total)};
		set1.setStackLabels(labels);
		set1.setValueFormatter(new MyValueFormatter());

		int colors[] = {
				ContextCompat.getColor(getActivity(), R.color.graph_swell_fondo),
				ContextCompat.getColor(getActivity(), R.color.graph_swell_total)
		};
		set1.setColors(colors);

		// X labels are the entries' time strings, matched to bars by index.
		BarData data = new BarData(xVals, set1);
		data.setValueTextSize(10f);
		data.setValueTextColor(Color.WHITE);

		mChart.getAxisLeft().setAxisMaxValue(maxY);
		// Because the axis minimum is 0 and the count is forced, maxY 4 gives five labels, 0
		// through 4, one per whole unit.
		mChart.getAxisLeft().setLabelCount((int) maxY + 1, true);
		mChart.setData(data);
		mChart.animateXY(1500, 1500, Easing.EasingOption.EaseInOutCubic, Easing.EasingOption.EaseInOutCubic);
	}

	private void initializeChart() {

		// The custom renderer replaces the library's default bar drawing.
		BarChartSwellRenderer barChartSwellRenderer = new BarChartSwellRenderer(mChart, mChart.getAnimator(), mChart.getViewPortHandler(), mActivity);
		mChart.setRenderer(barChartSwellRenderer);

		mChart.setDrawBarShadow(false);
		mChart.setDrawValueAboveBar(true);
		mChart.setDrawHighlightArrow(false);
		mChart.setDrawGridBackground(false);
		mChart.setDescription("");

		// Only horizontal zoom stays enabled.
		mChart.setPinchZoom(false);
		mChart.setScaleYEnabled(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setTextSize(12f);
		xAxis.setAxisLineColor(Color.WHITE);
		xAxis.setDrawGridLines(false);


		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setEnabled(true);
		leftAxis.setTextColor(Color.WHITE);
		leftAxis.setTextSize(12f);
		leftAxis.setAxisLineColor(Color.WHITE);
		leftAxis.setGridColor(Color.WHITE);
		leftAxis.enableGridDashedLine(5f, 10f, 0f);
		// The y axis always starts at zero; addChartData sets its top for each data set.
		leftAxis.setAxisMinValue(0);

		mChart.getAxisRight().setEnabled(false);

		mChart.getLegend().setTextColor(Color.WHITE);
		mChart.getLegend().setTextSize(12f);
	}

	private void enableDisableSwipeRefresh(boolean enable) {
		if (mSwipeRefreshLayout.isEnabled() != enable) {
			mSwipeRefreshLayout.setEnabled(enable);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_movedown_button:
				showImportantPosition(true);
				return true;
			case R.id.refresh_button:
				updateDownload();
				return true;
			case R.id.show_onmap_button:
				mActivity.openMapActivity(stationID);
				return true;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Moves the pager to today's page and scrolls that page's list to the entry nearest now. Does
	 * nothing until data has loaded.
	 */
	public void showImportantPosition(boolean hide_toolbar) {
		int todayViewPagerIndex = calculateTodayViewPagerIndex();
		if (todayViewPagerIndex < 0)
			return;
		mViewPager.setCurrentItem(todayViewPagerIndex, true);
		SwellTablesPageFragment pageFragment = mPagerAdapter.getCurrentFragment();
		if (pageFragment != null) {
			pageFragment.scrollToImportantPosition();
			if (hide_toolbar)
				hideToolbar();
		}
	}


	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.hourly, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Refresh is allowed only while the pager is idle. Each listener applies its own
		// condition, so the latest event wins.
		enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// Refresh is allowed only while the app bar is fully expanded, at offset 0.
		enableDisableSwipeRefresh(verticalOffset == 0);
	}

	/**
	 * Value labels for the stacked bars. Only bars at even x indexes are labelled, and each
	 * labelled bar shows a single number for its total.
	 */
	public class MyValueFormatter implements ValueFormatter {
		private DecimalFormat mFormat;

		public MyValueFormatter() {
			// The pattern gives one decimal place and at least one integer digit, so 2 prints as
			// "2.0".
			mFormat = new DecimalFormat("###,###,##0.0");
		}

		@Override
		public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
			BarEntryDirection barEntry = (BarEntryDirection) entry;
			// Odd x indexes (1, 3, ...) return an empty label, so every other bar is labelled.
			if ((barEntry.getXIndex() + 1) % 2 == 0) {
				return "";
			} else if (barEntry.getVals()[0] == value) {
				if (barEntry.getVals()[1] <= 0)
					return mFormat.format(value) + "\n";
				return "";
			} else {
				if (value <= 0)
					return "";
				// The upper stack shows the whole bar total. For vals {1.2, 0.8} it prints "2.0",
				// and the lower segment prints nothing.
				return mFormat.format(value + barEntry.getVals()[0]);
			}
		}
	}

	public void updateDownload() {
		if (!mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(true);
		}

		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so only the newest
		// task reaches onUpdateTaskCompleted.
		if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(true);
		}

		downloadTask = new SwellTablesUpdateTask(stationID, mActivity, this);
		downloadTask.execute();

	}

	/**
	 * Returns the pager index of today's page, or -1 while no data is loaded.
	 */
	public int calculateTodayViewPagerIndex() {
		Calendar calendar = new GregorianCalendar();
		if (portTablesReportEntriesPackage == null)
			return -1;
		if (portTablesReportEntriesPackage.getEntriesTable() == null)
			return -1;

		// First calculate number of days before now
		int numDaysBefore = 0;

		// If previous days are shown, count them
		if (mActivity != null && mActivity.isPreviousDaysVisible()) {
			// Counts the keys that come before the nearest entry's day in the table's iteration
			// order. If that day is absent, the count equals the number of keys.
			Iterator<Integer> iterator = portTablesReportEntriesPackage.getEntriesTable().keySet().iterator();
			int dayOfYearNearest = portTablesReportEntriesPackage.getDayOfYearNearestEntry();
			while (iterator.hasNext()) {
				int dayOfYear = iterator.next();
				if (dayOfYear == dayOfYearNearest) {
					break;
				}
				numDaysBefore++;
			}
		} else {
			int hour = calendar.get(Calendar.HOUR_OF_DAY); // In 24 format
			int minute = calendar.get(Calendar.MINUTE);
			// From 23:31 to 23:59 page 1 is chosen; at 23:30 or earlier page 0 is kept.
			if (hour >= 23 && minute > 30) {
				numDaysBefore = 1;
			}

		}

		return numDaysBefore;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling keeps a late result from touching views that no longer exist.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		mSwellView.stopGameLoop();
	}

	@Override
	public void onUpdateTaskCompleted(ReportEntryPackage entries) {
		this.portTablesReportEntriesPackage = entries;
		// The loading screen and its animation end on both success and failure.
		rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
		mSwellView.stopGameLoop();
		// A null or empty package shows the error layout and stops the spinner at once.
		if (entries == null || entries.getEntriesTable().size() <= 0) {
			rootView.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setRefreshing(false);
		} else {
			entries.isFailedUpdate();
			if (mActivity.isGraphVisible())
				rootView.findViewById(R.id.swelltables_chart_linearlayout).setVisibility(View.VISIBLE);

			((TextView) rootView.findViewById(R.id.salida_modelo_text)).setText(getString(R.string.salidaModelo, entries.getSalidaDeModelo(mActivity)));
			rootView.findViewById(R.id.error_layout).setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			mPagerAdapter.setData(portTablesReportEntriesPackage);
			final Handler handler = new Handler();
			// After 1000 ms the spinner stops and the pager moves to today's page without hiding
			// the toolbar.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(false);
					showImportantPosition(false);
				}
			}, 1000);
		}
	}

	/**
	 * Keeps entries whose hour lies in the filter range, with both ends inclusive. Of those, it
	 * keeps the first and then every timeInterval-th entry after it.
	 */
	public ArrayList<ReportEntry> filterEntries(ArrayList<ReportEntry> entries) {
		ArrayList<ReportEntry> filterEntries = new ArrayList<>();

		MainActivity.timeFilterModes timeFilterMode = mActivity.getTimeFilterMode();
		// The defaults -1 and 24 let every hour through when no filter mode applies.
		int timeStart = -1;
		int timeEnd = 24;
		switch (timeFilterMode) {
			case SHOWDAYLIGHT:
				// Check sunrise and sunset
				timeStart = getSunrise().get(Calendar.HOUR_OF_DAY); // 24 hour format
				timeEnd = getSunset().get(Calendar.HOUR_OF_DAY); // 24 hour format
				break;
			case SHOWRANGE:
				// Reads the hour before the colon, so "07:30" gives 7. A string without a colon
				// makes substring throw.
				int separator = mActivity.getTimeFilterStart().indexOf(":");
				timeStart = Integer.valueOf(mActivity.getTimeFilterStart().substring(0, separator));
				separator = mActivity.getTimeFilterEnd().indexOf(":");
				timeEnd = Integer.valueOf(mActivity.getTimeFilterEnd().substring(0, separator));
				break;
			default:
				break;
		}

		int timeInterval = mActivity.getTimeInterval();
		// A counter that cycles through the interval. With interval 3, matching entries 0 to 5
		// keep 0 and 3; an interval of 1 or less keeps every match.
		int entriesIndex = 0;
		// Filter entries by time
		for (int j = 0; j < entries.size(); j++) {
			if (isEntryInRange(entries.get(j), timeStart, timeEnd)) {
				if (entriesIndex == 0)
					filterEntries.add(entries.get(j));
				entriesIndex++;
				if (entriesIndex >= timeInterval)
					entriesIndex = 0;
			}
		}

		return filterEntries;
	}

	private boolean isEntryInRange(ReportEntry entry, int timeStart, int timeEnd) {
		return entry.getHourOfDay() >= timeStart && entry.getHourOfDay() <= timeEnd;
	}

}
