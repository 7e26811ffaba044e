package au.com.miritra.biopad.bp800.FP;

import android.graphics.Bitmap;

import androidx.core.util.Pair;

import au.com.miritra.biopad.bp800.Util.MyLog;
import au.com.miritra.biopad.bp800.norlezo.Hid;
import au.com.miritra.biopad.bp800.norlezo.IBioMiniHid;

import java.nio.charset.Charset;
import java.util.Arrays;

public class FingerManager {

    // 32-byte key used for the device's unique-and-AES template encryption
    public static final byte[] KEY = new byte[32];
    private IBioMiniHid mIBioMiniHid;

    public FingerManager(IBioMiniHid iBioMiniHid) {
        this.mIBioMiniHid = iBioMiniHid;
    }


    /**
     * @param pImage fingerprint in byte array
     * @return fingerprint's bitmap
     */
    public Bitmap getFingerImage(byte[] pImage) {
        if (pImage == null)
            return null;

        int width = this.mIBioMiniHid.GetImageWidth();
        int height = this.mIBioMiniHid.GetImageHeight();

        return BitmapUtils.bytes2Bitmap(pImage, width, height);
    }

    /**
     * Capture Finger from device
     *
     * @return Fingerprint image in byte array if success. else null.
     */
    public byte[] getFingerImageBytes() {
        byte[] pImage = new byte[this.mIBioMiniHid.GetImageWidth() * this.mIBioMiniHid.GetImageHeight()];

        // Capture Fingerprint from device
        int ufaRes = this.mIBioMiniHid.CaptureSingle(pImage);
        if (ufaRes == 0) {
            return pImage;
        } else
            return null;
    }

