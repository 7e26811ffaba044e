/*
 * One sync change: item id, module, date and two org.json objects, Object and Payload.
 */
package au.com.miritra.biopad.bp800.BO;

import java.util.Date;

import org.json.JSONObject;

public class SyncDelta {
    public String ItemID;
    public String Module;
    public Date TheDate;
    public JSONObject Object;
    public JSONObject Payload;

}
