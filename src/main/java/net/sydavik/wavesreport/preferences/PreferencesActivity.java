package net.sydavik.wavesreport.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.sydavik.wavesreport.R;

/**
 * Settings screen. Every value is stored in the default SharedPreferences as the string that
 * MainActivity.loadPreferences parses.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
