package net.sydavik.wavesreport.navigationdrawer;

/**
 * Implemented by the activity hosting the NavigationDrawerFragment.
 */
public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position, NavigationItem item);
}
