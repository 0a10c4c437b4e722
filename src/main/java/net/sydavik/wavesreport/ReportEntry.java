/*
 * Holds one forecast row whose values arrive as text: wind, two swell groups, wind swell and total
 * sea. Getters clean each raw string through fixString and fall back to a default, so callers get
 * "0" or "-" instead of null or blanks. Direction fields are degree strings turned into 16-point
 * compass labels. setDate must run before the hour, calendar and time labels mean anything,
 * because it parses the date once and caches the derived values. Output that depends on user
 * settings, such as the time format and wind unit, reads them from the MainActivity passed in.
 */
package net.sydavik.wavesreport;

import android.app.Activity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ReportEntry implements Serializable {
    /**
     * Fixed so serialized entries keep loading as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -3667472179842992484L;

    //region Members
    private int hourOfDay = 0;
    /**
     * Set only by calculateSwellPercents and stay 0 until it runs; each is a fraction from 0 to 1,
     * not a value times 100.
     */
    private float fondo1Percent = 0, fondo2Percent = 0, fondoTotalPercent = 0, windPercent = 0;
    private static final String dateFormatInput = "yyyy-MM-dd HH:mm:ss";
    private String date = "", horizonte = "", wind_m = "", wind_dir = "", fondo1_m = "", fondo1_dir = "", fondo1_tz = "", fondo2_m = "", fondo2_dir = "", fondo2_tz = "";
    private String total_m = "", total_dir = "", total_tp = "", total_tz = "", timeString12H = "", timeString24H = "";
    /**
     * Unlike the other text fields these start as null; their getters and direction helpers check
     * for null.
     */
    private String viento_m, viento_dir;
    //endregion

    Calendar dateCalendar;

    /**
     * Calculates the contribution percentages of each of the three types of swell present (2 groups of fondo and swell_viento)
     */
    public void calculateSwellPercents() {
        // The getters return "0" for missing or blank values, so parseFloat gets a number string
        // in those cases.
        Float f1 = Float.parseFloat(getSwellVientoSize());
        Float f2 = Float.parseFloat(getFondo1Size());
        Float f3 = Float.parseFloat(getFondo2Size());
        // parseFloat accepts the literal text "NaN", so that case is treated as a missing value.
        if (f1.isNaN()) f1 = 0f;
        if (f2.isNaN()) f2 = 0f;
        if (f3.isNaN()) f3 = 0f;
        float sum = f1 + f2 + f3;
        // When all three parts are zero, the total height becomes the divisor; with a total of 2
        // every share is then 0 / 2 = 0.
        if (sum == 0) sum = Float.parseFloat(getTotalSize());
        // Example: wind swell 0.5, fondo1 1.0 and fondo2 0.5 give a sum of 2.0, so fondo1 is 0.5,
        // fondo2 0.25, fondo total 0.75 and wind 0.25.
        fondo1Percent = (f2 / sum);
        fondo2Percent = (f3 / sum);
        fondoTotalPercent = ((f2 + f3) / sum);
        windPercent = (f1 / sum);
    }

    public int getDayOfYear() {
        // dateCalendar stays null until setDate runs, and this returns 0 in that case.
        return getDateCalendar() != null?getDateCalendar().get(Calendar.DAY_OF_YEAR):0;
    }

    public Calendar getDateCalendar() {
        return dateCalendar;
    }

    /**
     * Stores the raw text and then derives the calendar, the hour and both time labels from it, so
     * those values always match the last date set. If parsing fails, getRawDate gives the current
     * time, so the hour becomes the current hour.
     */
    public void setDate(String val, Activity activity) {
        this.date = val;
        dateCalendar = getRawDate();
        setHourOfDay(dateCalendar.get(Calendar.HOUR_OF_DAY));
        calculateTimeStrings();
    }

    public void calculateTimeStrings() {
        // One formatter is reused: it first parses with the input pattern, then applyPattern
        // switches it to each output pattern.
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern(dateFormatInput);
        try {
            Date raw = sdf.parse(this.date);

            // For an input time of 16:45 this gives "4 PM" (the marker follows the default
            // locale), and the next pattern gives "16:45".
            sdf.applyPattern("h a");
            timeString12H = sdf.format(raw);

            sdf.applyPattern("H:mm");
            timeString24H = sdf.format(raw);
        } catch (Exception e) {
            // On a parse failure both labels keep their earlier values, which start as empty
            // strings.
            e.printStackTrace();
        }
    }

    public String getDayString(Activity activity) {
        // Parses the date again with getRawDate rather than using the cached calendar.
        Calendar today = new GregorianCalendar(), target;
        target = getRawDate();

        if (target.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return activity.getResources().getString(R.string.today);
        } else {
            //check if it is tomorrow
            today.add(Calendar.DAY_OF_YEAR, 1);
            if (target.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                return activity.getResources().getString(R.string.tomorrow);
            } else {
                // Any other day becomes a short weekday name, a two-digit day and a short month
                // name in the device locale.
                return new SimpleDateFormat("E dd MMM", Locale.getDefault()).format(target.getTime());
            }
        }
    }

    public String getTimeString(MainActivity activity) {
        switch (activity.getTimeFormat()) {
            case H12:
                return timeString12H;
            case H24:
                return timeString24H;
        }
        // Reached only if timeFormats gets a value that the switch does not handle.
        return "";
    }

    public String getDateString(MainActivity activity, String inBetweenSeparator) {
        return getDayString(activity) + inBetweenSeparator + getTimeString(activity);
    }


    private Calendar getRawDate() {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern(dateFormatInput);
        Date raw = null;
        try {
            raw = sdf.parse(this.date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar target = Calendar.getInstance();
        if(raw != null){
            target.setTime(raw);
        }
        return target;
    }

    public void setHorizonte(String val) {
        horizonte = val;
    }

    public String getHorizonte() {
        return fixString(horizonte, "");
    }

    public void setWindSpeed(String val) {
        wind_m = val;
    }

    public String getWindSpeed() {
        return fixString(wind_m, "0");
    }

    /**
     * The stored speed is treated as metres per second and converted. For example, 10 gives "19.44
     * Kn", "10.00 m/s" or "36.00 Km/h". Locale.ENGLISH keeps a dot as the decimal separator
     * whatever the device locale.
     */
    public String getWindSpeedFormated(MainActivity ma) {
        float value = 0.0f;
        String suffix = "";
        switch (ma.getWindUnit()) {
            case KNOTS:
                value = Float.valueOf(getWindSpeed()) * 1.943844f;
                suffix = "Kn";
                break;
            case MS:
                value = Float.valueOf(getWindSpeed());
                suffix = "m/s";
                break;
            case KMH:
                value = Float.valueOf(getWindSpeed()) * 3.6f;
                suffix = "Km/h";
                break;
        }
        return String.format(Locale.ENGLISH, "%.2f", value) + " " + suffix;
    }

    public void setWindDir(String val) {
        // Keeps only the text before the first '-', so "270-W" is stored as "270". A value that
        // starts with '-' leaves an empty string, which the getters report as "-" or 0.
        String[] temp = val.split("-");
        wind_dir = temp[0];
    }

    public String getWindDirString() {
        if(wind_dir != null && wind_dir.length() > 0) {
            // Text that is not a number becomes -1, which getStringOfADirection turns into "-".
            return getStringOfADirection(string2FloatSecure(wind_dir, -1f));
        }
        return "-";
    }

    public float getWindDir() {
        if(wind_dir != null && wind_dir.length()>0) {
            // Gives a plain 0 for both missing and non-numeric text, so this number alone cannot
            // tell them apart from north.
            return string2FloatSecure(wind_dir, 0f);
        }
        return 0f;
    }

    public void setFondo1Size(String val) {
        fondo1_m = val;
    }

    public String getFondo1Size() {
        return fixString(fondo1_m, "0");
    }

    public void setFondo1Dir(String val) {
        String[] temp = val.split("-");
        fondo1_dir = temp[0];
    }

    public String getFondo1DirString() {
        if(fondo1_dir != null && fondo1_dir.length()>0) {
            return getStringOfADirection(string2FloatSecure(fondo1_dir, -1f));
        }
        return "-";
    }

    public float getFondo1Dir() {
        if(fondo1_dir != null && fondo1_dir.length()>0) {
            return string2FloatSecure(fondo1_dir, 0f);
        }
        return 0f;
    }

    public void setFondo1TZ(String val) {
        fondo1_tz = val;
    }

    public String getFondo1TZ() {
        return fixString(fondo1_tz, "-");
    }

    public void setFondo2Size(String val) {
        fondo2_m = val;
    }

    public String getFondo2Size() {
        return fixString(fondo2_m, "0");
    }

    public void setFondo2Dir(String val) {
        String[] temp = val.split("-");
        fondo2_dir = temp[0];
    }

    public String getFondo2DirString() {
        if (fondo2_dir != null) {
            if (fondo2_dir.length() > 0) {
                return getStringOfADirection(string2FloatSecure(fondo2_dir, -1f));
            }
        }
        return "-";
    }

    public float getFondo2Dir() {
        if (fondo2_dir != null) {
            if (fondo2_dir.length() > 0) {
                return string2FloatSecure(fondo2_dir, 0f);
            }
        }
        return 0f;
    }

    public void setFondo2TZ(String val) {
        fondo2_tz = val;
    }

    public String getFondo2TZ() {
        return fixString(fondo2_tz, "-");
    }


    public void setSwellVientoSize(String val) {
        // A null value is stored as "0", so the size getter and calculateSwellPercents see zero.
        if(val == null){
            val = "0";
        }
        viento_m = val;
    }

    public String getSwellVientoSize() {
        return fixString(viento_m, "0");
    }

    public void setSwellVientoDir(String val) {
        // Stored as given, without the '-' split the other direction setters use.
        viento_dir = val;
    }


    public String getSwellVientoDirString() {
        if (viento_dir != null) {
            if (viento_dir.length() > 0) {
                return getStringOfADirection(string2FloatSecure(viento_dir, -1f));
            }
        }
        return "-";
    }

    public float getSwellVientoDir() {
        if (viento_dir != null) {
            if (viento_dir.length() > 0) {
                return string2FloatSecure(viento_dir, 0f);
            }
        }
        return 0f;
    }

    public void setTotalSize(String val) {
        total_m = val;
    }

    public String getTotalSize() {
        return fixString(total_m, "0");
    }

    public void setTotalDir(String val) {
        String[] temp = val.split("-");
        total_dir = temp[0];
    }

    public String getTotalDirString() {
        if (total_dir != null) {
            if (total_dir.length() > 0) {
                return getStringOfADirection(string2FloatSecure(total_dir, -1f));
            }
        }
        return "-";
    }

    public float getTotalDir() {
        if (total_dir != null) {
            if (total_dir.length() > 0) {
                return string2FloatSecure(total_dir, 0f);
            }
        }
        return 0f;
    }

    public void setTotalTZ(String val) {
        total_tz = val;
    }

    public void setTotalTP(String val) {
        total_tp = val;
    }

    public String getTotalTP() {
        return fixString(total_tp, "-");
    }

    /**
     * cleans spaces and line breaks from input strings and returns the default string in case of null, "null" or empty
     *
     * @param str string to be fixed
     * @param def default value if null or empty string
     * @return fixed string
     */
    private String fixString(String str, String def) {

        if (str == null) {
            return def;
        }
        // The literal text "null" is treated the same as a real null.
        if (str.compareTo("null") == 0) {
            return def;
        }
        // Example: " 1.5\r\n" becomes "1.5", while a value made only of spaces and line breaks
        // falls back to def.
        String res = str.replace(" ", "");
        res = res.replaceAll("\\r|\\n","");
        if (res.length() >= 1) {
            return res;
        }
        return def;
    }

    public float string2FloatSecure(String str, float def) {
        try {
            // Only NumberFormatException is caught, which is why every caller checks for null
            // before calling this.
            return Float.valueOf(str);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    public float getFondo1Percent() {
        return fondo1Percent;
    }

    public float getFondo2Percent() {
        return fondo2Percent;
    }

    public float getFondoTotalPercent() {
        return fondoTotalPercent;
    }

    public float getWindPercent() {
        return windPercent;
    }

    public String getTotalTZ() {
        return fixString(total_tz, "-");
    }

    //region Cardinal directions
    private String getStringOfADirection(float dir) {
        // Negative input, including the -1 returned for text that is not a number, means there is
        // no direction.
        if (dir < 0) return "-";
        // Each label covers a sector about 22.5 degrees wide with rounded bounds; 200 gives "SSW".
        // Anything from 0 to 11, above 349, or 360 and higher falls through to "N".
        if (dir > 11f && dir <= 34f)
            return "NNE";
        else if (dir > 34f && dir <= 56f)
            return "NE";
        else if (dir > 56f && dir <= 79f)
            return "ENE";
        else if (dir > 79f && dir <= 101f)
            return "E";
        else if (dir > 101f && dir <= 124f)
            return "ESE";
        else if (dir > 124f && dir <= 146f)
            return "SE";
        else if (dir > 146f && dir <= 169f)
            return "SSE";
        else if (dir > 169f && dir <= 191f)
            return "S";
        else if (dir > 191f && dir <= 214f)
            return "SSW";
        else if (dir > 214f && dir <= 236f)
            return "SW";
        else if (dir > 236f && dir <= 259f)
            return "WSW";
        else if (dir > 259f && dir <= 281f)
            return "W";
        else if (dir > 281f && dir <= 304f)
            return "WNW";
        else if (dir > 304f && dir <= 326f)
            return "NW";
        else if (dir > 326f && dir <= 349)
            return "NNW";
        else
            return "N";
    }
    //endregion
}
