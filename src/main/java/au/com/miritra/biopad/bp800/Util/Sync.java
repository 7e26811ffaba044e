/*
 * Keeps a kiosk's school data in step with a server. One-off calls fetch either the full kiosk
 * payload or just the fingerprint list. A timer started after Init polls for deltas. Init stores
 * the context, base URL and SchoolData that every later step reads, and Start schedules a check
 * every pollPeriod. Each check sends the current maxDeltaID, advances it, adapts the polling gap
 * to response time, honours a kill switch and routes each delta by module to a handler that
 * updates boarders, leave requests or fingerprint templates, or raises an event. All state is
 * static, so there is one set of sync state per process.
 */
package au.com.miritra.biopad.bp800.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.FP.FPController;
import au.com.miritra.biopad.bp800.Interfaces.UpdateFingerPrintInterface;
import au.com.miritra.biopad.bp800.Interfaces.WebRequest;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.Fingerprint;
import au.com.miritra.biopad.bp800.objects.KioskResponse;
import au.com.miritra.biopad.bp800.objects.LeaveReq;
import au.com.miritra.biopad.bp800.objects.SyncDeltas;
import au.com.miritra.biopad.bp800.objects.SyncDeltasResult;
import au.com.miritra.biopad.bp800.service.BaseSubscriber;
import au.com.miritra.biopad.bp800.service.ExceptionHandle;
import au.com.miritra.biopad.bp800.service.RetrofitClient;
import au.com.miritra.biopad.bp800.ui.activity.KillSwitchActivity;

