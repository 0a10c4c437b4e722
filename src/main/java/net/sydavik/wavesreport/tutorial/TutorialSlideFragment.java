/*
 * Provides one tutorial slide whose whole view is a single layout resource. newInstance stores the
 * resource id in the fragment's arguments, onCreate reads it back, and onCreateView inflates it.
 * Keeping the id in arguments lets it survive when the system recreates the fragment.
 */
package net.sydavik.wavesreport.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class TutorialSlideFragment extends Fragment {
    private final static String ARG_LAYOUT_RES_ID = "layoutResId";

    private int layoutResId;

    public static TutorialSlideFragment newInstance(int layoutResId) {
        TutorialSlideFragment slide = new TutorialSlideFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        slide.setArguments(args);

        return slide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the argument, layoutResId keeps its default of 0.
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID))
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutResId, container, false);
    }
}
