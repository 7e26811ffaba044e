/*
 * Pairs an id, which FP3Controller uses to drop duplicate registrations, with the FPMessage that
 * receives reader events.
 */
package au.com.miritra.biopad.bp800.FP;

public class FPListener {

    public FPMessage fpMessage;

    public String id;

}
