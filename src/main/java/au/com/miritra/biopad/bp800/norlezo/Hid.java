/*
 * Stand-in for the HID protocol tables of the BioMini HID fingerprint SDK (packet types, commands,
 * sub-commands and result codes). No reader is driven through them: the real codes are not known,
 * so the values here only keep the constants distinct, with CTRL_SUCCESS = 0.
 */
package au.com.miritra.biopad.bp800.norlezo;

public final class Hid {

    private Hid() {
    }

    public enum Pac {
        PAC_CMD(0x01),
        PAC_SET(0x02);

        private final int value;

        Pac(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum Cmd {
        CMT_EXTRACT(0x01),
        CMT_VERIFY(0x02),
        CMT_USER_CTRL(0x03),
        CMT_ENROLL(0x04),
        VAT_ENCRYPT_OPT(0x05);

        private final int value;

        Cmd(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum Sub {
        DBI_CAPTURED_TEMPLATE(0x01),
        CEM_NA(0x02),
        CEM_UNIQ_N_AES(0x03),
        CST_NORLEZO_TEMPLATE(0x04),
        CVM_TRANSFERED_TEMPLATE(0x05),
        CVM_ENROLLED_TEMPLATE(0x06),
        CUC_CHECK_USER(0x07),
        CUC_LOGIN(0x08),
        CUC_LOGOUT(0x09),
        CUC_ADD_USER(0x0A),
        CUC_DELETE_USER(0x0B),
        CUC_F1_DELETE_SPECIFIC_USER(0x0C),
        CIM_LIVE_TEMPLATE(0x0D);

        private final int value;

        Sub(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum Error {
        CTRL_SUCCESS(0),
        CTRL_ERR_NO_LOGGED_USER(1),
        CTRL_ERR_ALREADY_USER_EXIST(2);

        private final int value;

        Error(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
