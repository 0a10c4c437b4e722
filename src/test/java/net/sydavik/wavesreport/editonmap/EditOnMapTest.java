/*
 * Robolectric tests of the stations map, drawn with native graphics on a 360x640dp hdpi screen.
 * They cover marker colours for favourites, clustering of nearby stations, the station panel's
 * favourite, rename and open-table buttons, the zoom controls, and opening on a given station.
 * openMap launches the activity and stores it and its fragment in the two fields that every helper
 * then reads, so it must run first in each test. Interaction goes through real touch events sent
 * to the map view at a marker's screen point, followed by frames() to draw and advance the main
 * looper. Because the cluster renderer runs on its own thread, the waits combine sleeping with
 * frames.
 */
package net.sydavik.wavesreport.editonmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.sydavik.wavesreport.Helpers;
import net.sydavik.wavesreport.LocationsList;
import net.sydavik.wavesreport.MainActivity;
import net.sydavik.wavesreport.R;
import net.sydavik.wavesreport.Start;
import net.sydavik.wavesreport.swelltables.SwellTablesMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The stations map, its markers and clusters, and the station panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class EditOnMapTest {

    /**
     * Set by openMap and null until then, so every helper except mapIntent needs openMap to have
     * run.
     */
    EditOnMapActivity map;
    EditOnMapFragmentNew f;

    /** Opens the map as Android would for this intent and waits for the markers to be drawn. */
    void openMap(Intent intent) throws Exception {
        map = (EditOnMapActivity) Start.launch(intent);
        f = (EditOnMapFragmentNew) map.getSupportFragmentManager().findFragmentById(R.id.container);
        // Waits until the cluster manager exists and at least one marker is drawn; before that, a
        // lookup by title finds nothing.
        await(() -> f.mClusterManager != null && markers().size() > 0);
    }

    void await(BooleanSupplier done) throws Exception {
        // Runs at most 100 rounds of a 20 ms sleep plus frames. A condition still false after that
        // doesn't fail here; the test's next assertions do.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20); // the cluster renderer works on its own thread
            frames();
        }
        // Runs frames once more even when the condition held at once, so every wait ends on a
        // drawn, settled pass.
        frames();
    }

    /** Lets time pass as a device would, each frame drawn, so the panel's slides run and settle. */
    void frames() {
        Start.settle();
        View decor = map.getWindow().getDecorView();
        // The canvas matches the decor view's size; createBitmap throws if the decor has not been
        // laid out to a non-zero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms each move the main looper on by 960 ms, drawing before each step.
        for (int i = 0; i < 60; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    List<Marker> markers() {
        // A copy, so callers iterate a list that later changes to the marker collection don't
        // touch.
        return new ArrayList<>(f.mClusterManager.getMarkerCollection().getMarkers());
    }

    Marker marker(String title) {
        // Returns the first marker with that title, or null when none is drawn on its own, as for
        // a station folded into a cluster.
        for (Marker m : markers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    /** True for the blue drawable, false for the red one. */
    boolean isBlue(Marker m) {
        Bitmap icon = m.getIcon().getBitmap();
        // Compares pixels with freshly decoded drawables; the assertTrue makes any icon that is
        // neither blue nor red fail the test.
        boolean blue = icon.sameAs(BitmapFactory.decodeResource(map.getResources(), R.drawable.blue_map_marker));
        assertTrue(blue || icon.sameAs(BitmapFactory.decodeResource(map.getResources(), R.drawable.red_map_marker)));
        return blue;
    }

    void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
        f.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        f.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames();
    }

    /** A tap on the middle of the station's marker icon. */
    void tapStation(String name) {
        // An unknown or clustered name gives a null marker, and tapMarker then throws
        // NullPointerException.
        tapMarker(marker(name));
    }

    void tapMarker(Marker m) {
        Point p = f.mGoogleMap.getProjection().toScreenLocation(m.getPosition());
        // The projected point is the marker's position. The tap lands half the icon's height above
        // it (24 px for a 48 px icon), which hits the icon's middle when the icon stands above its
        // position.
        tap(p.x, p.y - m.getIcon().getBitmap().getHeight() / 2f);
    }

    String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    static Intent mapIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), EditOnMapActivity.class);
    }

    @Test
    public void mapShowsFavouritesBlueOthersRedAndClustersCloseStations() throws Exception {
        Start.host();
        // 1009 is A Coruña and 1002 is Getxo. Getxo sits in the cluster, so A Coruña is the only
        // single marker expected blue.
        Start.favourites("1009", "1002");
        openMap(mapIntent());
        List<String> singles = new ArrayList<>();
        for (Marker m : markers()) {
            singles.add(m.getTitle());
            // The title is the failure message; each marker must be blue exactly when it is A
            // Coruña.
            assertEquals(m.getTitle(), m.getTitle().equals("A Coruña"), isBlue(m));
        }
        assertTrue(singles.toString(), singles.containsAll(Arrays.asList("A Coruña", "Cádiz", "Barcelona")));
        for (String close : Arrays.asList("Bilbao", "Getxo", "Sopelana", "Plentzia", "Bakio"))
            assertFalse(close, singles.contains(close));
        // The five close stations make exactly one cluster marker.
        assertEquals(1, f.mClusterManager.getClusterMarkerCollection().getMarkers().size());
    }

    @Test
    public void tappedStationPanelTogglesFavouriteRenamesAndHidesOnMapTap() throws Exception {
        Start.host();
        openMap(mapIntent());
        tapStation("A Coruña");
        assertEquals(PanelState.EXPANDED, f.slidingPanel.getPanelState());
        assertEquals("A Coruña", text(R.id.locinfo));

        Button favourite = map.findViewById(R.id.button1);
        assertEquals("Add to favourites", favourite.getText().toString());
        favourite.performClick();
        // The favourite is written to the file at once, as a list holding only 1009.
        assertEquals(Arrays.asList("1009"), Helpers.readFavoritesFromFile(map));
        assertEquals("Remove from favourites", favourite.getText().toString());
        assertTrue(isBlue(marker("A Coruña")));
        favourite.performClick();
        assertTrue(Helpers.readFavoritesFromFile(map).isEmpty());
        assertEquals("Add to favourites", favourite.getText().toString());
        assertFalse(isBlue(marker("A Coruña")));

        rename("Riazor");
        assertEquals("Riazor", text(R.id.locinfo));
        assertEquals("Riazor", LocationsList.id2Name("1009"));
        assertNotNull(marker("Riazor"));
        // An empty name clears the custom one, and the panel, the name lookup and the marker title
        // all return to the default.
        rename("");
        assertEquals("A Coruña", text(R.id.locinfo));
        assertEquals("A Coruña", LocationsList.id2Name("1009"));
        assertNotNull(marker("A Coruña"));

        // Pixel (5,5) of the map view holds no marker, so the tap counts as a map tap and folds
        // the panel.
        tap(5, 5); // open sea
        assertNotEquals(PanelState.EXPANDED, f.slidingPanel.getPanelState());
    }

    void rename(String name) {
        // button2 opens ChangeNameDialog; settling lets its fragment attach before it is looked up
        // by tag in the framework fragment manager.
        map.findViewById(R.id.button2).performClick();
        Start.settle();
        AlertDialog dialog = (AlertDialog) ((ChangeNameDialog) map.getFragmentManager().findFragmentByTag("EDIT_NAME_DIALOG")).getDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
        // The positive button applies the name; the second settle lets the panel and the marker
        // catch up.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
    }

    /** A tap on the map's "+" (step 1) or "−" (step -1), 40dp squares 12dp from the bottom right corner. */
    void zoom(int step) throws Exception {
        float dp = map.getResources().getDisplayMetrics().density;
        // 32dp is the 12dp margin plus half of a 40dp square, which is the centre of "−", and "+"
        // sits 41dp higher. At density 1.5 on a 540 px wide view, x = 540 − 48 = 492 px, and "+"
        // is 61.5 px above "−".
        tap(f.mapView.getWidth() - 32 * dp, f.mapView.getHeight() - 32 * dp - (step > 0 ? 41 * dp : 0));
        // Three rounds of a 50 ms sleep plus frames let the camera move and the renderer
        // re-cluster.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(50); // the cluster renderer works on its own thread
            frames();
        }
    }

    @Test
    public void zoomControlsSplitTheClusterToAddAStationInItAndJoinItAgain() throws Exception {
        Start.host();
        openMap(mapIntent());
        tapMarker(f.mClusterManager.getClusterMarkerCollection().getMarkers().iterator().next()); // centres it
        float start = f.mGoogleMap.getCameraPosition().zoom;
        // Zooms in at most 12 steps from the centred cluster, stopping as soon as Getxo is drawn
        // as its own marker.
        for (int i = 0; i < 12 && marker("Getxo") == null; i++) zoom(1);
        tapStation("Getxo");
        assertEquals("Getxo", text(R.id.locinfo));
        map.findViewById(R.id.button1).performClick();
        // Getxo is station 1002, now the only favourite.
        assertEquals(Arrays.asList("1002"), Helpers.readFavoritesFromFile(map));
        assertTrue(isBlue(marker("Getxo")));

        tap(5, 5); // open sea hides the panel over the controls
        // Zooms out until back at the starting zoom or after 12 steps; Getxo must then be inside
        // the single cluster again.
        for (int i = 0; i < 12 && f.mGoogleMap.getCameraPosition().zoom > start; i++) zoom(-1);
        assertNull(marker("Getxo"));
        assertEquals(1, f.mClusterManager.getClusterMarkerCollection().getMarkers().size());
    }

    @Test
    public void openTableReturnsTheStationAndMainActivityShowsItsTables() throws Exception {
        // The tutorial is turned off before MainActivity is built, so it isn't shown.
        Helpers.setShouldShowTutorial(RuntimeEnvironment.getApplication(), false);
        Start.host();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.settle();
        main.openMapActivity();
        // The same intent MainActivity started for a result opens the map, so the map gets
        // whatever extras MainActivity put on it.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        openMap(started.intent);
        tapStation("A Coruña");
        map.findViewById(R.id.button3).performClick();
        // The open-table button finishes the map with RESULT_OPENTABLE and the station id 1009 as
        // the STATION_ID extra.
        assertTrue(map.isFinishing());
        assertEquals(EditOnMapActivity.RESULT_OPENTABLE, shadowOf(map).getResultCode());
        assertEquals("1009", shadowOf(map).getResultIntent().getStringExtra("STATION_ID"));

        // Robolectric doesn't deliver the result by itself; this hands the map's code and intent
        // back to MainActivity as Android would.
        shadowOf(main).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        Start.settle();
        // The container now holds the tables fragment for A Coruña, with a Today page.
        SwellTablesMainFragment tables = (SwellTablesMainFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("A Coruña", ((TextView) tables.getView().findViewById(R.id.main_textview_title)).getText().toString());
        assertTrue(Start.texts(tables.getView()).contains("Today"));
    }

    @Test
    public void openedWithAStationCentresOnItWithItsPanelAndUpFinishes() throws Exception {
        Start.host();
        openMap(mapIntent().putExtra("STATION_ID", "1001"));
        // The panel slides open after the markers appear, hence a second wait.
        await(() -> f.slidingPanel.getPanelState() == PanelState.EXPANDED);
        LatLng target = f.mGoogleMap.getCameraPosition().target;
        // The camera is centred on Bilbao's position (43.3640, −3.0470) at exactly zoom 12.
        assertEquals(43.3640, target.latitude, 1e-6);
        assertEquals(-3.0470, target.longitude, 1e-6);
        assertEquals(12, f.mGoogleMap.getCameraPosition().zoom, 0);
        assertEquals(PanelState.EXPANDED, f.slidingPanel.getPanelState());
        assertEquals("Bilbao", text(R.id.locinfo));

        // The up arrow finishes the map.
        shadowOf(map).clickMenuItem(android.R.id.home);
        assertTrue(map.isFinishing());
    }
}
