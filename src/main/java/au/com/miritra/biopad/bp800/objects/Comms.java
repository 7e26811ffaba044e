/*
 * Carries the Gson-mapped comms section of the configuration: email addresses, SMS gateway
 * settings and a default mobile country prefix, all as strings with plain accessors.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Comms {

    @SerializedName("nurseEmail")
    @Expose
    private String nurseEmail;
    @SerializedName("emailNotificationFromAddress")
    @Expose
    private String emailNotificationFromAddress;
    /**
     * Gson matches keys case-sensitively, so this key's lowercase "gateway" must stay as written
     * even though "smsGatewayAPIKey" below capitalises it; changing the string would leave the
     * field null.
     */
    @SerializedName("smsgatewayCallerID")
    @Expose
    private String smsgatewayCallerID;
    /**
     * Stored as text rather than a number, so characters such as a leading plus sign or zero are
     * kept as sent.
     */
    @SerializedName("defaultMobileCountryPrefix")
    @Expose
    private String defaultMobileCountryPrefix;
    @SerializedName("smsGatewayAPIKey")
    @Expose
    private String smsGatewayAPIKey;

    public String getNurseEmail() {
        return nurseEmail;
    }

    public void setNurseEmail(String nurseEmail) {
        this.nurseEmail = nurseEmail;
    }

    public String getEmailNotificationFromAddress() {
        return emailNotificationFromAddress;
    }

    public void setEmailNotificationFromAddress(String emailNotificationFromAddress) {
        this.emailNotificationFromAddress = emailNotificationFromAddress;
    }

    public String getSmsgatewayCallerID() {
        return smsgatewayCallerID;
    }

    public void setSmsgatewayCallerID(String smsgatewayCallerID) {
        this.smsgatewayCallerID = smsgatewayCallerID;
    }

    public String getDefaultMobileCountryPrefix() {
        return defaultMobileCountryPrefix;
    }

    public void setDefaultMobileCountryPrefix(String defaultMobileCountryPrefix) {
        this.defaultMobileCountryPrefix = defaultMobileCountryPrefix;
    }

    public String getSmsGatewayAPIKey() {
        return smsGatewayAPIKey;
    }

    public void setSmsGatewayAPIKey(String smsGatewayAPIKey) {
        this.smsGatewayAPIKey = smsGatewayAPIKey;
    }

}
