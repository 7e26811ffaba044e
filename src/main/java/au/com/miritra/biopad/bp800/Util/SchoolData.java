/*
 * Builds an in-memory view of the school from the kiosk response stored under
 * Preferences.key_school_data, copying its lists, filtering and sorting boarders and staff, and
 * turning loosely typed leave settings into typed objects. The constructor fixes the order of the
 * steps: configuration and leave requests first, then staff, then the kiosk's own details, which
 * must exist before boarders are filtered, then fingerprints, which are attached to the already
 * filtered boarders last. Most fields stay null when the matching part of the response is absent,
 * so callers must check getters for null. The boarder list is the exception, as it starts empty.
 */
package au.com.miritra.biopad.bp800.Util;

import au.com.miritra.biopad.bp800.BO.ARCSchedule;
import au.com.miritra.biopad.bp800.objects.Assets;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.ConfigLeave;
import au.com.miritra.biopad.bp800.objects.ContactType;
import au.com.miritra.biopad.bp800.objects.Curfews;
import au.com.miritra.biopad.bp800.objects.Fingerprint;
import au.com.miritra.biopad.bp800.objects.Groups;
import au.com.miritra.biopad.bp800.objects.KioskResponse;
import au.com.miritra.biopad.bp800.objects.LeaveReq;
import au.com.miritra.biopad.bp800.objects.LeaveTransportType;
import au.com.miritra.biopad.bp800.objects.LeaveType;
import au.com.miritra.biopad.bp800.objects.Loc;
import au.com.miritra.biopad.bp800.objects.Lookups;
import au.com.miritra.biopad.bp800.objects.Me;
import au.com.miritra.biopad.bp800.objects.MedCon;
import au.com.miritra.biopad.bp800.objects.Output;
import au.com.miritra.biopad.bp800.objects.QR;
import au.com.miritra.biopad.bp800.objects.Reach;
import au.com.miritra.biopad.bp800.objects.RollCallCategory;
import au.com.miritra.biopad.bp800.objects.Sig;
import au.com.miritra.biopad.bp800.objects.Staff;

import com.google.gson.internal.LinkedTreeMap;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/* Holds the school data loaded from the stored kiosk response. */
public class SchoolData {
    private Output response;
    private Me myInfoDetails;
    private ArrayList<Loc> locationList;
    private ArrayList<Staff> staffList;
    /**
     * Created at declaration rather than in setBoarderList, so getBoarderList returns an empty
     * list, not null, when the response has no boarders.
     */
    private ArrayList<Boarder> boarderList = new ArrayList<>();
    private ArrayList<Fingerprint> fingerprintList;

    /*Configuration*/
    private ArrayList<ContactType> contactTypeLocation;
    private ArrayList<Lookups> contactLookups;
    private ArrayList<Groups> contactGroups;
    private ArrayList<MedCon> medCondition;
    private ArrayList<RollCallCategory> rollCallCategories;
    private QR qr;
    private Reach reachInfo;
    private ArrayList<LeaveType> leaveTypes;
    private ArrayList<LeaveTransportType> leaveTransportTypes;
    private ConfigLeave configLeave;
    private Assets configAssets;
    private Sig signature;
    private Integer maxDeltaID;
    private ArrayList<LeaveReq> leaveLocationList;
    /**
     * These three static fields are shared by every instance and are not reset when a new
     * SchoolData is built.
     */
    public static Boarder sisoSelectedBoarder = null;
    public static boolean SISO_Locations_OnCampus = false;

    public static ARCSchedule ARCSchedule = null;

    public SchoolData() {
        // The response is read once here; later changes in storage are not seen by this instance.
        KioskResponse kioskResponse = Hawk.get(Preferences.key_school_data);

        response = kioskResponse.getOutput();

        setConfigData();
        setLeaveLocation();
        setStaffList();
        // Must run before setBoarderList, which filters boarders against the lookups held by
        // myInfoDetails.
        setMyInfoDetails();
        setBoarderList();
        setFingerPrintList();
        // Runs last so fingerprints attach only to boarders that survived filtering.
        affectFingerPrintToBoarder();
    }

    /**
     * For each kept boarder, gathers the template of every fingerprint whose cid equals the
     * boarder's cid. A boarder with no match gets an empty list. When fingerprintList is null, no
     * boarder is touched and each keeps whatever fingerprint value it already had.
     */
    private void affectFingerPrintToBoarder() {
        if (fingerprintList != null) {
            for (Boarder boarder : boarderList) {

                List<String> fingers = new ArrayList<>();
                for (Fingerprint fingerprint : fingerprintList) {
                    if (fingerprint.getCid().equals(boarder.getCid())) {
                        fingers.add(fingerprint.getTd());
                    }
                }

                boarder.setFingerPrint(fingers);
            }
        }
    }

