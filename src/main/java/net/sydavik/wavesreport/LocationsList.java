/*
 * Holds a fixed, ordered table of stations built once in the static block, plus a map of user
 * names that overrides how stations are shown. PortEntry feeds stations to the map clustering
 * library, and its title is looked up through id2Name on each call, so a rename shows without
 * rebuilding entries. Every change to the custom names rewrites the whole private file at once.
 * Custom names start empty and appear only after readStationNamesFromFile has run.
 */
package net.sydavik.wavesreport;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stations the app knows, keyed by id, and the names the user has given them.
 */
public class LocationsList {

    public static String STATION_NAMES_FILENAME = "STATION_NAMES";

    /**
     * The LinkedHashMap keeps add order, which name2Id walks. This field must stay declared above
     * the static block, because static code runs in text order and add would otherwise call put on
     * null.
     */
    public static final HashMap<String, PortEntry> static_locations = new LinkedHashMap<>();

    /**
     * Custom names set by the user, station id -> name.
     */
    private static final HashMap<String, String> custom_names = new HashMap<>();

    static {
        // Basque coast around Bilbao: close enough to form one cluster at low zoom.
        add("1001", "Bilbao", 43.3640, -3.0470);
        add("1002", "Getxo", 43.3560, -3.0150);
        add("1003", "Sopelana", 43.3880, -2.9920);
        add("1004", "Plentzia", 43.4100, -2.9500);
        add("1005", "Bakio", 43.4300, -2.8100);
        add("1006", "San Sebastián", 43.3230, -1.9850);
        add("1007", "Santander", 43.4720, -3.7830);
        add("1008", "Gijón", 43.5600, -5.6700);
        add("1009", "A Coruña", 43.3700, -8.3960);
        add("1010", "Cádiz", 36.5300, -6.3000);
        add("1011", "Málaga", 36.7130, -4.4170);
        add("1012", "Valencia", 39.4450, -0.3170);
        add("1013", "Barcelona", 41.3520, 2.1680);
    }

    /**
     * Ids are the keys: adding an id that is already present replaces its entry but keeps its
     * first position.
     */
    private static void add(String id, String name, double lat, double lng) {
        static_locations.put(id, new PortEntry(id, name, lat, lng));
    }

    public static class PortEntry implements ClusterItem {
        private final String id;
        private final String name;
        private final double lat;
        private final double lng;

        public PortEntry(String id, String name, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getLat() {
            return lat;
        }

        public double getLong() {
            return lng;
        }

        @Override
        public LatLng getPosition() {
            return new LatLng(lat, lng);
        }

        @Override
        public String getTitle() {
            // Looked up on each call rather than taken from name, so with the custom name "Home"
            // for 1002 the title is "Home", not "Getxo".
            return id2Name(id);
        }

        @Override
        public String getSnippet() {
            return null;
        }
    }

    /**
     * The custom name if the user set one, else the station's own name, or "" for an unknown id.
     */
    public static String id2Name(String id) {
        String custom = custom_names.get(id);
        if (custom != null) {
            return custom;
        }
        PortEntry port = static_locations.get(id);
        // An unknown id with no custom name, such as "9999", gives "".
        return port != null ? port.getName() : "";
    }

    /**
     * Returns one name per input id, in the same order; unknown ids give "".
     */
    public static ArrayList<String> id2Name(ArrayList<String> ids) {
        ArrayList<String> names = new ArrayList<>();
        for (String id : ids) {
            names.add(id2Name(id));
        }
        return names;
    }

    /**
     * The id of the station shown with this name, or "" if none is.
     */
    public static String name2Id(String name) {
        // A linear scan that compares displayed names, so a renamed station is found only by its
        // custom name, and the first station in add order wins a tie: if 1002 is renamed "Bilbao",
        // "Bilbao" still yields "1001".
        for (String id : static_locations.keySet()) {
            if (id2Name(id).equals(name)) {
                return id;
            }
        }
        return "";
    }

    /**
     * A name that matches no station gives "" at its position.
     */
    public static ArrayList<String> name2Id(ArrayList<String> names) {
        ArrayList<String> ids = new ArrayList<>();
        for (String name : names) {
            ids.add(name2Id(name));
        }
        return ids;
    }

    public static void saveStationName(String id, String name, Activity activity) {
        // Memory is updated first, so if the write fails the new name stays in use but is lost on
        // the next read.
        custom_names.put(id, name);
        saveStationNamesToFile(activity);
    }

    public static void removeStationName(String id, Activity activity) {
        custom_names.remove(id);
        saveStationNamesToFile(activity);
    }

    private static void saveStationNamesToFile(Context context) {
        try {
            // MODE_PRIVATE replaces any earlier contents in the app's own storage.
            FileOutputStream fos = context.openFileOutput(STATION_NAMES_FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            // An int count followed by that many id, name pairs.
            os.writeInt(custom_names.size());
            // Pairs are written in HashMap order; reading rebuilds a map, so the order does not
            // matter.
            for (Map.Entry<String, String> entry : custom_names.entrySet()) {
                os.writeObject(entry.getKey());
                os.writeObject(entry.getValue());
            }
            os.close();
        } catch (Exception e) {
            // Failures are only logged, and callers get no sign that the file is out of date.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the custom names with the stored ones. A missing file means no custom names.
     */
    public static void readStationNamesFromFile(Context context) {
        // The map is cleared first, so a read that fails partway keeps only the pairs read before
        // the failure.
        custom_names.clear();
        try {
            FileInputStream fis = context.openFileInput(STATION_NAMES_FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // Must mirror the writer: an int count, then id and name objects in turn.
            int count = is.readInt();
            for (int i = 0; i < count; i++) {
                String id = (String) is.readObject();
                String name = (String) is.readObject();
                custom_names.put(id, name);
            }
            is.close();
        } catch (Exception e) {
            // No file yet: nothing to load.
        }
    }
}
