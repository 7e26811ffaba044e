/*
 * Holds seven strings that Gson reads from keys of the same names, such as qrHeadBioPad and
 * nfcPWA. Gson sets fields by reflection, so all seven get filled. Only qrHeadBioPad and
 * qrStdBioPad can also be read and replaced through getters and setters.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QR {

    @SerializedName("qrHeadBioPad")

    @Expose

    private String qrHeadBioPad;

    @SerializedName("qrStdBioPad")

    @Expose

    private String qrStdBioPad;

    @SerializedName("qrHeadKiosk")

    @Expose

    private String qrHeadKiosk;

    @SerializedName("qrStdKiosk")

    @Expose

    private String qrStdKiosk;

    @SerializedName("qrURC")

    @Expose

    private String qrURC;

    @SerializedName("nfcPWA")

    @Expose

    private String nfcPWA;

    @SerializedName("qrPWA")

    @Expose

    private String qrPWA;



    public String getQrHeadBioPad() {

        return qrHeadBioPad;

    }



    public void setQrHeadBioPad(String qrHeadBioPad) {

        this.qrHeadBioPad = qrHeadBioPad;

    }



    public String getQrStdBioPad() {

        return qrStdBioPad;

    }



    public void setQrStdBioPad(String qrStdBioPad) {

        this.qrStdBioPad = qrStdBioPad;

    }

}
