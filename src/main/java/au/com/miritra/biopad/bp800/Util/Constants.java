/*
 * Preference key strings for day-of-week flags, start and end times and a launcher-disable
 * setting, each valued as its own field name, plus a school service base URL.
 */
package au.com.miritra.biopad.bp800.Util;

public class Constants {

    /**
     * Static final Strings are compile-time constants inlined into callers, so changing a value
     * needs dependents rebuilt.
     */
    public static final String key_sunday ="key_sunday";
    public static final String key_monday ="key_monday";
    public static final String key_tuesday ="key_tuesday";
    public static final String key_wednesday ="key_wednesday";
    public static final String key_thursday ="key_thursday";
    public static final String key_friday ="key_friday";
    public static final String key_saturday ="key_saturday";
    public static final String key_start_time ="key_start_time";
    public static final String key_end_time ="key_end_time";
    public static final String key_disable_launcher ="key_disable_launcher";

    public static final String baseUrlSchool = " https://school-functions.example/";
}
