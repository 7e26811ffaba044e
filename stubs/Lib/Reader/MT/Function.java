/*
 * Stand-in for Function, the API of the MT card reader library, which no registry serves. No
 * reader answers: lc_init_ex fails with -1 and every other call fails too.
 */
package Lib.Reader.MT;

import android.app.Activity;
import android.os.Handler;

public class Function {

    public Function(Activity activity, Handler handler) {
    }

    /**
     * Returns a reader handle, or -1 when no reader answers on the port.
     */
    public int lc_init_ex(int type, char[] devicePath, int baud) {
        return -1;
    }

    /**
     * 0 when the reader reports its version.
     */
    public int lc_getver(int handle, char[] version) {
        return -1;
    }

    public int lc_setReaderMode(int handle, byte mode) {
        return -1;
    }

    /**
     * 0 when card data was read; len[0] is then the byte count.
     */
    public int lc_getAutoReturnedData(int handle, byte[] data, int[] len) {
        return -1;
    }
}
