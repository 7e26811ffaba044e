/*
 * Callback delivering a request's result as a single string.
 */
package au.com.miritra.biopad.bp800.Interfaces;

public interface WebRequest {
    public abstract void Response(String result);

}
