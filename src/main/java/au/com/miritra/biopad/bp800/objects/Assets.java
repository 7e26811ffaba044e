/*
 * Carries the Gson-mapped assets section of the configuration, strings plus a list of
 * AppBackgroundImage entries, through plain getters and setters.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Assets {

    @SerializedName("lockerAssetsFolder")
    @Expose
    private String lockerAssetsFolder;
    @SerializedName("schoolEmblem")
    @Expose
    private String schoolEmblem;
    /**
     * Starts as null and stays null when the JSON has no "appBackgroundImages" key, so callers
     * must check before iterating; an empty JSON array gives an empty list instead.
     */
    @SerializedName("appBackgroundImages")
    @Expose
    private List<AppBackgroundImage> appBackgroundImages = null;
    @SerializedName("loginBkg")
    @Expose
    private String loginBkg;

    public String getLockerAssetsFolder() {
        return lockerAssetsFolder;
    }

    public void setLockerAssetsFolder(String lockerAssetsFolder) {
        this.lockerAssetsFolder = lockerAssetsFolder;
    }

    public String getSchoolEmblem() {
        return schoolEmblem;
    }

    public void setSchoolEmblem(String schoolEmblem) {
        this.schoolEmblem = schoolEmblem;
    }

    public List<AppBackgroundImage> getAppBackgroundImages() {
        return appBackgroundImages;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * getAppBackgroundImages.
     */
    public void setAppBackgroundImages(List<AppBackgroundImage> appBackgroundImages) {
        this.appBackgroundImages = appBackgroundImages;
    }

    public String getLoginBkg() {
        return loginBkg;
    }

    public void setLoginBkg(String loginBkg) {
        this.loginBkg = loginBkg;
    }

}