    private void setConfigData() {
        setLocationsList();
        setContactType();
        setContactLookups();
        setContactGroups();
        setConditionMed();
        setReachInfo();
        setLeaveTypes();
        setLeaveTransportType();
        setConfigLeaveInfo();
        setRollCallCategories();
        setAssets();
        setSignature();
        setFingerPrintList();
        setmaxDeltaID();
        setQr();
    }

    private void setLeaveLocation() {
        // This guard, like the others of this form,
        // runs only when both the response and its leave list are present. Otherwise the list
        // stays null until updateLeaveRequest creates one.
        if (isNotNull(response) && isNotNull(response.getLeave())) {
            leaveLocationList = new ArrayList<>(response.getLeave());
        }
    }

    public void updateLeaveRequest(LeaveReq leaveReq) {
        // Appends to the existing list, or creates one when the response carried no leave list, so
        // the first request is never lost.
        if (leaveLocationList != null) {
            leaveLocationList.add(leaveReq);
            return;
        }

        leaveLocationList = new ArrayList<>();
        leaveLocationList.add(leaveReq);
    }

    public ArrayList<LeaveReq> getLeaveLocation() {
        return leaveLocationList;
    }

    private void setStaffList() {
        if (isNotNull(response) && isNotNull(response.getStaff())) {
            // The copy keeps the sort below from reordering the response's own list; the Staff
            // objects are shared.
            staffList = new ArrayList<>(response.getStaff());

            // Orders by last name, then first name, both ignoring case. For example "Smith, anna"
            // and "smith, Ben" tie on last name, and "anna" sorts before "ben", so Anna comes
            // first.
            Collections.sort(staffList, new Comparator<Staff>() {
                @Override
                public int compare(Staff s1, Staff s2) {
                    int val = s1.getL().toLowerCase().compareTo(s2.getL().toLowerCase());
                    if (val == 0) {
                        return s1.getF().toLowerCase().compareTo(s2.getF().toLowerCase());
                    } else {
                        return val;
                    }
                }
            });
        }
    }

    public ArrayList<Staff> getStaffList() {
        return staffList;
    }

    private void setLocationsList() {
        if (isNotNull(response) && isNotNull(response.getConfig())) {
            locationList = new ArrayList<>(response.getConfig().getLoc());

            // Flags a location as restricted when any of its four restriction lists is non-empty
            // and lacks "-1". For example, a Y list of ["3"] sets the flag, while ["-1"] or an
            // empty list leaves it as it was. The flag is set on the Loc objects themselves, which
            // the response also holds.
            for (Loc loc : locationList) {
                if (loc.getRestrictions() != null) {
                    if (!loc.getRestrictions().getY().isEmpty() && !loc.getRestrictions().getY().contains("-1")) {
                        loc.getRestrictions().setHasRestriction(true);
                    }
                    if (!loc.getRestrictions().getH().isEmpty() && !loc.getRestrictions().getH().contains("-1")) {
                        loc.getRestrictions().setHasRestriction(true);
                    }
                    if (!loc.getRestrictions().getG().isEmpty() && !loc.getRestrictions().getG().contains("-1")) {
                        loc.getRestrictions().setHasRestriction(true);
                    }
                    if (!loc.getRestrictions().getF().isEmpty() && !loc.getRestrictions().getF().contains("-1")) {
                        loc.getRestrictions().setHasRestriction(true);
                    }
                }
            }
        }
    }

    public ArrayList<Loc> getLocationList() {
        return locationList;
    }

    private void setMyInfoDetails() {
        if (isNotNull(response) && isNotNull(response.getMe())) {
            myInfoDetails = response.getMe();
            myInfoDetails.setLups(myInfoDetails.getLups());
        }
    }

    public Me getMyInfoDetails() {
        return myInfoDetails;
    }

    private void setBoarderList() {
        if (isNotNull(response) && isNotNull(response.getBoarders())) {
            ArrayList<Boarder> allBoarder = new ArrayList<>(response.getBoarders());

            for (Boarder boarder : allBoarder) {
                // isBoolean maps false and 0 to 0, so only those boarders are kept; true, any
                // other integer, null or a string are dropped.
                int isDeletable = isBoolean(boarder.getDel());
                if (isDeletable == 0) {
                    boolean matchYear = false;
                    boolean matchHouse = false;

                    // With no lookups on the kiosk's details, every non-deleted boarder passes.
                    if (myInfoDetails == null || myInfoDetails.getLups() == null || myInfoDetails.getLups().size() == 0) {
                        matchYear = true;
                        matchHouse = true;
                    } else {
                        // A boarder is kept only when both its year and its house equal the item
                        // ID of some lookup, not necessarily the same one. With lookup IDs 7 and
                        // 12, a boarder with year 7 and house 12 is kept, and one with year 7 and
                        // house 15 is dropped.
                        for (Lookups l : myInfoDetails.getLups()) {
                            if (l.getItemID().equals(boarder.getY())) {
                                matchYear = true;
                            }
                            if (l.getItemID().equals(boarder.getH())) {
                                matchHouse = true;
                            }
                        }
                    }

                    if (matchYear && matchHouse) {
                        boarderList.add(boarder);
                    }
                }
            }

            // Same last-then-first case-insensitive order as the staff list.
            Collections.sort(boarderList, new Comparator<Boarder>() {
                @Override
                public int compare(Boarder b1, Boarder b2) {
                    int val = b1.getL().toLowerCase().compareTo(b2.getL().toLowerCase());
                    if (val == 0) {
                        return b1.getF().toLowerCase().compareTo(b2.getF().toLowerCase());
                    } else {
                        return val;
                    }
                }
            });
        }
    }

