/*
 * Callback receiving a string message plus an untyped parameter; PersonSelector passes one.
 */
package au.com.miritra.biopad.bp800.Interfaces;

public interface GeneralEvent {

    public void Callback(String message, Object param);
}
