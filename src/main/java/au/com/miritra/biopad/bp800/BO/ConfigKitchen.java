/*
 * Holds a single kitchen email address string.
 */
package au.com.miritra.biopad.bp800.BO;

public class ConfigKitchen {
    public String KitchenEmail;

    public ConfigKitchen() {
    }
}