    public ArrayList<Boarder> getBoarderList() {
        return boarderList;
    }

    private void setFingerPrintList() {
        if (isNotNull(response) && isNotNull(response.getFingerprints())) {
            fingerprintList = new ArrayList<>(response.getFingerprints());
        }
    }

    /**
     * A null or empty argument is ignored, so this cannot clear existing fingerprints. It does not
     * re-run the boarder matching, so boarders keep the fingerprint lists they were given at
     * construction.
     */
    public void setFingerPrintList(List<Fingerprint> fingerprints) {
        if (isNotNull(fingerprints) && !fingerprints.isEmpty()) {
            fingerprintList = new ArrayList<>(fingerprints);
        }
    }

    public ArrayList<Fingerprint> getFingerPrintList() {
        return fingerprintList;
    }

    /**
     * Needs fingerprintList to be non-null, meaning the response had fingerprints or a non-empty
     * list was set before.
     */
    public void addFingerPrint(Fingerprint fingerprint) {
        fingerprintList.add(fingerprint);
    }

    private void setContactType() {
        if (isNotNull(response) && isNotNull(response.getConfig())) {
            contactTypeLocation = new ArrayList<>(response.getConfig().getCt());
        }
    }

    public ArrayList<ContactType> getContactTypeLocation() {
        return contactTypeLocation;
    }

    private void setContactLookups() {
        if (isNotNull(response) && isNotNull(response.getConfig())) {
            contactLookups = new ArrayList<>(response.getConfig().getLup());
        }
    }

    public ArrayList<Lookups> getContactLookups() {
        return contactLookups;
    }

    private void setContactGroups() {
        if (isNotNull(response) && isNotNull(response.getConfig())) {
            contactGroups = new ArrayList<>(response.getConfig().getGrp());
        }
    }

    public ArrayList<Groups> getContactGroups() {
        return contactGroups;
    }

    private void setConditionMed() {
        if (isNotNull(response) && isNotNull(response.getConfig())) {
            medCondition = new ArrayList<>(response.getConfig().getMedcondition());
        }
    }

    public ArrayList<MedCon> getConditionMed() {
        return medCondition;
    }

    private void setReachInfo() {
        if (isNotNull(response) && isNotNull(response.getConfig())) {
            reachInfo = response.getConfig().getReach();
        }
    }

    private void setQr() {
        if (isNotNull(response) && isNotNull(response.getConfig())) {
            qr = response.getConfig().getQR();
        }
    }

    public QR getQr() {
        return qr;
    }

    public Reach getReachInfo() {
        return reachInfo;
    }

    private void setLeaveTypes() {
        if (isNotNull(response) && isNotNull(response.getConfig())) {
            if (response.getConfig().getLeaveType() instanceof List) {
                // Gson parses untyped JSON arrays of objects into lists of LinkedTreeMap, so each
                // map is read key by key. A missing key gives 0 for numbers and "" for text. When
                // the value is not a List, leaveTypes stays null.
                List<LinkedTreeMap> castedObject = (List<LinkedTreeMap>) response.getConfig().getLeaveType();
                leaveTypes = new ArrayList<>();

                for (LinkedTreeMap req : castedObject) {
                    LeaveType leaveType = new LeaveType();

                    leaveType.setTypeID(Common.getLinkedTreeMapInt(req, "i", 0));
                    leaveType.setLabel(Common.getLinkedTreeMapString(req, "l", ""));
                    leaveType.setNotesReq(Common.getLinkedTreeMapInt(req, "n", 0));
                    leaveType.setLateMeal(Common.getLinkedTreeMapInt(req, "lm", 0));
                    leaveType.setPropGeneral(Common.getLinkedTreeMapString(req, "pg", ""));
                    leaveType.setPropActors(Common.getLinkedTreeMapString(req, "pa", ""));
                    leaveType.setPropRes(Common.getLinkedTreeMapString(req, "pr", ""));
                    leaveType.setPropCutOffs(Common.getLinkedTreeMapString(req, "pc", ""));
                    leaveType.setPropTransport(Common.getLinkedTreeMapString(req, "pt", ""));
                    leaveType.setYearRes(Common.getLinkedTreeMapString(req, "y", ""));

                    leaveTypes.add(leaveType);
                }
            }
        }
    }