import com.google.gson.internal.LinkedTreeMap;
import com.orhanobut.hawk.Hawk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Sync {
    private static boolean stateCheckInProgress = false;
    private static boolean payloadSyncInProgress = false;
    private static SchoolData schoolData;
    /**
     * Also the timer period and the base of the back-off: the required gap between requests is
     * pollPeriod times 2^penaltyExponent, e.g. 30000 ms at exponent 0.
     */
    private static long pollPeriod = 30000; // Controller will try to check the state of the module on this period
    /**
     * deltaCheck keeps this between 0 and 4, so the gap between requests ranges from 30 s to 480
     * s.
     */
    private static int penaltyExponent = 0; // Used to increase the period of controller check in case of excessive traffic.
    private static long intervalPeriod = 1000;
    /**
     * Cleared on both response paths and by Stop; while it stays set, every tick skips the
     * request.
     */
    private static boolean inProgress = false; //Semaphore for GET cycle - It will not start a new cycle until the old one is completed

    /**
     * Set by Init and by each check that sends a request; the time elapsed since it decides
     * whether the next tick sends.
     */
    private static Date lastDeltaTime = null; //Marks the last time we looked for a delta
    private static Timer pollTimer = null;  //Timer that drives the periodic delta check

    private static Context ctx = null; //Context of the application form where the controller is instantiated
    private static String baseURL = "";
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    private static Timer timerSisoLocation = null;

    /**
     * A null or empty baseURL reports "error" at once with no request. Otherwise it asks for
     * boarders, config, fingerprints, leave and staff. It stores the whole KioskResponse in Hawk
     * under key_school_data before reporting "success", so the callback can already read the
     * stored data.
     */
    public static void RetrieveKioskPayload(Context ctx, String baseURL, final WebRequest callback) {

        Log.e("baseURL", "" + baseURL);
        if (baseURL == null || baseURL.equals("")) {
            callback.Response("error");
        } else {
            String token = Hawk.get(Preferences.key_school_token);
            RetrofitClient.getInstance(ctx, baseURL).createBaseApi().kioskPayload(token, "{\"what\":\"boarders,config,fingerprints,leave,staff\"}", new BaseSubscriber<KioskResponse>(ctx) {
                @Override
                public void onError(ExceptionHandle.ResponeThrowable e) {
                    callback.Response("error");
                }

                @Override
                public void onNext(KioskResponse kioskResponse) {
                    Hawk.put(Preferences.key_school_data, kioskResponse);
                    callback.Response("success");
                }
            });
        }
    }

    /**
     * Same request as RetrieveKioskPayload, limited to fingerprints; the response goes straight to
     * the callback and nothing is stored in Hawk.
     */
    public static void updateFingerPrintList(Context ctx, String baseURL, final UpdateFingerPrintInterface callback) {
        Log.e("baseURL", "" + baseURL);
        if (baseURL == null || baseURL.equals("")) {
            callback.onError("error");
        } else {
            String token = Hawk.get(Preferences.key_school_token);
            RetrofitClient.getInstance(ctx, baseURL).createBaseApi().kioskPayload(token, "{\"what\":\"fingerprints\"}", new BaseSubscriber<KioskResponse>(ctx) {
                @Override
                public void onError(ExceptionHandle.ResponeThrowable e) {
                    callback.onError("error");
                }

                @Override
                public void onNext(KioskResponse kioskResponse) {
                    callback.onResponse(kioskResponse);
                }
            });
        }
    }


    /**
     * Must run before Start, because deltaCheck reads ctx, baseURL, schoolData and lastDeltaTime;
     * setting lastDeltaTime to now makes elapsed time count from Init.
     */
    public static void Init(Context c, String base, SchoolData sd) {
        ctx = c;
        lastDeltaTime = new Date();
        baseURL = base;
        schoolData = sd;
    }

    /**
     * The timer fires every pollPeriod, first one period after Start; deltaCheck decides whether a
     * tick sends a request, which is how the back-off skips ticks.
     */
    public static void Start() {
        pollTimer = new Timer();
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                deltaCheck(new WebRequest() {
                    @Override
                    public void Response(String data) {
                        if (data.equals("Error")) {
                            Common.customDialog(ctx, null, "REACH Kiosk System Error. Please re-install the App and try again", false);
                        }
                    }
                });
            }
        }, pollPeriod, pollPeriod);
    }

    /**
     * Clearing inProgress lets checks after a later Start send requests even if the last request
     * never answered.
     */
    public static void Stop() {
        if (pollTimer != null)
            pollTimer.cancel();
        pollTimer = null;
        inProgress = false;
    }

    /**
     * ctx must be an Activity, since it is cast so it can be finished after KillSwitchActivity is
     * started.
     */
    public static void performKS() {
        Intent i = new Intent(ctx, KillSwitchActivity.class);
        ctx.startActivity(i);
        ((Activity) ctx).finish();
    }

    /**
     * Sends a request only when none is in flight and at least pollPeriod × 2^penaltyExponent ms
     * have passed since lastDeltaTime. At exponent 2 the gap is 120000 ms, so roughly every fourth
     * 30 s tick sends. Otherwise the tick does nothing and the callback is not called.
     */
    private static void deltaCheck(final WebRequest callback) {
        final Date now_ms = new Date();
        final long syncCondition = pollPeriod * (long) Math.pow(2, penaltyExponent);
        long diff = now_ms.getTime() - lastDeltaTime.getTime();
        if ((!inProgress) && (diff >= syncCondition)) {
            inProgress = true;
            // Stamped when the request is sent, not when it answers, so the next gap counts from
            // the send time.
            lastDeltaTime = now_ms;

            String token = Hawk.get(Preferences.key_school_token).toString();
            String reachPortalKey = schoolData.getReachInfo().getPortalKey();

            RetrofitClient.getInstance(ctx, baseURL).createBaseApi().checkReachDelta(token, schoolData.getmaxDeltaID() , reachPortalKey, new BaseSubscriber<SyncDeltasResult>(ctx, false) {
                @Override
                public void onError(ExceptionHandle.ResponeThrowable e) {
                    inProgress = false;
                    callback.Response("error");
                    Log.e("checkReachDelta", e.getMessage());
                }

                @Override
                public void onNext(SyncDeltasResult syncDeltasResult) {
                    inProgress = false;
                    Date success_ms = new Date();
                    // Round-trip time of this request, compared below with the thresholds that
                    // steer penaltyExponent.
                    long successDiff = success_ms.getTime() - now_ms.getTime();

                    // maxDeltaID is advanced once per delta in list order, so the last item's ID
                    // becomes the cursor sent with the next check. A reply without a list has none.
                    for (SyncDeltas content : syncDeltasResult.getDeltas() != null ? syncDeltasResult.getDeltas() : new ArrayList<SyncDeltas>()) {

                        // A payload delivered as text is parsed into a map holding cid, lid and rid
                        if (!(content.getPayload().toString().startsWith("{")) && content.getPayload().toString().contains("{") && content.getPayload().toString().contains("}"))  {

                            String payLoad = content.getPayload().toString();
                            // Keeps the text from the first "{" through the first "}", e.g.
                            // x{"cid":5,"lid":2}y becomes {"cid":5,"lid":2}.
                            payLoad = payLoad.substring(payLoad.indexOf("{"), payLoad.indexOf("}") + 1);
                            JSONObject jsonObj = null;
                            LinkedTreeMap<String, Object> treeMap = null;
                            try {
                                jsonObj = new JSONObject(payLoad);
                                treeMap = new LinkedTreeMap<>();
                                // Each key is read in its own try, so a missing or non-integer
                                // cid, lid or rid is just left out of the map.
                                try {
                                    int contactID = jsonObj.getInt("cid");
                                    // Stored as a double so the map matches payloads Gson already
                                    // decoded, which hold JSON numbers as Double.
                                    treeMap.put("cid", (double) contactID);
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    int locID = jsonObj.getInt("lid");
                                    treeMap.put("lid", (double) locID);
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    int rID = jsonObj.getInt("rid");
                                    treeMap.put("rid", (double) rID);
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // If the text is not valid JSON, the outer catch skips this, the
                                // payload stays a string, and the handlers below ignore it because
                                // they require a LinkedTreeMap.
                                content.setPayload(treeMap);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs for every delta, parsed or not, before the kill switch check, so
                        // even a kill-switch reply moves the cursor past these deltas.
                        schoolData.setmaxDeltaID(content.getItemID());
                        MyLog.Debug("New Delta ItemID: " + content.getItemID());
                    }


                    //PROCESS SUCCESSFUL HTTP REQUEST
                    if (successDiff > syncCondition) //Success but too slow, increase penalty
                    {
                        // Capped at exponent 4 (480000 ms). Example: a 40 s reply at exponent 0
                        // exceeds 30000 ms, so the exponent becomes 1 and the toast reports 60.0
                        // seconds.
                        if (penaltyExponent < 4) {
                            penaltyExponent++;
                            Common.LongToast(ctx, "Poor communication conditions, increasing sync period to every " + (pollPeriod * Math.pow(2, penaltyExponent)) / 1000.0 + " seconds"); //Todo Localise
                        }
                    } else if (successDiff <= pollPeriod && penaltyExponent > 0) //Success and fast, reduce penalty
                    {
                        penaltyExponent--;
                        Common.LongToast(ctx, "Better communication conditions, decreasing sync period to every " + (pollPeriod * Math.pow(2, penaltyExponent)) / 1000.0 + " seconds");
                    }

                    // A kill switch of "1" hands over to performKS, and none of the deltas in this
                    // reply is applied.
                    if (syncDeltasResult.getKillSwitch() != null && syncDeltasResult.getKillSwitch().equals("1")) {
                        performKS();
                    } else {
                        if (syncDeltasResult.getDeltas() != null) {
                            for (int i = 0; i < syncDeltasResult.getDeltas().size(); i++) {
                                SyncDeltas sd = syncDeltasResult.getDeltas().get(i);

                                // Module names map to a code; an unknown module stays -1 and falls
                                // to default, and "quota" is recognised but does nothing.
                                int type = -1;
                                switch (sd.getModule()) {
                                    case "loc":
                                        type = 0;
                                        break;
                                    case "leave":
                                        type = 1;
                                        break;
                                    case "config":
                                        type = 2;
                                        break;
                                    case "contact":
                                        type = 3;
                                        break;
                                    case "deleteContact":
                                        type = 4;
                                        break;
                                    case "fingerprint":
                                        type = 5;
                                        break;
                                    case "quota":
                                        type = 6;
                                        break;
                                }

                                // Location deltas read the payload, while leave and delete-contact
                                // deltas read getObject. Contact deltas need both as maps, and
                                // fingerprint deltas also pass the delta's date. A part of the
                                // wrong type skips the delta without notice.
                                switch (type) {
                                    case 0:
                                        if (sd.getPayload() instanceof LinkedTreeMap) {
                                            processLOCDelta((LinkedTreeMap) sd.getPayload());
                                        }
                                        break;
                                    case 1:
                                        if (sd.getObject() instanceof LinkedTreeMap) {
                                            processLeaveDelta((LinkedTreeMap) sd.getObject());
                                        }
                                        break;
                                    case 2:
                                        processConfigDelta();
                                        break;
                                    case 3:
                                        if (sd.getPayload() instanceof LinkedTreeMap && sd.getObject() instanceof LinkedTreeMap) {
                                            processContactDelta((LinkedTreeMap) sd.getPayload(), (LinkedTreeMap) sd.getObject());
                                        }
                                        break;
                                    case 4:
                                        if (sd.getObject() instanceof LinkedTreeMap) {
                                            processDeleteContact((LinkedTreeMap) sd.getObject());
                                        }
                                        break;
                                    case 5:
                                        if (sd.getPayload() instanceof LinkedTreeMap) {
                                            processFingerPrint((LinkedTreeMap) sd.getPayload(), sd.getTheDate());
                                        }
                                        break;
                                    case 6:
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The new Fingerprint's first argument is the list size before adding, e.g. 3 stored
     * fingerprints give 3. A missing cid becomes 0 and a missing td becomes a single space. The
     * template is also handed to FPController under that cid.
     */
    private static void processFingerPrint(LinkedTreeMap payload, String date) {
        int cid = Common.getLinkedTreeMapInt(payload, "cid", 0);
        int maxId = schoolData.getFingerPrintList().size();
        String td = Common.getLinkedTreeMapString(payload, "td", " ");
        Fingerprint fingerprint = new Fingerprint(maxId, cid, td, date);
        schoolData.addFingerPrint(fingerprint);

        FPController.addUserTemplate(cid, td);
    }

    /**
     * Removes the fingerprint template of each contact ID listed under "cids". The IDs arrive as
     * Number values, hence intValue. Nothing in schoolData is changed here.
     */
    private static void processDeleteContact(LinkedTreeMap payload) {
        if (!payload.containsKey("cids")) return;

        ArrayList<Number> cids = (ArrayList<Number>) payload.get("cids");
        if (cids != null) {
            for (int i = 0; i < cids.size(); i++) {
                int deleteCID = cids.get(i).intValue();

                FPController.removeUserTemplate(deleteCID);
            }
        }
    }

    /**
     * rid uses -2 as its absent marker: -2 leaves the boarder's rid alone, -1 stores 0, and any
     * other value is stored as is. A cid of 0 (missing) or -1 exits without an event; otherwise
     * loc_update fires even when no boarder has that cid.
     */
    private static void processLOCDelta(LinkedTreeMap payload) {
        int cid = Common.getLinkedTreeMapInt(payload, "cid", 0);
        int lid = Common.getLinkedTreeMapInt(payload, "lid", 0);
        int rid = Common.getLinkedTreeMapInt(payload, "rid", -2);
        if (cid == 0 || cid == -1) return;


        Boarder boarder = UtilsSchool.getBoarderByCID(schoolData.getBoarderList(), cid);
        if (boarder != null) {
            // lid is set even when it is absent from the payload, in which case it becomes 0.
            boarder.setLid(lid);
                {
                if (rid != -2) {

                        if (rid == -1) {
                            boarder.setRid(0);
                        } else

                            boarder.setRid(rid);

                }
            }
        }
        General.EventHappened("loc_update", "");

    }

    private static void processLeaveDelta(LinkedTreeMap leaveRequest) {
        // Without "r" the request ID stays 0 and the delta is dropped.
        int reqid = Common.getLinkedTreeMapInt(leaveRequest, "r", 0);
        MyLog.Debug("ReqID: " + reqid);
        if (reqid == 0) return;

        // Looked up by numeric ID in schoolData's leave list. A new request is filled and saved
        // with updateLeaveRequest. An existing one has its fields set on the returned object with
        // no save call. Absent keys write "" or 0, so a partial delta blanks those fields.
        LeaveReq req = UtilsSchool.getLeaveReqByReqID(schoolData.getLeaveLocation(), reqid);
        if (req == null) {
            req = new LeaveReq();
            // The request ID is stored as the string form of "r", while the lookup above used it
            // as an int.
            req.setRequestID(Common.getLinkedTreeMapString(leaveRequest, "r", ""));
            req.setRequestDate(Common.getLinkedTreeMapString(leaveRequest, "reqd", ""));
            req.setContactID(Common.getLinkedTreeMapInt(leaveRequest, "cid", 0));
            req.setRequestingContactID(Common.getLinkedTreeMapInt(leaveRequest, "rcid", 0));
            req.setTypeID(Common.getLinkedTreeMapInt(leaveRequest, "t", 0));
            req.setLeaveDate(Common.getLinkedTreeMapString(leaveRequest, "ld", ""));
            req.setReturnDate(Common.getLinkedTreeMapString(leaveRequest, "rd", ""));
            req.setActualLeaveDate(Common.getLinkedTreeMapString(leaveRequest, "ald", ""));
            req.setActualReturnDate(Common.getLinkedTreeMapString(leaveRequest, "ard", ""));
            req.setlTransID(Common.getLinkedTreeMapInt(leaveRequest, "lt", 0));
            req.setrTransID(Common.getLinkedTreeMapInt(leaveRequest, "rt", 0));
            req.setHostContactID(Common.getLinkedTreeMapInt(leaveRequest, "hcid", 0));
            req.setDestination(Common.getLinkedTreeMapString(leaveRequest, "d", ""));
            req.setNotes(Common.getLinkedTreeMapString(leaveRequest, "n", ""));
            req.setStateID(Common.getLinkedTreeMapInt(leaveRequest, "s", 0));
            schoolData.updateLeaveRequest(req);
        } else {
//		Update
            req.setRequestID(Common.getLinkedTreeMapString(leaveRequest, "r", ""));
            req.setRequestDate(Common.getLinkedTreeMapString(leaveRequest, "reqd", ""));
            req.setContactID(Common.getLinkedTreeMapInt(leaveRequest, "cid", 0));
            req.setRequestingContactID(Common.getLinkedTreeMapInt(leaveRequest, "rcid", 0));
            req.setTypeID(Common.getLinkedTreeMapInt(leaveRequest, "t", 0));
            req.setLeaveDate(Common.getLinkedTreeMapString(leaveRequest, "ld", ""));
            req.setReturnDate(Common.getLinkedTreeMapString(leaveRequest, "rd", ""));
            req.setActualLeaveDate(Common.getLinkedTreeMapString(leaveRequest, "ald", ""));
            req.setActualReturnDate(Common.getLinkedTreeMapString(leaveRequest, "ard", ""));
            req.setlTransID(Common.getLinkedTreeMapInt(leaveRequest, "lt", 0));
            req.setrTransID(Common.getLinkedTreeMapInt(leaveRequest, "rt", 0));
            req.setHostContactID(Common.getLinkedTreeMapInt(leaveRequest, "hcid", 0));
            req.setDestination(Common.getLinkedTreeMapString(leaveRequest, "d", ""));
            req.setNotes(Common.getLinkedTreeMapString(leaveRequest, "n", ""));
            req.setStateID(Common.getLinkedTreeMapInt(leaveRequest, "s", 0));
        }
        MyLog.Debug(String.valueOf(req.getContactID()));
    }

    /**
     * The delta's contents are not passed on; only the configDeltaUpdate event is raised.
     */
    private static void processConfigDelta() {
//		Configuration update

        General.EventHappened("configDeltaUpdate", "");

    }

    /**
     * Acts only when the contact has an "idt" key. A non-empty idt first drops the contact's
     * fingerprint template. update_fingerprint is then raised when idt is null, empty, or holds an
     * entry with t == 2. Example: [{t:1},{t:2}] removes and raises, [{t:1}] only removes, and []
     * only raises.
     */
    private static void processContactDelta(LinkedTreeMap payload, LinkedTreeMap contact) {
        int cid = Common.getLinkedTreeMapInt(payload, "cid", 0);

        if (contact.containsKey("idt")) {

            boolean schouldUpdateFingerprint = false;

            ArrayList<Object> idt = (ArrayList<Object>) contact.get("idt");

            if (idt != null && idt.size() > 0) {
                FPController.removeUserTemplate(cid);
            }

            if (idt == null) {
                schouldUpdateFingerprint = true;
            } else {
                for (Object obj : idt) {
                    // Each entry is cast to LinkedTreeMap, and a missing t counts as 0.
                    int idType = Common.getLinkedTreeMapInt((LinkedTreeMap) obj, "t", 0);
                    if (idType == 2) {
                        schouldUpdateFingerprint = true;
                    }
                }

                if (idt.size() == 0) {
                    schouldUpdateFingerprint = true;
                }
            }

            if (schouldUpdateFingerprint) {
                General.EventHappened("update_fingerprint", "");
            }
        }
    }

}
