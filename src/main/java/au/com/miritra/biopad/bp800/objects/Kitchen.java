/*
 * Wraps a single kitchen email string read from the "kitchenEmail" key. A missing key leaves it
 * null.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Kitchen {

    @SerializedName("kitchenEmail")
    @Expose
    private String kitchenEmail;

    public String getKitchenEmail() {
        return kitchenEmail;
    }

    public void setKitchenEmail(String kitchenEmail) {
        this.kitchenEmail = kitchenEmail;
    }

}