    /**
     * Get Finger raw data from device
     *
     * @return extracted finger template if success, else null
     */
    public byte[] extractFingerTemplate() {
        // Extract Template
        int ufaRes = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_EXTRACT,
                Hid.Sub.DBI_CAPTURED_TEMPLATE, null);
        if (ufaRes != Hid.Error.CTRL_SUCCESS.value()) {
            return null;
        }
        // Get Captured Template
        byte[] pwd = new byte[32];
        ufaRes = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_SET, Hid.Cmd.VAT_ENCRYPT_OPT,
                Hid.Sub.CEM_NA, pwd);
        if (ufaRes != Hid.Error.CTRL_SUCCESS.value())
            return null;

        return this.mIBioMiniHid.ReceiveData(Hid.Sub.DBI_CAPTURED_TEMPLATE);

    }

    /**
     * Send finger's raw data to device
     *
     * @param template Finger Raw Data
     * @return boolean -- is success or not
     */
    public boolean sendTemplate2Device(byte[] template) {
        // Send my template with raw data(BioMiniTemplate)
        int ufaRes = this.mIBioMiniHid.SendData(Hid.Sub.CST_NORLEZO_TEMPLATE, template);
        return ufaRes == Hid.Error.CTRL_SUCCESS.value();
    }


    /**
     * Verify Finger with saved one's using finger raw data
     *
     * @return boolean -- is success or not
     */
    public boolean verifyFinger() {
        int ufaRes = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_VERIFY,
                Hid.Sub.CVM_TRANSFERED_TEMPLATE, null);

        return ufaRes == Hid.Error.CTRL_SUCCESS.value();
    }

    /**
     * Enroll one finger
     *
     * @param enrollID enroll ID
     * @param fidx     finger index
     * @return enroll result
     */
    public int enrollFinger(int enrollID, int fidx) {

        byte[] newenrollid = String.valueOf(enrollID).getBytes(Charset.forName("UTF-8"));
        byte[] newID = Arrays.copyOf(newenrollid, 16);

        int[] echo_authority = new int[1];
        byte[] echo_loginidbuf = new byte[16];
        echo_authority[0] = 0;

        // check user
        int ufa_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL, Hid.Sub.CUC_CHECK_USER, null);
        if (ufa_res == Hid.Error.CTRL_SUCCESS.value()) {
            byte[] echo = this.mIBioMiniHid.GetHidEcho();
            if (echo_authority.length > 0) echo_authority[0] = echo[6];
            if (echo_loginidbuf.length >= 16) System.arraycopy(echo, 7, echo_loginidbuf, 0, 16);
        }
        String echo_loginid = new String(echo_loginidbuf);

        // if no user logged in or the authority of the user is lower than 'manager'
        if ((ufa_res == Hid.Error.CTRL_ERR_NO_LOGGED_USER.value()) || echo_authority[0] < 4) {

            // login
            String tid = "admin";
            String tpwd = "admin";
            byte[] loginid = Arrays.copyOf(tid.getBytes(Charset.forName("UTF-8")), tid.length());
            byte[] loginpwd = Arrays.copyOf(tpwd.getBytes(Charset.forName("UTF-8")), tpwd.length());
            byte[] hid_data = new byte[64];

            Arrays.fill(hid_data, 0, 64, (byte) 0);
            System.arraycopy(loginid, 0, hid_data, 0, loginid.length);
            System.arraycopy(loginpwd, 0, hid_data, 16, loginpwd.length);

            ufa_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL, Hid.Sub.CUC_LOGIN, hid_data);
        }

        // if login is successful
        if (ufa_res == Hid.Error.CTRL_SUCCESS.value()) {
            // add user
            ufa_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL,
                    0, Hid.Sub.CUC_ADD_USER.value(), newID);
            if (!(ufa_res == Hid.Error.CTRL_SUCCESS.value() || ufa_res == Hid.Error.CTRL_ERR_ALREADY_USER_EXIST.value())) {

                return ufa_res;
            }

            // set encryption mode
            ufa_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_SET,
                    Hid.Cmd.VAT_ENCRYPT_OPT, Hid.Sub.CEM_UNIQ_N_AES, KEY);

            int encryption_mode = 3;

            int template_type = 2001;
            ufa_res = enrollNewTemplate(template_type, encryption_mode, newID, fidx, 0);
            MyLog.Debug("Success is: " + String.valueOf(Hid.Error.CTRL_SUCCESS.value()));
            MyLog.Debug("Return Value: " + String.valueOf(ufa_res));
            String res = this.mIBioMiniHid.GetErrorString(ufa_res);
            MyLog.Debug("Message: " + res);
            if (ufa_res == Hid.Error.CTRL_SUCCESS.value()){
                return ufa_res;
            }

        }

        return ufa_res;
    }

    private int enrollNewTemplate(int template_type, int encryption_mode, byte[] id, int finger_index, int nth_template) {
        byte[] hid_data = new byte[64];

        // sub option = template type offset from 2001, shifted by 16 per encryption mode
        int sub_option;
        if (encryption_mode >= 3)
            sub_option = (template_type - 2001) + 48;
        else if (encryption_mode == 2)
            sub_option = (template_type - 2001) + 32;
        else if (encryption_mode == 1)
            sub_option = (template_type - 2001) + 16;
        else
            sub_option = template_type - 2001;
        Arrays.fill(hid_data, 0, 64, (byte) 0);
        if (id != null && id.length > 0) {
            System.arraycopy(id, 0, hid_data, 0, id.length);
        }
        hid_data[16] = (byte) (finger_index & 0xff);
        hid_data[17] = (byte) (finger_index >> 8 & 0xff);
        hid_data[18] = (byte) (nth_template & 0xff);

        // enroll
        int ufs_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_ENROLL,
                sub_option, Hid.Sub.CIM_LIVE_TEMPLATE.value(), hid_data);

        return ufs_res;
    }

    /**
     * Delete one user
     *
     * @param enrollID enroll id
     * @return delete result
     */
    public boolean deleteFinger(int enrollID) {
        String tid = String.valueOf(enrollID);
        String tpwd = "admin";

        byte[] newenrollid = tid.getBytes(Charset.forName("UTF-8"));
        byte[] id = Arrays.copyOf(newenrollid, 16);
        Arrays.copyOf(tpwd.getBytes(Charset.forName("UTF-8")), tpwd.length());

        if (id.length > 0) {

            int[] echo_authority = new int[1];
            byte[] echo_loginid = new byte[16];
            echo_authority[0] = 0;

            // check user
            int ufa_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL, Hid.Sub.CUC_CHECK_USER, null);
            if (ufa_res == Hid.Error.CTRL_SUCCESS.value()) {
                byte[] echo = this.mIBioMiniHid.GetHidEcho();
                if (echo_authority.length > 0) echo_authority[0] = echo[6];
                if (echo_loginid.length >= 16) System.arraycopy(echo, 7, echo_loginid, 0, 16);
            }
            // if no user logged in or the authority of the user is lower than 'admin'
            if ((ufa_res == Hid.Error.CTRL_ERR_NO_LOGGED_USER.value()) || echo_authority[0] < 4) {
                String hid_id = "admin";
                String hid_pwd = "admin";

                byte[] loginid = Arrays.copyOf(hid_id.getBytes(Charset.forName("UTF-8")), hid_id.length());
                byte[] loginpwd = Arrays.copyOf(hid_pwd.getBytes(Charset.forName("UTF-8")), hid_pwd.length());
                byte[] hid_data = new byte[64];

                Arrays.fill(hid_data, 0, 64, (byte) 0);
                System.arraycopy(loginid, 0, hid_data, 0, loginid.length);
                System.arraycopy(loginpwd, 0, hid_data, 16, loginpwd.length);

                // login
                ufa_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL, Hid.Sub.CUC_LOGIN, hid_data);
            }

            // if login is successful
            if (ufa_res == Hid.Error.CTRL_SUCCESS.value()) {
                // delete
                ufa_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL, Hid.Sub.CUC_F1_DELETE_SPECIFIC_USER, Hid.Sub.CUC_DELETE_USER, id);
                if (ufa_res == Hid.Error.CTRL_SUCCESS.value()) {
                    // logout
                    ufa_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL, Hid.Sub.CUC_LOGOUT, null);
                    return true;
                } else {
                    // logout at fail
                    ufa_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL, Hid.Sub.CUC_LOGOUT, null);
                    return false;
                }

            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Identify Finger
     *
     * @param vid verify id
     * @return pair of the result code and the matched finger index (null on failure)
     */
    public Pair<Integer, Integer> identifyFinger(int vid) {
        String tid = String.valueOf(vid);

        byte[] echo_loginidbuf = new byte[16];
        byte[] loginidbuf = new byte[16];

        // check user
        int ufa_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL, Hid.Sub.CUC_CHECK_USER, null);
        if (ufa_res == Hid.Error.CTRL_SUCCESS.value()) {
            byte[] echo = this.mIBioMiniHid.GetHidEcho();
            int echo_authority = echo[6];
            System.arraycopy(echo, 7, echo_loginidbuf, 0, 16);
        }

        int encryption_mode = 3;
        // If already logged in
        if (ufa_res == Hid.Error.CTRL_SUCCESS.value()) {
            // Reset login
            this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL, Hid.Sub.CUC_LOGOUT, null);
            // Login with current id
            byte[] newenrollid = tid.getBytes(Charset.forName("UTF-8"));
            byte[] id = Arrays.copyOf(newenrollid, 16);
            System.arraycopy(id, 0, loginidbuf, 0, id.length);
            ufa_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL, Hid.Sub.CUC_LOGIN, id);
        }
        // If not yet logged in
        else if (ufa_res == Hid.Error.CTRL_ERR_NO_LOGGED_USER.value()) {
            // Login with current id
            byte[] newenrollid = tid.getBytes(Charset.forName("UTF-8"));
            byte[] id = Arrays.copyOf(newenrollid, 16);
            System.arraycopy(id, 0, loginidbuf, 0, id.length);
            ufa_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL, Hid.Sub.CUC_LOGIN, id);
        }

        // set encryption mode
        if (encryption_mode == 3) {
            ufa_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_SET,
                    Hid.Cmd.VAT_ENCRYPT_OPT, Hid.Sub.CEM_UNIQ_N_AES, KEY);
        }
        if (ufa_res == Hid.Error.CTRL_SUCCESS.value()) {

            int[] matching_score = new int[1];
            int[] finger_index = new int[1];
            int[] nth_template = new int[1];
            ufa_res = this.VerifyEnrolledData(loginidbuf, matching_score, finger_index, nth_template);
            if (ufa_res == Hid.Error.CTRL_SUCCESS.value()) {
                // Verification Successful.
                String verifiedID = new String(loginidbuf); // 사용자 아이디 확보
                // Logout for re-enroll yourself
                this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL, Hid.Sub.CUC_LOGOUT, null);
                return Pair.create(ufa_res, finger_index[0]);
            } else {
                // Verification Failed.
                // Logout for re-enroll yourself
                this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_USER_CTRL, Hid.Sub.CUC_LOGOUT, null);
                return Pair.create(ufa_res, null);
            }
        } else {
            return Pair.create(ufa_res, null);
        }
    }


    /**
     * Get finger index id by name
     *
     * @param name Finger Index Name
     * @return index Id
     */
    public int getFingerIndexId(String name) {
        switch (name) {
            case "UFA_FIDX_LEFT_THUMB":
                return 128;

            case "UFA_FIDX_LEFT_INDEX":
                return 256;

            case "UFA_FIDX_LEFT_MIDDLE":
                return 512;

            case "UFA_FIDX_LEFT_RING":
                return 1024;

            case "UFA_FIDX_LEFT_LITTLE":
                return 2048;
            case "UFA_FIDX_RIGHT_THUMB":
                return 16;

            case "UFA_FIDX_RIGHT_INDEX":
                return 8;

            case "UFA_FIDX_RIGHT_MIDDLE":
                return 4;

            case "UFA_FIDX_RIGHT_RING":
                return 2;

            case "UFA_FIDX_RIGHT_LITTLE":
                return 1;
        }
        return 2048;
    }

    /**
     * get finger name by index id
     *
     * @param id finger index id
     * @return finger index name
     */
    public String getFingerIndexName(int id) {
        switch (id) {
            case 128:
                return "UFA_FIDX_LEFT_THUMB";

            case 256:
                return "UFA_FIDX_LEFT_INDEX";

            case 512:
                return "UFA_FIDX_LEFT_MIDDLE";

            case 1024:
                return "UFA_FIDX_LEFT_RING";

            case 2048:
                return "UFA_FIDX_LEFT_LITTLE";
            case 16:
                return "UFA_FIDX_RIGHT_THUMB";

            case 8:
                return "UFA_FIDX_RIGHT_INDEX";

            case 4:
                return "UFA_FIDX_RIGHT_MIDDLE";

            case 2:
                return "UFA_FIDX_RIGHT_RING";

            case 1:
                return "UFA_FIDX_RIGHT_LITTLE";
        }
        return "UFA_FIDX_LEFT_LITTLE";
    }

    /**
     * Verify the live finger against the templates enrolled for the given id.
     * On success the matching score, finger index and template number are read from the device echo.
     *
     * @param id             16-byte user id
     * @param matching_score receives the matching score
     * @param finger_index   receives the matched finger index
     * @param nth_template   receives the matched template number
     * @return device result code
     */
    public int VerifyEnrolledData(byte[] id, int[] matching_score, int[] finger_index, int[] nth_template) {

        int ufs_res = this.mIBioMiniHid.HidCommand(Hid.Pac.PAC_CMD, Hid.Cmd.CMT_VERIFY,
                Hid.Sub.CVM_ENROLLED_TEMPLATE, id);
        if (ufs_res == Hid.Error.CTRL_SUCCESS.value()) {
            byte[] echo = this.mIBioMiniHid.GetHidEcho();

            byte[] temp = new byte[8];
            Arrays.fill(temp, 0, 8, (byte) 0);
            System.arraycopy(echo, 6, temp, 0, 4);
            if (matching_score != null && matching_score.length > 0)
                matching_score[0] = retrieveInt(temp, 0);

            Arrays.fill(temp, 0, 8, (byte) 0);
            System.arraycopy(echo, 10, temp, 0, 2);
            if (finger_index != null && finger_index.length > 0)
                finger_index[0] = retrieveShort(temp, 0);

            Arrays.fill(temp, 0, 8, (byte) 0);
            System.arraycopy(echo, 12, temp, 0, 1);
            if (nth_template != null && nth_template.length > 0)
                nth_template[0] = temp[0];
        }
        return ufs_res;
    }

    public static int retrieveInt(byte[] src, int off) {
        int v1 = ((src[off] & 0xFF) << 24);
        int v2 = ((src[off + 1] & 0xFF) << 16);
        int v3 = ((src[off + 2] & 0xFF) << 8);
        int v4 = (src[off + 3] & 0xFF);
        return (v1 | v2 | v3 | v4);
    }

    public static int retrieveShort(byte[] src, int off) {
        int v1 = ((src[off] & 0xFF) << 8);
        int v2 = (src[off + 1] & 0xFF);
        return (v1 | v2);
    }
}
