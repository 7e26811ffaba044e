/*
 * Switches fingerprint power with two Misc calls in each direction, and RFID power by sending a
 * broadcast with a fixed action name, which needs a Context.
 */
package au.com.miritra.biopad.bp800.FP;

import android.content.Context;
import android.content.Intent;
import android.devkit.api.Misc;

/**
 * 用户指纹和RFID供电或断电功能
 */
public class PowerControlUtils {
    /**
     * 指纹供电
     */
    public static void fingerPowerUp() {
        // Both power-up calls use the opposite arguments of fingerPowerDown.
        Misc.nativeUsbMode(1);
        Misc.fingerEnable(true);
    }

    /**
     * 指纹断电
     */
    public static void fingerPowerDown() {
        Misc.nativeUsbMode(0);
        Misc.fingerEnable(false);
    }

    /**
     * RFID供电
     */
    public static void rfidPowerUp(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.lightonReceiver");
        context.sendBroadcast(intent);
    }

    /**
     * RFID断电
     */
    public static void rfidPowerDown(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.lightoffReceiver");
        context.sendBroadcast(intent);
    }
}
