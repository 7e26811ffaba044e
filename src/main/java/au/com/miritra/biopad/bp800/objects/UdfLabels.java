/*
 * Declares no fields, so Gson maps any JSON object into it as an empty instance and ignores every
 * key.
 */
package au.com.miritra.biopad.bp800.objects;

public class UdfLabels {
}
