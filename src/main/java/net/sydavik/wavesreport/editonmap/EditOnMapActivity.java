package net.sydavik.wavesreport.editonmap;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import net.sydavik.wavesreport.R;

/**
 * Hosts the map of stations. An optional station ID can be passed to center the map
 * on that station. When the user asks to open a station's table, the station ID is
 * returned to the caller with RESULT_OPENTABLE.
 */
public class EditOnMapActivity extends AppCompatActivity {

    /**
     * Equals Activity.RESULT_CANCELED, which the caller also gets when this activity finishes
     * without setResult.
     */
    public static final int RESULT_UPDATE = 0;
    public static final int RESULT_OPENTABLE = 1;
    public static final String KEY_STATION_ID = "STATION_ID";

    BottomSheetBehavior bottomSheetBehavior;

    Fragment mapFragment;

    String stationId = ""; // This is the station ID that the used can pass as a argument to
                                 // move the camera and directly show the selected station.


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editonmap_activity_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activity_map_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get the requested station ID (if one was sent)
        stationId = getIntent().getStringExtra(KEY_STATION_ID);

        // A missing or empty extra opens the map without a preselected station.
        if (stationId!=null && stationId.compareTo("")!=0) {
            mapFragment = EditOnMapFragmentNew.newInstance(stationId); // Providing the requested station ID to the map fragment.
        } else {
            mapFragment = new EditOnMapFragmentNew();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, mapFragment);
        ft.commit();
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Leaves the result unset, so the caller sees RESULT_CANCELED.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Called by the map fragment when the user asks for a station's table.
     */
    public void openPortTable(String stationID) {
        // Reuses the launching intent, so its other extras go back to the caller; only
        // KEY_STATION_ID is overwritten.
        Intent serviceData = getIntent();
        serviceData.putExtra(KEY_STATION_ID, stationID);
        setResult(RESULT_OPENTABLE, serviceData);

        finish();
    }

}
