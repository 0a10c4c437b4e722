/*
 * Sets the page title from a string resource when the fragment is created, and inflates a fixed
 * layout into the rootView field it shares with FragmentBase.
 */
package net.sydavik.wavesreport.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.sydavik.wavesreport.FragmentBase;
import net.sydavik.wavesreport.R;

/**
 * Static page explaining what the cards, tables, chart and map show.
 */
public class HelpFragment extends FragmentBase {

    public HelpFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_help));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.help_fragment, container, false);
        return rootView;
    }
}
