/*
 * Has no fields, so Gson maps any JSON object into it and drops every key.
 */
package au.com.miritra.biopad.bp800.objects;

public class Json {

}
