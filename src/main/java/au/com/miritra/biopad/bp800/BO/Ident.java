/*
 * Identifier string paired with an int type id.
 */
package au.com.miritra.biopad.bp800.BO;

public class Ident {
    public String IDCode;
    public int TypeID;

    public Ident() {
    }
}
