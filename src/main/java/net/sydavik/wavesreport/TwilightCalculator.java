package net.sydavik.wavesreport;

/**
 * Sunrise and sunset for a day and place, from the sun's position (sunrise equation).
 */
public class TwilightCalculator {

    private static final double J2000 = 2451545.0;
    private static final double UNIX_EPOCH_JD = 2440587.5;
    private static final double MILLIS_PER_DAY = 86400000.0;
    // Altitude of the sun's centre at sunrise/sunset: refraction plus the solar disc radius.
    private static final double SUN_ALTITUDE = Math.toRadians(-0.833);
    private static final double OBLIQUITY = Math.toRadians(23.44);

    /**
     * Sunrise in epoch millis, or -1 when the sun does not rise or set that day.
     */
    public long mSunrise;
    /**
     * Sunset in epoch millis, or -1 when the sun does not rise or set that day.
     */
    public long mSunset;

    /**
     * Sets mSunrise and mSunset for the solar day nearest to timeMillis at the given place.
     * @param longitude Degrees, east positive.
     */
    public void calculateTwilight(long timeMillis, double latitude, double longitude) {
        double julianDay = timeMillis / MILLIS_PER_DAY + UNIX_EPOCH_JD;
        // Mean solar noon at this longitude, in days since J2000.
        double n = Math.round(julianDay - J2000 + 0.0008 + longitude / 360.0);
        double meanNoon = n - longitude / 360.0;

        double m = Math.toRadians((357.5291 + 0.98560028 * meanNoon) % 360.0);
        double centre = 1.9148 * Math.sin(m) + 0.0200 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians((Math.toDegrees(m) + centre + 180.0 + 102.9372) % 360.0);
        double transit = J2000 + meanNoon + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);

        double sinDec = Math.sin(lambda) * Math.sin(OBLIQUITY);
        double cosDec = Math.cos(Math.asin(sinDec));
        double phi = Math.toRadians(latitude);
        double cosHourAngle = (Math.sin(SUN_ALTITUDE) - Math.sin(phi) * sinDec) / (Math.cos(phi) * cosDec);

        if (cosHourAngle > 1 || cosHourAngle < -1) {
            // Polar night or midnight sun.
            mSunrise = -1;
            mSunset = -1;
            return;
        }

        double hourAngle = Math.toDegrees(Math.acos(cosHourAngle)) / 360.0;
        mSunrise = Math.round(((transit - hourAngle) - UNIX_EPOCH_JD) * MILLIS_PER_DAY);
        mSunset = Math.round(((transit + hourAngle) - UNIX_EPOCH_JD) * MILLIS_PER_DAY);
    }
}
