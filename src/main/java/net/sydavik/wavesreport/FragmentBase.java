/*
 * Base fragment whose onStart finds the toolbar, collapsing toolbar and app bar in rootView and
 * wires them to the hosting MainActivity. Subclasses must assign rootView before onStart. setTitle
 * must also be called before then, because the title is only applied during that setup.
 */
package net.sydavik.wavesreport;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Base fragment that sets up the toolbar and app bar of its root view.
 */
public class FragmentBase extends Fragment {

    protected MainActivity mActivity;
    protected Toolbar mToolbar;
    protected View rootView;
    CollapsingToolbarLayout collapsingToolbar;
    protected AppBarLayout mAppBar;

    private String title = "";

    public FragmentBase() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        // The cast fails unless the host activity is a MainActivity, which setupToolbar relies on
        // for the action bar and navigation drawer.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(rootView == null){
            throw new ExceptionInInitializerError("RootView cannot be null!");
        }
        // These lookups return null when the layout lacks the view, so every use of them is
        // guarded.
        collapsingToolbar = this.rootView.findViewById(R.id.collapsing_toolbar);
        mToolbar = this.rootView.findViewById(R.id.toolbar);
        if(mToolbar != null){
            setupToolbar();
        }
        mAppBar = this.rootView.findViewById(R.id.appBarLayout);
    }

    private void setupToolbar(){
        mActivity.setSupportActionBar(mToolbar);
        if(mActivity.getSupportActionBar() != null){
            mActivity.getSupportActionBar().setTitle("");
        }
        mActivity.getNavigationDrawerFragment().attachToolBar(mToolbar);
        // With a collapsing toolbar, the title goes into a dedicated TextView if the layout has
        // one, and otherwise into the collapsing toolbar itself. Without a collapsing toolbar it
        // goes to the action bar.
        if(collapsingToolbar != null){
            TextView toolbarTitle = rootView.findViewById(R.id.main_textview_title);
            if(toolbarTitle != null){
                toolbarTitle.setText(title);
            }
            else {
                collapsingToolbar.setTitle(title);
            }
        }
        else {
            mActivity.getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Both toggles animate the app bar and do nothing when the layout has no app bar or onStart
     * has not run yet.
     */
    public void hideToolbar(){
        if(mAppBar != null){
            mAppBar.setExpanded(false, true);
        }
    }
    public void showToolbar(){
        if(mAppBar != null){
            mAppBar.setExpanded(true, true);
        }
    }

    /**
     * Only stored here; changing it after onStart has no visible effect until the next onStart.
     */
    public void setTitle(String titleText){
        title = titleText;
    }

    public Toolbar getActionBarToolbar() {
        return mToolbar;
    }
}
