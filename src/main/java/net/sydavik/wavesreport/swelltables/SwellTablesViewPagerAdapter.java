package net.sydavik.wavesreport.swelltables;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.sydavik.wavesreport.MainActivity;
import net.sydavik.wavesreport.ReportEntry;
import net.sydavik.wavesreport.ReportEntryPackage;

public class SwellTablesViewPagerAdapter extends FragmentStatePagerAdapter {
    SwellTablesMainFragment rootFragment;
    ArrayList<ArrayList<ReportEntry>> mData;
    MainActivity mActivity;
    private SwellTablesPagerCallback mCallback;
    private SwellTablesPageFragment mCurrentFragment;

    public SwellTablesPageFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public SwellTablesViewPagerAdapter(MainActivity context, SwellTablesMainFragment caller) {
        super(caller.getChildFragmentManager());
        mActivity = context;
        rootFragment = caller;
        mData = new ArrayList<>();
    }

    /**
     * Sets the data, filters the days into pages and updates views.
     */
    public void setData(ReportEntryPackage rep) {
        mData.clear();
        mData = new ArrayList<>();
        int today = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
        int thisYear = new GregorianCalendar().get(Calendar.YEAR);
        for (ArrayList<ReportEntry> list : rep.getEntriesTable().values()) {
            // Only the first entry's day decides whether a whole page is kept, so every list in
            // the table must hold at least one entry. Older days are kept only when the activity's
            // previous-days setting is on. Days of a later year, such as January's seen in
            // December, are never older.
            if (mActivity.isPreviousDaysVisible() || list.get(0).getDayOfYear() >= today
                    || list.get(0).getDateCalendar().get(Calendar.YEAR) > thisYear) {
                ArrayList<ReportEntry> filteredList = rootFragment.filterEntries(list);
                // Pages left empty by filtering are dropped, so getPageTitle can always read the
                // first entry of any page.
                if (filteredList.size() > 0) {
                    mData.add(filteredList);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SwellTablesPageFragment pageFragment = (SwellTablesPageFragment) object;
        FragmentManager manager = pageFragment.getFragmentManager();
        // The page is removed through its own manager, and commitAllowingStateLoss lets this run
        // even after the state has been saved.
        FragmentTransaction trans = manager.beginTransaction();
        trans.remove(pageFragment);
        trans.commitAllowingStateLoss();
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // mCallback is used without a null check, so setCallback must be called before the pager
        // shows its first page.
        mCallback.onSetPrimaryItem(object, position);
        mCurrentFragment = (SwellTablesPageFragment) object;
    }

    @Override
    public Fragment getItem(int position) {
        Calendar sunriseTime = rootFragment.getSunrise();
        Calendar sunsetTime = rootFragment.getSunset();
        // Only the hour is passed on, so a sunrise at 06:45 becomes 6.
        int sunrise = sunriseTime.get(Calendar.HOUR_OF_DAY);
        int sunset = sunsetTime.get(Calendar.HOUR_OF_DAY);
        return SwellTablesPageFragment.newInstance(mData.get(position), sunrise, sunset);
    }

    /**
     * Pages are rebuilt from the data on every setData, so pages made from older data are dropped.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end get an empty title instead of an exception.
        if (mData.size() > position) {
            return mData.get(position).get(0).getDayString(mActivity);
        } else {
            return "";
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        if (bundle != null) {
            // Don't save the page fragments' states
            bundle.putParcelableArray("states", null);
        }
        return bundle;
    }

    public void setCallback(SwellTablesPagerCallback callback) {
        this.mCallback = callback;
    }
}
