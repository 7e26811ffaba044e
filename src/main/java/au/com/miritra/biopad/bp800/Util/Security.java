/*
 * Identifies a staff member or boarder at the kiosk from a typed PIN, a card or dongle swipe, or a
 * fingerprint, and reports the match through a callback supplied by the caller. RequestPIN stores
 * the request in static fields and registers listeners on General. Those listeners wrap each input
 * in an IdentityPayload and hand it to HandleIdentityPayload. HandleIdentityPayload branches on
 * the kind of input and then on PINType, looks up candidates through UtilsSchool, and either shows
 * a Common.customDialog message or calls PINCallback with the matched Staff or Boarder. Every
 * field is static, so each RequestPIN call overwrites the fields of the previous request. A
 * boarder only counts when its cid equals the cid of expectedContact, so expectedContact must be
 * set before boarder input arrives.
 */
package au.com.miritra.biopad.bp800.Util;

import android.content.Context;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.FP.OrigFBController;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.DeletedIdentifier;
import au.com.miritra.biopad.bp800.objects.Reach;
import au.com.miritra.biopad.bp800.objects.Staff;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;

import cn.com.pelnofen.fp.FingerprintImage;

import java.util.ArrayList;
import java.util.Objects;

public class Security
{
    /**
     * "STAFF" selects staff lookups. In the typed-PIN path any other value is handled as a boarder
     * request. The fingerprint and card paths act only on "STAFF" or "BOARDER" and ignore any
     * other value.
     */
    public static String PINType;
    public static String PINReason;
    /**
     * Set just before the callback fires on a staff match, so the callback can read it. Only a
     * "STAFF" request clears it.
     */
    public static Staff identifiedStaff;
    /**
     * Holds the boarder whose cid matched expectedContact. It is cleared at each request and at
     * each attempt, so a stale match is never reported.
     */
    public static Boarder identifiedContact;
    /**
     * Nothing in this class assigns it. While it is null, every boarder attempt except the
     * override PIN ends in the mismatch dialog.
     */
    public static Boarder expectedContact;

    /**
     * Receives "PINEntered" with the matched object. Every call site checks for null, so a request
     * without a callback only updates the identified fields.
     */
    public static GeneralEvent PINCallback = null;

    /**
     * Static, so the PINEntered listener is added at most once for the life of the process,
     * however many requests are made.
     */
    private static boolean isListening = false;
    /**
     * These hold references to the arguments of the latest request, not copies. A later change the
     * caller makes to the lists is therefore seen by the next lookup.
     */
    private static Context pinContext;
    private static Reach pinReach;
    private static ArrayList<Staff> pinStaffList;
    private static ArrayList<Boarder> pinBoarderList;

