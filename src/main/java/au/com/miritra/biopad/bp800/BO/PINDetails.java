/*
 * PIN and contact id, both held as strings.
 */
package au.com.miritra.biopad.bp800.BO;

public class PINDetails {
    public String PINNumber;
    public String ContactID;

    public PINDetails() {
    }
}
