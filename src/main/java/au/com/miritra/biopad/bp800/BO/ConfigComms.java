/*
 * Messaging settings: default mobile prefix, SMS gateway key and caller id, and notification
 * sender address, all strings.
 */
package au.com.miritra.biopad.bp800.BO;

public class ConfigComms {
    public String DefaultMobileCountryPrefix;
    public String SMSGatewayAPIKey;
    public String SMSGatewayCallerID;
    public String EmailNotificationFromAddress;
    public ConfigComms() {
    }
}