    /**
     * Returns at once. The result arrives later through callback, and only when some input
     * produces a match. A failed attempt shows a dialog and leaves the request open, so the user
     * can retry. type must not be null, because type.equals is called on it.
     */
    public static void RequestPIN(final Context context, String type, String reason, final Reach reach, final ArrayList<Staff> staffList, final ArrayList<Boarder> boarderList, GeneralEvent callback)
    {
        PINType = type;
        PINReason = reason;
        PINCallback = callback;
        // Clearing this keeps a boarder matched by an earlier request from being read as this
        // request's result.
        identifiedContact = null;
        // A boarder request keeps the staff member that an earlier request in the same action identified.
        if(type.equals("STAFF"))
            identifiedStaff = null;
        // The listeners below are added once, so each request hands them its own context, reach and lists.
        pinContext = context;
        pinReach = reach;
        pinStaffList = staffList;
        pinBoarderList = boarderList;

        // This listener expects the event payload to be an IdentityPayload already, for example
        // one with type "PinFragment" that carries the typed digits as a String. Any other payload
        // object fails the cast.
        if(!isListening) {
            General.AddListener("PINEntered", new GeneralEvent() {
                @Override
                public void Callback(String eventName, Object payload) {
                    IdentityPayload idp = (IdentityPayload) payload;
                    HandleIdentityPayload(pinContext, pinReach, pinStaffList, pinBoarderList, idp);
                }
            });
            isListening = true;
        }
        // Unlike the PINEntered listener, this one is registered under a named key on every call.
        General.AddListener("security_card_listener","cardScanned", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                // A swipe is ignored unless the pin screen is showing, so a swipe on another
                // screen cannot complete a pending request.
                if(KioskActivity.CurrentScreen.equals("pin")){
                    IdentityPayload idp = new IdentityPayload();
                    // This string must match the "Card" case exactly. The raw payload is cast to
                    // String there as the card code.
                    idp.type = "Card";
                    idp.data = payload;
                    HandleIdentityPayload(pinContext, pinReach, pinStaffList, pinBoarderList, idp);
                }
            }
        });

        General.AddListener("pin_fingerprint_listener", "fingerScanned", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                // What the fingerprint payload holds depends on Common.fpScanner: a
                // FingerprintImage for 1, a value converted with String.valueOf for 2, and an
                // Integer for 4.
                if (KioskActivity.CurrentScreen.equals("pin")) {
                    IdentityPayload idp = new IdentityPayload();
                    idp.type = "FingerPrint";
                    idp.data = payload;
                    HandleIdentityPayload(pinContext, pinReach, pinStaffList, pinBoarderList, idp);
                }
            }
        });
    }

    /**
     * Resolves one input to one person. If a payload type matches none of "PinFragment",
     * "FingerPrint" or "Card", nothing happens, not even a dialog. A null type would throw,
     * because switch on a String calls a method on it.
     */
    private static void HandleIdentityPayload(Context context, Reach reach, ArrayList<Staff> staffList, ArrayList<Boarder> boarderList, IdentityPayload payload)
    {
        ArrayList<Staff> selectedStaffList = null;
        ArrayList<Boarder> selectedBoarderList = null;
        // Each attempt starts unmatched, so an earlier attempt's boarder is not accepted again.
        identifiedContact = null;
        switch (payload.type){
            case "PinFragment":
                String pinNumber = (String) payload.data;
                // Any PINType other than "STAFF" falls to the boarder branch in this typed-PIN
                // path.
                if(PINType.equals("STAFF")){
                    selectedStaffList = UtilsSchool.getStaffThatMatchPIN(staffList, pinNumber);

                    if(selectedStaffList.size() == 0){
                        Common.customDialog(context, null, "I'm sorry, but there aren't any STAFF that match this Pin");
                    } else if(selectedStaffList.size() > 0){
                        // When several staff share the PIN, the first one in the returned list is
                        // taken.
                        identifiedStaff = selectedStaffList.get(0);
                        if(PINCallback !=null)
                            PINCallback.Callback("PINEntered", identifiedStaff);
                    } else {
                        Common.customDialog(context, null, "I'm sorry but there are multiple staff that are identified by that Pin");
                    }
                } else {
                    // The staff override PIN accepts the expected boarder without matching their own PIN
                    if(reach.getStaffBoarderOverridePIN().equals(pinNumber)){
                        Common.customDialog(context, null,"Boarder Override Pin Used");
                        // identifiedContact stays null after an override, so code reading it sees
                        // no boarder. The callback itself receives expectedContact, which is null
                        // if nothing set it.
                        if(PINCallback !=null)
                            PINCallback.Callback("PINEntered", expectedContact);
                    } else {
                        selectedBoarderList = UtilsSchool.getBoarderThatMatchPIN(boarderList, pinNumber);
                        if(selectedBoarderList.size() == 0){
                            Common.customDialog(context, null, "I'm sorry, but there aren't any BOARDERS that match this Pin");
                        } else {
                            if (expectedContact != null) {
                                ArrayList<DeletedIdentifier> deletedIdentifierList = UtilsSchool.getDeletedIdentifier();
                                // The loop has no break, so if several matches share the expected
                                // cid, the last one is kept. Example: with expected cid 42 and
                                // matches with cids 7 and 42, the cid-42 boarder becomes
                                // identifiedContact.
                                for (Boarder c : selectedBoarderList) {
                                    if (c.getCid().equals(expectedContact.getCid())) {
                                        identifiedContact = c;
                                    }
                                }
                                if (identifiedContact == null) {
                                    Common.customDialog(context, null, "I'm sorry but the Pin you've entered does not match the BOARDER this action involves");
                                } else {
                                    boolean isRemoved = false;
                                    if (deletedIdentifierList.size() > 0) {
                                        for (DeletedIdentifier identifier : deletedIdentifierList) {
                                            // A PIN counts as removed only when one deleted entry
                                            // holds both this boarder's cid and this exact PIN. A
                                            // deleted entry for another of the boarder's
                                            // identifiers does not block it. Only typed PINs go
                                            // through this check.
                                            if (identifier.getCid().equals(identifiedContact.getCid()) && identifier.getIdentifier().equals(pinNumber)) {
                                                isRemoved = true;
                                            }
                                        }
                                    }
                                    if (isRemoved) {
                                        Common.customDialog(context, null, "THIS PIN IS REMOVED");
                                    } else if (PINCallback != null) {
                                        PINCallback.Callback("PINEntered", identifiedContact);
                                    }
                                }
                            } else {
                                Common.customDialog(context, null, "I'm sorry but the Pin you've entered does not match the BOARDER this action involves");
                            }
                        }
                    }
                }
                break;
            case "FingerPrint":
                // Any fpScanner value other than 1, 2 or 4 leaves the scan unanswered, with no
                // dialog.
                if(Common.fpScanner == 1){
                    FingerprintImage fi = (FingerprintImage) payload.data;
                    // A negative result means the matcher found no enrolled print.
                    int bioneID = OrigFBController.IdentifyFingerprint(fi);
                    if(bioneID>=0){
                        // The matcher's numeric id goes to the same lookups used for typed PINs,
                        // as a decimal string. For example, id 17 is looked up as "17".
                        String bID = String.valueOf(bioneID);
                        if (PINType.equals("STAFF")) {
                            selectedStaffList = UtilsSchool.getStaffThatMatchPIN(staffList, bID);
                            if (selectedStaffList.size() == 0) {
                                Common.customDialog(context, null, "I'm sorry, but there aren't any STAFF that match this Fingerprint");
                            } else if (selectedStaffList.size() > 0) {
                                identifiedStaff = selectedStaffList.get(0);
                                if (PINCallback != null)
                                    PINCallback.Callback("PINEntered", identifiedStaff);
                            } else {
                                Common.customDialog(context, null, "I'm sorry but there are multiple staff that are identified by that Fingerprint");
                            }
                        } else if (PINType.equals("BOARDER")) {
                            selectedBoarderList = UtilsSchool.getBoarderThatMatchPIN(boarderList, bID);
                            if (selectedBoarderList.size() == 0) {
                                Common.customDialog(context, null, "I'm sorry, but there aren't any BOARDERS that match this Fingerprint");
                            } else {
                                if (expectedContact != null) {
                                    for (Boarder c : selectedBoarderList) {
                                        // Objects.equals lets a null cid on either side compare
                                        // without an exception.
                                        if (Objects.equals(c.getCid(), expectedContact.getCid())) {
                                            identifiedContact = c;
                                        }
                                    }
                                    if (identifiedContact == null) {
                                        Common.customDialog(context, null, "I'm sorry but the Fingerprint you've scanned does not match the BOARDER this action involves");
                                    } else {
                                        if (PINCallback != null)
                                            PINCallback.Callback("PINEntered", identifiedContact);
                                    }
                                } else {
                                    Common.customDialog(context, null, "I'm sorry but the Fingerprint you've scanned does not match the BOARDER this action involves");
                                }
                            }
                        }
                    }else {
                        Common.customDialog(context, null, "I'm sorry but that fingerprint doesn't match anyone I have on file. Could be a BAD READ! Try again!");
                    }
                } else if(Common.fpScanner == 2) {
                    if (PINType.equals("STAFF")) {
                        // String.valueOf turns a null payload into the text "null" rather than
                        // throwing. Here a single staff member is returned by ident code id, so
                        // there is no multiple-match case.
                        Staff staff = UtilsSchool.getStaffByIdentCodeID(staffList,String.valueOf(payload.data));
                        if (staff == null) {
                            Common.customDialog(context, null, "I'm sorry, but there aren't any STAFF that match this Fingerprint");
                        } else {
                            identifiedStaff = staff;
                            if (PINCallback != null)
                                PINCallback.Callback("PINEntered", identifiedStaff);
                        }
                    } else if (PINType.equals("BOARDER")) {
                        Boarder boarder = UtilsSchool.getBoarderByIdentCodeID(boarderList,String.valueOf(payload.data));
                        if (boarder == null) {
                            Common.customDialog(context, null, "I'm sorry, but there aren't any BOARDERS that match this Fingerprint");
                        } else {
                            if (expectedContact != null) {
                                // Only one boarder comes back, so it either has the expected cid
                                // or produces the mismatch dialog.
                                if (boarder.getCid().equals(expectedContact.getCid())) {
                                    identifiedContact = boarder;
                                }
                                if (identifiedContact == null) {
                                    Common.customDialog(context, null, "I'm sorry but the Fingerprint you've scanned does not match the BOARDER this action involves");
                                } else {
                                    if (PINCallback != null)
                                        PINCallback.Callback("PINEntered", identifiedContact);
                                }
                            } else {
                                Common.customDialog(context, null, "I'm sorry but the Fingerprint you've scanned does not match the BOARDER this action involves");
                            }
                        }
                    }
                } else if(Common.fpScanner == 4){
                    // The cast unboxes, so the payload must be an Integer. Any other type throws
                    // ClassCastException, and null throws NullPointerException.
                    int contactID = (int) payload.data;
                    if (PINType.equals("STAFF")) {
                        // The scanner's value is used directly as the contact id, with no matcher
                        // or PIN lookup in between.
                        Staff staff = UtilsSchool.getStaffByCID(staffList, contactID);
                        if (staff == null) {
                            Common.customDialog(context, null, "I'm sorry, but there aren't any STAFF that match this Fingerprint");
                        } else {
                            identifiedStaff = staff;
                            if (PINCallback != null)
                                PINCallback.Callback("PINEntered", identifiedStaff);
                        }
                    } else if (PINType.equals("BOARDER")) {
                        Boarder boarder = UtilsSchool.getBoarderByCID(boarderList,contactID);
                        if (boarder == null) {
                            Common.customDialog(context, null, "I'm sorry, but there aren't any BOARDERS that match this Fingerprint");
                        } else {
                            if (expectedContact != null) {
                                if (Objects.equals(boarder.getCid(), expectedContact.getCid())) {
                                    identifiedContact = boarder;
                                }
                                if (identifiedContact == null) {
                                    Common.customDialog(context, null, "I'm sorry but the Fingerprint you've scanned does not match the BOARDER this action involves");
                                } else {
                                    if (PINCallback != null)
                                        PINCallback.Callback("PINEntered", identifiedContact);
                                }
                            } else {
                                Common.customDialog(context, null, "I'm sorry but the Fingerprint you've scanned does not match the BOARDER this action involves");
                            }
                        }
                    }
                }
                break;
            case "Card":
                String cardCode = (String) payload.data;
                if(PINType.equals("STAFF")){
                    ArrayList<Staff> staffs = UtilsSchool.getStaffByIdentLookup(staffList,cardCode);
                    if(staffs.size()==0){
                        Common.customDialog(context, null, "I'm sorry, but there aren't any STAFF that match this Card/Dongle");
                    } else {
                        if(staffs.size()>0){
                            // As with typed PINs, the first of several staff sharing a card code
                            // is taken.
                            identifiedStaff = staffs.get(0);
                            if(PINCallback !=null)
                                PINCallback.Callback("PINEntered", identifiedStaff);
                        }else{
                            Common.customDialog(context, null, "I'm sorry but there are multiple staff that are identified by that Card/Dongle");
                        }
                    }
                }else if(PINType.equals("BOARDER")){
                    ArrayList<Boarder> boarders = UtilsSchool.getContactsByIdentLookup(boarderList,cardCode);
                    if(boarders.size()==0){
                        Common.customDialog(context, null, "I'm sorry, but there aren't any BOARDERS that match this Card/Dongle");
                    } else {
                        if(expectedContact!=null){
                            // There is no break here either, so the last boarder with the expected
                            // cid is kept. Cards skip the removed-identifier check that typed PINs
                            // get.
                            for(Boarder c : boarders){
                                if(c.getCid().equals(expectedContact.getCid())){
                                    identifiedContact = c;
                                }
                            }
                            if(identifiedContact == null) {
                                Common.customDialog(context, null, "I'm sorry but the Card/Dongle you've swipped does not match the BOARDER this action involves");
                            } else {
                                if(PINCallback !=null)
                                    PINCallback.Callback("PINEntered", identifiedContact);
                            }
                        } else {
                            // When expectedContact is null, even a card that matches boarders is
                            // rejected with the mismatch message.
                            Common.customDialog(context, null,"I'm sorry but the Card/Dongle you've swipped does not match the BOARDER this action involves");
                        }
                    }
                }
                break;
        }
    }


}