    public ArrayList<LeaveType> getLeaveTypes() {
        return leaveTypes;
    }

    private void setLeaveTransportType() {
        if (isNotNull(response) && isNotNull(response.getConfig())) {
            if (response.getConfig().getLeaveTransportType() instanceof List) {
                // Same approach as setLeaveTypes: each map's keys become a transport ID, label,
                // direction and property string, with 0 or "" when a key is missing.
                List<LinkedTreeMap> castedObject = (List<LinkedTreeMap>) response.getConfig().getLeaveTransportType();
                leaveTransportTypes = new ArrayList<>();

                for (LinkedTreeMap transportTypeMap : castedObject) {
                    LeaveTransportType leaveTransportType = new LeaveTransportType();

                    leaveTransportType.setTransportID(Common.getLinkedTreeMapInt(transportTypeMap, "i", 0));
                    leaveTransportType.setLabel(Common.getLinkedTreeMapString(transportTypeMap, "l", ""));
                    leaveTransportType.setDirection(Common.getLinkedTreeMapInt(transportTypeMap, "d", 0));
                    leaveTransportType.setProp(Common.getLinkedTreeMapString(transportTypeMap, "p", ""));

                    leaveTransportTypes.add(leaveTransportType);
                }
            }
        }
    }

    public ArrayList<LeaveTransportType> getLeaveTransportType() {
        return leaveTransportTypes;
    }

    private void setConfigLeaveInfo() {
        if (isNotNull(response) && isNotNull(response.getConfig())) {
            configLeave = response.getConfig().getLeave();
        }
    }

    public ConfigLeave getConfigLeaveInfo() {
        return configLeave;
    }

    private void setRollCallCategories() {
        if (isNotNull(response) && isNotNull(response.getConfig())) {
            rollCallCategories = new ArrayList<>(response.getConfig().getRollCallCategory());
        }
    }

    public ArrayList<RollCallCategory> getRollCallCategories() {
        return rollCallCategories;
    }

    private void setAssets() {
        if (isNotNull(response) && isNotNull(response.getConfig())) {
            configAssets = response.getConfig().getAssets();
        }
    }

    public Assets getAssets() {
        return configAssets;
    }

    private void setSignature() {
        if (isNotNull(response) && isNotNull(response.getConfig())) {
            signature = response.getConfig().getSig();
        }
    }

    public Sig getSignature() {
        return signature;
    }

    /**
     * Takes the value from the response only when it is present; otherwise any value set before is
     * kept.
     */
    public void setmaxDeltaID() {
        if (isNotNull(response) && isNotNull(response.getMaxDeltaID())) {
            maxDeltaID = response.getMaxDeltaID();
        }
    }

    /**
     * Package-private overload for replacing the value directly, without going through the
     * response.
     */
    void setmaxDeltaID(int maxDeltaid) {
        maxDeltaID = maxDeltaid;
    }

    Integer getmaxDeltaID() {
        return maxDeltaID;
    }

    public List<Curfews> getCurfews() {
        // Unlike the other getters this has no guard, so response and its config must both be
        // non-null.
        return response.getConfig().getCurfews();
    }

    // Returns true when the object is NOT null.
    private boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * Returns null when contactLookups was never loaded, but an empty list when it was loaded and
     * nothing has the given item ID, so callers can tell the two apart. It compares with ==, so
     * the ID must be an exact numeric match.
     */
    private ArrayList<Lookups> GetLookupByID(int itemID) {
        ArrayList<Lookups> lookupList = new ArrayList<>();
        if (isNotNull(contactLookups)) {
            for (Lookups lookups : contactLookups) {
                if (lookups.getItemID() == itemID) {
                    lookupList.add(lookups);
                }
            }
            return lookupList;
        }
        return null;
    }

    /**
     * Returns the first location with the given ID, or null when none matches. locationList must
     * have been loaded, because it is not checked for null here.
     */
    public Loc GetLocationByLocID(int locID) {
        for (Loc loc : locationList) {
            if (loc.getLocID() == locID) {
                return loc;
            }
        }
        return null;
    }

    // Maps a Boolean to 1/0, passes an Integer through, and returns -1 for anything else.
    private Integer isBoolean(Object key) {
        // A null key fails both instanceof tests and yields -1.
        if (key instanceof Boolean) {
            return (Boolean) key ? 1 : 0;
        } else if (key instanceof Integer) {
            return (Integer) key;
        }
        return -1;
    }
}
