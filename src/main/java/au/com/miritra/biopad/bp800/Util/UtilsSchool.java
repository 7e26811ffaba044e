/*
 * Static helpers for the boarding app's in-memory lists of boarders, staff, locations, lookups and
 * leave records. They search by ID, PIN or ident code, build display names and labels from the
 * reach settings, and check gating and the next leave against the current time. Searches that
 * return one item give the first match or null. Searches that return lists give a new list, which
 * may be empty. The enrolment helpers use the contact-ID searches and add idents to objects held
 * in the caller's lists, and the deleted-identifier pair reads and appends to one list kept in
 * Hawk storage.
 */
package au.com.miritra.biopad.bp800.Util;

import android.graphics.Color;

import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.DeletedIdentifier;
import au.com.miritra.biopad.bp800.objects.Ident;
import au.com.miritra.biopad.bp800.objects.LeaveReq;
import au.com.miritra.biopad.bp800.objects.LeaveType;
import au.com.miritra.biopad.bp800.objects.Loc;
import au.com.miritra.biopad.bp800.objects.Lookups;
import au.com.miritra.biopad.bp800.objects.Reach;
import au.com.miritra.biopad.bp800.objects.Staff;

import com.orhanobut.hawk.Hawk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilsSchool {


    /**
     * Layout codes "1" to "6" come from the reach settings. Any other code, or a null boarder,
     * returns an empty string. Codes 2 and 5 fall back to "Last, First", and code 6 to "First Last",
     * when the preferred name is null or empty.
     */
    public static String getBoarderName(Boarder boarder, Reach reach) {
        if (boarder == null)
            return "";
        String name = "";
        switch (reach.getKvNameLayout()) {
            case "1":
                name = boarder.getL() + ", " + boarder.getF();
                break;
            case "2":
                if (boarder.getPreferedName() != null) {
                    if (boarder.getPreferedName().isEmpty()) {
                        name = boarder.getL() + ", " + boarder.getF();
                    } else
                        name = boarder.getPreferedName();
                } else {
                    name = boarder.getL() + ", " + boarder.getF();
                }
                break;
            case "3":
                name = boarder.getF() + " " + boarder.getL();
                break;
            case "4":
                // Code "4" keeps only the first character of getF, so L "Smith" and F "Anna" give
                // "Smith, A".
                name = boarder.getL() + ", " + boarder.getF().substring(0, 1);
                break;
            case "5":
                if (boarder.getPreferedName() != null) {
                    if (boarder.getPreferedName().isEmpty()) {
                        name = boarder.getL() + ", " + boarder.getF();
                    } else
                        name = boarder.getL() + ", " + boarder.getPreferedName();
                } else {
                    name = boarder.getL() + ", " + boarder.getF();
                }
                break;
            case "6":
                // With preferred name "Jo" and L "Lee" this gives "Jo Lee"; with an empty
                // preferred name and F "Anna" it gives "Anna Lee".
                if (boarder.getPreferedName() != null && !boarder.getPreferedName().isEmpty())
                    name = boarder.getPreferedName() + " " + boarder.getL();
                else
                    name = boarder.getF() + " " + boarder.getL();
                break;
        }
        return name;
    }

    /**
     * Linear scan returning the first location whose ID equals locID, or null when none matches or
     * the list is empty. The lookup, staff and boarder ID searches below follow the same
     * first-match-or-null pattern.
     */
    public static Loc getLocationByLocID(ArrayList<Loc> locationList, int locID) {
        for (Loc loc : locationList) {
            if (loc.getLocID() == locID) {
                return loc;
            }
        }
        return null;
    }

    public static Lookups getLookupByItemID(ArrayList<Lookups> lookupsList, int itemID) {
        for (Lookups lup : lookupsList) {
            if (lup.getItemID() == itemID) {
                return lup;
            }
        }
        return null;
    }

    /**
     * Request IDs are held as strings, so reqID is turned into its decimal text before comparing:
     * 42 matches a request whose ID is "42" but not one whose ID is "042".
     */
    public static LeaveReq getLeaveReqByReqID(ArrayList<LeaveReq> LeaveReqList, Integer reqID) {
        for (LeaveReq l : LeaveReqList) {
            if (l.getRequestID().equals(String.valueOf(reqID))) {
                return l;
            }
        }
        return null;
    }

    /**
     * Puts back the location, request ID and leave return date that a move changed in memory
     * before its requests, when the server did not take the move.
     */
    public static void undoBoarderLocation(Boarder boarder, Integer lid, Integer rid, LeaveReq leave, String actualReturnDate) {
        boarder.setLid(lid);
        boarder.setRid(rid);
        if (leave != null) {
            leave.setActualReturnDate(actualReturnDate);
        }
    }

    /**
     * Compares PINs without regard to case by lowering both sides. It gathers every match rather
     * than the first, so callers can tell a unique PIN from a shared one by the list size.
     */
    public static ArrayList<Staff> getStaffThatMatchPIN(ArrayList<Staff> staffList, String idCode){
        ArrayList<Staff> staffsThatMatch = new ArrayList<>();
        for (Staff staff : staffList) {
            if(staff.getPin().toLowerCase().equals(idCode.toLowerCase()))
                staffsThatMatch.add(staff);
        }
        return staffsThatMatch;
    }

    /**
     * Walks each staff member's idents and returns the first staff member with an ident code
     * exactly equal to id, case included. getStaffByIdentLookup is the case-insensitive
     * counterpart that returns all matches.
     */
    public static Staff getStaffByIdentCodeID(ArrayList<Staff> staffList, String id) {
        for (Staff s : staffList) {
            for (Ident idt : s.getIdent()) {
                if (idt.getI().equals(id)) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive ident match on boarders that returns the first hit or null;
     * getContactsByIdentLookup is the case-insensitive counterpart that returns all matches.
     */
    public static Boarder getBoarderByIdentCodeID(ArrayList<Boarder> boarderList, String id) {
        for (Boarder b : boarderList) {
            for (Ident idt : b.getIdent()) {
                if (idt.getI().equals(id)) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Boarder form of getStaffThatMatchPIN: PINs are compared after lowering both sides, and all
     * matches are returned.
     */
    public static ArrayList<Boarder> getBoarderThatMatchPIN(ArrayList<Boarder> boarderList, String idCode){
        ArrayList<Boarder> boarderThatMatch = new ArrayList<>();
        for (Boarder c : boarderList) {
            if(c.getPin().toLowerCase().equals(idCode.toLowerCase()))
                boarderThatMatch.add(c);
        }
        return boarderThatMatch;
    }

    /**
     * Matches on contact ID. addEnrolmentToStaffContactLocally relies on this search to find the
     * staff member it changes.
     */
    public static Staff getStaffByCID(ArrayList<Staff> staffList,int contactID) {
        for (Staff staff : staffList) {
            if (staff.getCid() == contactID) {
                return staff;
            }
        }
        return null;
    }

    public static Boarder getBoarderByCID(ArrayList<Boarder> boarderList,int contactID) {
        for (Boarder boarder : boarderList) {
            if (boarder.getCid() == contactID) {
                return boarder;
            }
        }
        return null;
    }

    /**
     * Matches ident codes without regard to case and returns an empty list for a null code. A
     * boarder is added once per matching ident, so a boarder with two idents equal to code appears
     * twice.
     */
    public static ArrayList<Boarder> getContactsByIdentLookup(ArrayList<Boarder> boarderList, String code){
        ArrayList<Boarder> boarders = new ArrayList<>();
        if(code != null){
            for (Boarder c : boarderList) {

                for (Ident i : c.getIdent()) {
                    if(i.getI().toLowerCase().equals(code.toLowerCase())){
                        boarders.add(c);
                    }
                }
            }
        }

        return boarders;
    }

    public static ArrayList<Staff> getStaffByIdentLookup(ArrayList<Staff> staffList, String code){
        ArrayList<Staff> staffs = new ArrayList<>();
        if(code != null){
            for (Staff c : staffList) {

                for (Ident i : c.getIdent()) {
                    if(i.getI().toLowerCase().equals(code.toLowerCase())){
                        staffs.add(c);
                    }
                }
            }
        }
        return staffs;
    }

    /**
     * Only an exact match with "MM/DD/YYYY" gives "Dorm"; every other date format, including the
     * same text in another case, gives "House". getYearLabel below picks "Grade" or "Year" on the
     * same test.
     */
    public static String getHouseLabel(Reach reach){
        String label = "";
        if (reach.getDateFormat().equals("MM/DD/YYYY")) {
            label = "Dorm";
        } else {
            label = "House";
        }
        return label;
    }

    public static String getYearLabel(Reach reach){
        String label = "";
        if (reach.getDateFormat().equals("MM/DD/YYYY")) {
            label = "Grade";
        } else {
            label = "Year";
        }
        return label;
    }

    /**
     * Returns the qualifying request with the earliest leave date, or null if none qualifies. A
     * request qualifies when its return date is after now, its state ID is 2, its contact ID
     * matches and its actual return date equals the all-zero timestamp string. Requests whose
     * return date fails to parse are skipped.
     */
    public static LeaveReq getBoarderNextLeaveRequest(ArrayList<LeaveReq> leaveReqList,int contactID){
        LeaveReq req = null;
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        ArrayList<LeaveReq> unsorted = new ArrayList<>();
        for (LeaveReq r : leaveReqList) {
            try{
                Date rd = sdf.parse(r.getReturnDate());
                if(rd.compareTo(now) > 0 && r.getStateID() == 2 && r.getContactID() == contactID && r.getActualReturnDate().equals("0000-00-00 00:00:00")){
                    unsorted.add(r);
                }
            }catch(ParseException e){
                e.printStackTrace();
            }
        }

        // Keeps the earliest leave date seen so far. The strict comparison keeps the
        // earlier-listed request on ties, and when either leave date fails to parse the current
        // choice is kept.
        if(unsorted.size() > 0){
            for (LeaveReq r : unsorted) {
                if(req == null){
                    req = r;
                }else{
                    try {
                        Date r1Date = sdf.parse(req.getLeaveDate());
                        Date r2Date = sdf.parse(r.getLeaveDate());
                        if (r1Date.compareTo(r2Date) > 0) {
                            req = r;
                        }
                    }catch(ParseException e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return req;
    }

    /**
     * Adds a leading "#" when it is missing, so "FF0000" and "#FF0000" both parse to opaque red. A
     * string that Color.parseColor rejects gives 0, the same value as fully transparent.
     */
    public static int getColorFromString(String hexColour){

        if(!hexColour.startsWith("#")){
            hexColour = "#"+hexColour;
        }
        int cCode = 0;
        try {
            cCode = Color.parseColor(hexColour);
        }catch(IllegalArgumentException e){}

        return cCode;
    }

    /**
     * Returns the first leave type with a matching typeID, or null. The catch also turns a null
     * list, or a null element reached before a match, into a null result.
     */
    public static LeaveType getLeaveTypeByTypeID(ArrayList<LeaveType> leaveTypeList, int typeID) {

        try {
            for (LeaveType lt : leaveTypeList) {
                if (lt.getTypeID() == typeID) {
                    return lt;
                }
            }
        }catch(Exception e){
        }
        return null;
    }

    /**
     * A gated value of "1" or "0" decides the result directly. Any other value is parsed as a JSON
     * object holding startDate and endDate, and the result comes from Common.IsDateBetweenDates
     * for the current time. A value that does not parse as a JSON object leaves the result false.
     */
    public static boolean isBoarderGated(Boarder boarder){

        boolean isGated = false;
        if(boarder != null){

            if (boarder.getGated() != null && boarder.getGated().equals("1")) {
                isGated = true;
            } else if (boarder.getGated() != null && boarder.getGated().equals("0")) {
                isGated = false;
            } else {
                JSONObject gated = null;
                try {
                    gated = new JSONObject(boarder.getGated());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (gated != null) {
                    // Missing keys fall back to the default timestamp string given here, which is
                    // then parsed in the same format as the stored dates.
                    String sd = Common.GetString(gated, "startDate", "1970-01-01 00:00:00");
                    String ed = Common.GetString(gated, "endDate", "1970-01-01 00:00:00");
                    Date nowDate = new Date();
                    Date startDate;
                    try {
                        startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sd);
                    }catch(ParseException e){
                        // nowDate was taken before parsing, so an unparseable start or end date is
                        // replaced by a moment at or just after nowDate.
                        startDate =new Date();
                        e.printStackTrace();
                    }
                    Date endDate;
                    try {
                        endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ed);
                    }catch(ParseException e){
                        endDate = new Date();
                        e.printStackTrace();
                    }

                    isGated = Common.IsDateBetweenDates(startDate, endDate, nowDate);
                }
            }
        }
        return isGated;

    }

    /**
     * Appends an ident of type 2 holding identifier to the boarder with that contact ID, changing
     * only the in-memory object in the list. Nothing happens when no boarder has that ID, and no
     * check is made for an existing equal ident.
     */
    public static void addEnrolmentToContactLocally(ArrayList<Boarder> boarderList,int contactID, String identifier) {

        //add Local Ident
        Boarder c = getBoarderByCID(boarderList,contactID);
        if (c != null) {
            Ident idt = new Ident();
            idt.setI(identifier);
            idt.setT(2);
            c.getIdent().add(idt);
        }
    }

    /**
     * Staff form of addEnrolmentToContactLocally: it appends a type 2 ident to the staff member
     * found by contact ID, and does nothing when there is none.
     */
    public static void addEnrolmentToStaffContactLocally(ArrayList<Staff> stafflist, int contactID, String identifier) {
        //add Local Ident
        Staff staff = getStaffByCID(stafflist, contactID);
        if (staff != null) {
            Ident idt = new Ident();
            idt.setI(identifier);
            idt.setT(2);
            staff.getIdent().add(idt);
        }
    }

    /**
     * Integers become their decimal text and Strings are returned unchanged. Any other type,
     * including null, returns defaultVar.
     */
    public static String convertObjectToString(Object object, String defaultVar){
        if(object instanceof Integer) {
            return String.valueOf(object);
        }else if (object instanceof String) {
            return (String)object;
        }
        return defaultVar;
    }

    /**
     * An Integer is returned as it is, and a String goes through Integer.parseInt, which throws
     * NumberFormatException for text such as "12a" instead of falling back. Other types and null
     * return defaultVar boxed.
     */
    public static Integer convertObjectToInteger(Object object, int defaultVar){
        if(object instanceof Integer) {
            return (Integer)object;
        }else if (object instanceof String) {
            return Integer.parseInt((String) object);
        }
        return defaultVar;
    }

    /**
     * Read-modify-write on the stored list: it loads the list, or an empty one when nothing is
     * stored, appends the entry, then writes the whole list back under the same key.
     */
    public static void saveDeletedIdentifier(DeletedIdentifier deletedIdentifier){
        ArrayList<DeletedIdentifier> deletedIdentifierList = Hawk.get(Preferences.key_deleted_identifier,new ArrayList<DeletedIdentifier>());
        deletedIdentifierList.add(deletedIdentifier);
        Hawk.put(Preferences.key_deleted_identifier,deletedIdentifierList);
    }

    /**
     * Returns a new empty list when nothing is stored under the key.
     */
    public static ArrayList<DeletedIdentifier> getDeletedIdentifier(){
        return Hawk.get(Preferences.key_deleted_identifier,new ArrayList<DeletedIdentifier>());
    }


}
