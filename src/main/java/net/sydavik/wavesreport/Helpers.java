/*
 * Static helpers for preferences, forecast download and on-disk caching. A station's forecast
 * comes from getStationReportEntryPackage. It reads the serialized cache file, and if that file is
 * missing, empty or stale per shouldDownloadNewEntries, it calls downloadEntries. That method
 * POSTs to the forecast service, parses each JSON row into a ReportEntry and writes the package
 * back to the cache. Every cache and download path first checks the station against
 * LocationsList.static_locations. The tutorial, first-run and app-version flags share one
 * SharedPreferences file keyed by the constants below.
 */
package net.sydavik.wavesreport;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helpers {

    /**
     * Hours between now and the first cached entry at which a refresh is considered.
     */
    static int MAX_HOURS_HORIZONTE = 10;
    /**
     * Minimum minutes between refresh attempts once the hour threshold is reached.
     */
    static int MAX_MIN_UPDATE = 15;
    /**
     * Name of the private file holding the saved location list.
     */
    public static String LOCATIONS_FILENAME = "LOCATIONS_LIST";

    /**
     * Defaults to true, so the tutorial shows until something stores false.
     */
    public static boolean shouldShowTutorial(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(PREFS_TUTORIAL_DONE, true);
    }

    public static void setShouldShowTutorial(Context context, Boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_TUTORIAL_DONE, value);
        editor.apply();
    }

    public static boolean shouldShowFirstTimeCard(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(FIRST_TIME_CARD_NAME, true);
    }

    /**
     * Each of these one-way setters only ever writes false, turning its flag off for good.
     */
    public static void setShouldShowFirstTimeCard(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FIRST_TIME_CARD_NAME, false);
        editor.apply();
    }

    public static boolean isTheFirstTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(FIRST_TIME_NAME, true);
    }

    public static void setIsTheFirstTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FIRST_TIME_NAME, false);
        editor.apply();
    }

    /**
     * The stored version defaults to 0, so a first install counts as an update. Because
     * setIsANewUpdate records the current versionCode, a second call returns false. Example:
     * stored 3, installed 4, so it returns true and stores 4.
     */
    public static boolean isANewUpdate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int oldVersion = settings.getInt(APP_VERSION_NAME, 0);


        int newVersion = 0;
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            newVersion = pInfo.versionCode;
            if(oldVersion < newVersion){
                setIsANewUpdate(context);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * On a lookup failure nothing is written, so the stored version stays unchanged.
     */
    public static void setIsANewUpdate(Context context) {
        int newVersion = 0;
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            newVersion = pInfo.versionCode;
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(APP_VERSION_NAME, newVersion);
            editor.apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static final String FIRST_TIME_NAME = "FIRST_TIME";
    public static final String FIRST_TIME_CARD_NAME = "FIRST_TIME_CARD";
    public static final String APP_VERSION_NAME = "APP_VERSION";
    public static final String APP_VERSION_UPDATE_TEXT = "APP_VERSION";
    public static final String PREFS_NAME = "MY_PREFS_FILE";
    public static final String PREFS_TUTORIAL_DONE = "PREFS_TUTORIAL_DONE";

    /**
     * The endpoint comes from the forecast.url system property when it is set, with a built-in
     * default otherwise. IOExceptions from connecting or reading propagate to the caller.
     */
    public static JSONObject getForecastJson(String station) throws IOException {

        URL server = new URL(System.getProperty("forecast.url", "https://forecast-api.example/"));
        // The station text is inserted verbatim after the colon. Example: station 12 gives
        // {"station":12}.
        String jsonInputString = "{\"station\":"+station +"}";

        HttpURLConnection conn = (HttpURLConnection) server.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        // Connecting and each read wait at most 20 seconds before throwing.
        conn.setConnectTimeout(20000 /* milliseconds */);
        conn.setReadTimeout(20000 /* milliseconds */);
        JSONObject jObject = null;
        try {
            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = jsonInputString.getBytes("UTF-8");
                os.write(input, 0, input.length);
                os.close();
            }

            try(BufferedReader br = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                StringBuilder response = new StringBuilder();
                String responseLine = null;
                // The lines are concatenated without separators, which is enough for JSON parsing.
                while ((responseLine = br.readLine()) != null) {
                    response.append(responseLine);
                }
                jObject = new JSONObject(response.toString());
                br.close();
            }
        } catch (JSONException e) {
            // A body that is not a JSON object ends here, and the method then returns an empty
            // JSONObject instead of null.
            e.printStackTrace();
        } finally {
            conn.disconnect();
        }

        if(jObject == null){
            return new JSONObject();
        }

        return jObject;
    }

    /**
     * Stations not in the known list are silently ignored. Write failures are logged, leaving any
     * earlier cache file as it was.
     */
    public static void saveReportEntriesPackageToFile(String station, ReportEntryPackage packageEntries,
                                                      Activity activity) {

        if(!LocationsList.static_locations.containsKey(station)){
            return;
        }

        String file = getCacheFilename(station);

        try (FileOutputStream fos = activity.openFileOutput(file, Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(packageEntries);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an unknown station, a missing file or any read or deserialization failure,
     * so callers treat null as no cache.
     */
    public static ReportEntryPackage readReportEntriesPackageFromFile(String station, Activity activity){
        if(!LocationsList.static_locations.containsKey(station)){
            return null;
        }
        ReportEntryPackage packageEntries = null;
        String file = getCacheFilename(station);
        try (FileInputStream fis = activity.openFileInput(file);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            packageEntries = (ReportEntryPackage) is.readObject();
        } catch (Exception e) {
            return null;
        }
        return packageEntries;
    }

    /**
     * Example: station ABC maps to the file ABC_cache.
     */
    public static String getCacheFilename(String station) {
        return station + "_cache";
    }

    /**
     * File layout is an int count followed by that many String objects, matching what
     * readFavoritesFromFile expects.
     */
    public static void saveLocationsEntriesToFile(ArrayList<String> locations, Activity activity) {
        try {
            FileOutputStream fos = activity.openFileOutput(LOCATIONS_FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeInt(locations.size());
            for(String fav : locations){
                os.writeObject(fav);
            }
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Locations no longer in the known list are dropped, and the file is rewritten only when at
     * least one was dropped. A missing or unreadable file yields an empty list.
     */
    public static ArrayList<String> readFavoritesFromFile(Activity activity) {
        boolean something_changed = false;
        ArrayList<String> favorites = new ArrayList<>();
        try (FileInputStream fis = activity.openFileInput(LOCATIONS_FILENAME);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            int count = is.readInt();
            for(int i = 0; i < count; i++){
                String fav = (String) is.readObject();
                if(LocationsList.static_locations.containsKey(fav)){
                    favorites.add(fav);
                }
                else {
                    something_changed = true;
                }
            }
            if(something_changed){
                saveLocationsEntriesToFile(favorites, activity);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return favorites;
    }

    /**
     * Records are separated by semicolons and fields by commas. Only records with exactly 15
     * fields become entries; others are skipped without error. Example: "h;a,b" yields an empty
     * list, because the header is skipped and the second record has 2 fields.
     */
    public static ArrayList<ReportEntry> parseData(String input, Activity contextActivity) {
        ArrayList<ReportEntry> results = new ArrayList<>();
        String[] entries = input.split(";");
        // first entry is the header
        for (int i = 1; i < entries.length; i++) {
            String[] fields = entries[i].split(",");
            if(fields.length == 15){
                ReportEntry parsed = new ReportEntry();
                parsed.setDate(fields[0], contextActivity);
                parsed.setWindSpeed(fields[1]);
                parsed.setWindDir(fields[2]);
                parsed.setTotalSize(fields[3]);
                parsed.setTotalDir(fields[4]);
                parsed.setTotalTP(fields[5]);
                parsed.setTotalTZ(fields[6]);
                parsed.setSwellVientoSize(fields[7]);
                parsed.setSwellVientoDir(fields[8]);
                parsed.setFondo1Size(fields[9]);
                parsed.setFondo1Dir(fields[10]);
                parsed.setFondo1TZ(fields[11]);
                parsed.setFondo2Size(fields[12]);
                parsed.setFondo2Dir(fields[13]);
                parsed.setFondo2TZ(fields[14]);
                parsed.calculateSwellPercents();
                results.add(parsed);
            }
        }
        return results;
    }

    /**
     * Both differences are absolute, so dates in the future count as well. Example: first entry 12
     * hours old (at least 10) and last update 20 minutes ago (more than 15) returns true; the same
     * first entry updated 10 minutes ago returns false.
     */
    public static boolean shouldDownloadNewEntries(ReportEntryPackage packageEntries) {
        Calendar current = Calendar.getInstance();

        long date1InMilliseconds = packageEntries.getFirstDateInEntries().getTime();
        long hours = TimeUnit.MILLISECONDS.toHours(current.getTime().getTime() - date1InMilliseconds);
        if (Math.abs(hours) >= MAX_HOURS_HORIZONTE) {
            // Check last time the app has checked the new data, avoid checking it more often than every MAX_MIN_UPDATE minutes
            long date2InMilliseconds = packageEntries.getLastTimeUpdated().getTime();
            long minutes = TimeUnit.MILLISECONDS.toMinutes(current.getTime().getTime() - date2InMilliseconds);
            return Math.abs(minutes) > MAX_MIN_UPDATE;
        }
        return false;
    }

    /**
     * From 23:31 onward the next day of the year is returned; Calendar.add handles the year
     * rollover. Example: 23:45 on day 100 gives 101, and 23:30 gives 100.
     */
    public static int getImportantDay() {
        Calendar calendar = new GregorianCalendar();
        int day  = calendar.get(Calendar.DAY_OF_YEAR);
        if(calendar.get(Calendar.HOUR_OF_DAY) >= 23){
            if(calendar.get(Calendar.MINUTE) > 30){
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                day = calendar.get(Calendar.DAY_OF_YEAR);
            }
        }
        return day;
    }

    public static boolean isImportantDay(int day) {
        return getImportantDay() == day;
    }

    /**
     * Index 1 of the row is not read. Indices 2 to 15 map to the same setters as fields 1 to 14 in
     * parseData, and any missing index throws JSONException.
     */
    public static ReportEntry ParseJSONEntry(JSONArray entry, Activity activity) throws JSONException {
        ReportEntry current = new ReportEntry();
        current.setDate(entry.getString(0), activity);
        current.setWindSpeed(entry.getString(2));
        current.setWindDir(entry.getString(3));
        current.setTotalSize(entry.getString(4));
        current.setTotalDir(entry.getString(5));
        current.setTotalTP(entry.getString(6));
        current.setTotalTZ(entry.getString(7));
        current.setSwellVientoSize(entry.getString(8));
        current.setSwellVientoDir(entry.getString(9));
        current.setFondo1Size(entry.getString(10));
        current.setFondo1Dir(entry.getString(11));
        current.setFondo1TZ(entry.getString(12));
        current.setFondo2Size(entry.getString(13));
        current.setFondo2Dir(entry.getString(14));
        current.setFondo2TZ(entry.getString(15));
        current.calculateSwellPercents();
        return current;
    }


    public static ReportEntryPackage downloadEntries(String my_location, Activity parentActivity) {

        if(!LocationsList.static_locations.containsKey(my_location)){
            return null;
        }

        ReportEntryPackage downloadedPackage = null;
        try {
            JSONObject forecastResponse = getForecastJson(my_location);
            // An empty response object has no entries key, so this throws, the catch below logs
            // it, and the method returns null.
            JSONArray entriesJSON = forecastResponse.getJSONArray("entries");
            if(entriesJSON.length() > 0){
                ArrayList<ReportEntry> pack = new ArrayList<>();
                for(int i = 0; i < entriesJSON.length(); i++)
                {
                    ReportEntry current = ParseJSONEntry(entriesJSON.getJSONArray(i), parentActivity);
                    pack.add(current);
                }
                downloadedPackage = new ReportEntryPackage(pack, my_location);
            } else {
                // We failed the update so let's use the old package
                downloadedPackage = readReportEntriesPackageFromFile(my_location, parentActivity);
                downloadedPackage.setFailedUpdate(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The timestamp is refreshed and saved even for the fallback package, so the
        // MAX_MIN_UPDATE throttle restarts after a failed attempt too.
        if(downloadedPackage != null){
            downloadedPackage.updateLastTimeUpdated();
            saveReportEntriesPackageToFile(my_location, downloadedPackage, parentActivity);
        }
        return downloadedPackage;
    }

    public static ReportEntryPackage getStationReportEntryPackage(String station, Activity activity) {
        if(!LocationsList.static_locations.containsKey(station)){
            return null;
        }
        ReportEntryPackage locationSaved = readReportEntriesPackageFromFile(station, activity);
        // A missing or empty cache always triggers a download; otherwise the cache is returned
        // unless it is stale.
        if(locationSaved == null || locationSaved.getEntriesTable().size() <= 0){
            return downloadEntries(station, activity);
        }
        else if (shouldDownloadNewEntries(locationSaved)){
            return downloadEntries(station, activity);
        } else return locationSaved;
    }
}
