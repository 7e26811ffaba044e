/*
 * An empty class with no fields or methods.
 */
package au.com.miritra.biopad.bp800.FP;

public class FP4Controller {
}
