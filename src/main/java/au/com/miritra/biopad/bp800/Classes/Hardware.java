/*
 * Static accessors that return the device's model, manufacturer, brand, device and hardware names
 * straight from android.os.Build, with nothing cached.
 */
package au.com.miritra.biopad.bp800.Classes;

public class Hardware {
  public static String Model() {return android.os.Build.MODEL;}
  public static String Manu() {return android.os.Build.MANUFACTURER;}
  public static String Brand() {return android.os.Build.BRAND;}
  public static String Device() {return android.os.Build.DEVICE;}
  public static String Hardware() {return android.os.Build.HARDWARE;}
}
