/*
 * Holds the app version: the name as a static field, the code per instance.
 */
package au.com.miritra.biopad.bp800.Util;

public class Utils {
    public static String version_name = "1.2.27";
    public int version_code = 87;

}
