/*
 * Mutable static key strings for stored login, school and deleted-identifier settings; each value
 * matches its field name except key_userName, whose value is all lowercase, and reassigning one
 * changes the key for every later lookup.
 */
package au.com.miritra.biopad.bp800.Util;

public class Preferences {

    public static String key_loggin_user = "key_loggin_user";
    public static String key_userName = "key_username";
    public static String key_password = "key_password";
    public static String key_rememberme = "key_rememberme";
    public static String key_school_data = "key_school_data";
    public static String key_school_token = "key_school_token";
    public static String key_school_baseurl = "key_school_baseurl";
    public static String key_school_acro = "key_school_acro";
    public static String key_school_response = "key_school_response";
    public static String key_deleted_identifier = "key_deleted_identifier";

}
