/*
 * Drives the edit favourites screen under Robolectric. Each case starts the main window with the
 * given favourite ids, opens the screen through its drawer row, acts on the list, and checks that
 * the screen list, the drawer rows and the stored favourites agree. The cases cover reordering
 * through adapter moves, delete with snackbar undo, the show on map intent and its returned
 * result, and the empty state with its add button.
 */
package net.sydavik.wavesreport;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

import net.sydavik.wavesreport.editfavourites.ItemTouchHelperAdapter;
import net.sydavik.wavesreport.editonmap.EditOnMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reorder, open a row, delete with undo, show on map, add, empty state. */
@RunWith(RobolectricTestRunner.class)
public class EditFavouritesTest {

    /**
     * Passes the ids to MainWindowTest.start, waits on its result with get(), then taps the drawer
     * row labelled "Edit favourites".
     */
    private static MainActivity openEditFavourites(String... favourites) throws Exception {
        MainActivity activity = MainWindowTest.start(favourites).get();
        MainWindowTest.click(activity, "Edit favourites");
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.my_recycler_view);
    }

    /**
     * Reads each row's text by adapter position. findViewByPosition only finds rows that are laid
     * out, so this suits lists short enough to be shown whole, like the three-row lists used here.
     */
    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            names.add(((TextView) row.findViewById(R.id.textview)).getText().toString());
        }
        return names;
    }

    /** The same order in the list, the drawer and the stored favourites. */
    private static void assertOrder(MainActivity activity, String... names) {
        assertEquals(asList(names), names(activity));
        // subList skips the drawer's first row, the favourites page, and takes the rows after it,
        // where updateMenu puts one row per favourite.
        assertEquals(asList(names), MainWindowTest.rows(activity, false).subList(1, 1 + names.length));
        // Stored ids are mapped through id2Name, so all three sources are compared as names.
        assertEquals(asList(names), LocationsList.id2Name(Helpers.readFavoritesFromFile(activity)));
    }

    @Test
    public void movingAFavouriteReordersDrawerAndFavourites() throws Exception {
        MainActivity activity = openEditFavourites("1001", "1009", "1010");
        assertOrder(activity, "Bilbao", "A Coruña", "Cádiz");

        // Bilbao dragged to the bottom, one row at a time as ItemTouchHelper moves it.
        ItemTouchHelperAdapter adapter = (ItemTouchHelperAdapter) list(activity).getAdapter();
        // Moves one step at a time: [Bilbao, A Coruña, Cádiz] becomes [A Coruña, Bilbao, Cádiz]
        // after the first move and [A Coruña, Cádiz, Bilbao] after the second.
        adapter.onItemMove(0, 1);
        adapter.onItemMove(1, 2);
        Start.settle();
        assertOrder(activity, "A Coruña", "Cádiz", "Bilbao");

        activity.onBackPressed();
        Start.settle();
        // Back returns to the favourites page, whose cards hold the station name first, so the
        // cards must follow the new order too.
        List<List<String>> cards = MainWindowTest.cards(activity);
        assertEquals(asList("A Coruña", "Cádiz", "Bilbao"),
                asList(cards.get(0).get(0), cards.get(1).get(0), cards.get(2).get(0)));
    }

    @Test
    public void tappedRowOffersShowOnMapAndDeleteWithUndo() throws Exception {
        MainActivity activity = openEditFavourites("1001", "1009", "1010");
        View row = list(activity).getLayoutManager().findViewByPosition(1);
        row.findViewById(R.id.item_content).performClick();
        MainWindowTest.frames(row);
        assertEquals(SwipeLayout.Status.Open, ((SwipeLayout) row).getOpenStatus());

        row.findViewById(R.id.delete).performClick();
        // A second tap on the row going away neither deletes nor opens anything.
        row.findViewById(R.id.delete).performClick();
        row.findViewById(R.id.show_on_map).performClick();
        // Neither the repeated delete nor show on map on the row being removed starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Idling the main looper lets the removal and the snackbar run before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertOrder(activity, "Bilbao", "Cádiz");
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.itemRemoved), snackbar.getText().toString());
        TextView undo = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.undo), undo.getText().toString());
        undo.performClick();
        Start.settle();
        // Undo puts A Coruña back at its old position in all three places.
        assertOrder(activity, "Bilbao", "A Coruña", "Cádiz");

        // The map's 'open table' answer reaches the main window, which shows that station.
        list(activity).getLayoutManager().findViewByPosition(1).findViewById(R.id.show_on_map).performClick();
        // After undo, row 1 is A Coruña again, so the map is asked for station 1009.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditOnMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("1009", map.getStringExtra("STATION_ID"));
        // The result intent copies the request, so it carries the same STATION_ID extra back.
        shadowOf(activity).receiveResult(map, EditOnMapActivity.RESULT_OPENTABLE, new Intent(map));
        Start.settle();
        assertEquals("1009", MainWindowTest.page(activity).getArguments().getString("STATION_ID"));
    }

    @Test
    public void noFavouritesShowsEmptyStateAndAddOpensMap() throws Exception {
        MainActivity activity = openEditFavourites();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_content_layout).getVisibility());
        assertEquals(0, list(activity).getAdapter().getItemCount());
        activity.findViewById(R.id.fab).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditOnMapActivity.class.getName(), map.getComponent().getClassName());
        // The add button opens the map without a station id, unlike show on map.
        assertNull(map.getStringExtra("STATION_ID"));
    }
}
