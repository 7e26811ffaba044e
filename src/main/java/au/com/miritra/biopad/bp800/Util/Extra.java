/*
 * Mutable static request code and intent extra keys for school search.
 */
package au.com.miritra.biopad.bp800.Util;

public class Extra {

    public static int EXTRA_SCHOOLREQUEST_CODE =6789;
    public static String EXTRA_SCHOOL_SEARCH = "school_search";
    public static String EXTRA_SCHOOL_ACRO = "school_acro";

}
