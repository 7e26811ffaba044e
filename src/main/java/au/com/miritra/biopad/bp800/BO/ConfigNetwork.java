/*
 * Holds one network setting, IPNetRes, as a string.
 */
package au.com.miritra.biopad.bp800.BO;

public class ConfigNetwork {
    public String IPNetRes;
    public ConfigNetwork() {
    }
}
