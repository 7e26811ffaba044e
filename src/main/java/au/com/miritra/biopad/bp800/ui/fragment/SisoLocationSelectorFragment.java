/*
 * Builds the list of locations a selected boarder may be signed to, shows it in a grid that can be
 * filtered by letter-range buttons or typed keywords, and sends the chosen move to the server.
 * onCreateView builds the candidate list once from the school's locations and sorts it by name. A
 * location is kept if it is visible, matches the on- or off-campus mode, is not the reach-info
 * leave location, and passes the boarder's restrictions and today's curfew. A tap runs
 * HandleLocationSelection, which may first go through one or more PIN prompts, using gotStaffPIN
 * and gotBoarderPIN to remember what was already entered, before _doUpdateBoarderLocation changes
 * the boarder locally and calls the API. The boarder being moved is the static
 * SchoolData.sisoSelectedBoarder, and the fragment talks to the rest of the app through named
 * events on General.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Adapters.LocationAdapter;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.MyLog;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.Security;
import au.com.miritra.biopad.bp800.Util.UtilsPhoto;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.Curfew;
import au.com.miritra.biopad.bp800.objects.Curfews;
import au.com.miritra.biopad.bp800.objects.Groups;
import au.com.miritra.biopad.bp800.objects.LeaveLoc;
import au.com.miritra.biopad.bp800.objects.LeaveReq;
import au.com.miritra.biopad.bp800.objects.Loc;
import au.com.miritra.biopad.bp800.objects.Lookups;
import au.com.miritra.biopad.bp800.service.BaseSubscriber;
import au.com.miritra.biopad.bp800.service.ExceptionHandle;
import au.com.miritra.biopad.bp800.service.RetrofitClient;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;

import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SisoLocationSelectorFragment extends Fragment implements View.OnClickListener {
    /**
     * locationItems holds every location that passed the checks in onCreateView, sorted by name;
     * filteredLocations is the subset handed to the adapter, so the filters clear and refill that
     * same list object rather than replacing it.
     */
    private ArrayList<Loc> locationItems, filteredLocations;
    private LocationAdapter locationAdapter;
    private GridView grid_locations;
    private Context mainCtx;
    private EditText locationKeyword;
    /**
     * Letter-range filter buttons plus btnAll; setSelectedButton marks the one last chosen and
     * clears the others passed with it.
     */
    private Button btnA_B, btnC_D, btnE_F, btnG_H, btnI_J, btnK_L, btnM_N, btnO_P, btnQ_R, btnS_T, btnU_V, btnW_X, btnY_Z,btnAll;
    private SchoolData schoolData;
    /**
     * Unlike the other header views these two are fields, because the loc_update listener redraws
     * them after onCreateView has returned.
     */
    ImageView img_loc_circle;
    TextView txt_boarder_location_label;

    /**
     * Record which PINs have already been given for the selection in progress.
     * HandleLocationSelection calls itself again after each successful PIN, and these flags stop
     * it asking for the same PIN twice; a new tap, PINABORTED and _doUpdateBoarderLocation all
     * reset them.
     */
    private boolean gotBoarderPIN = false, gotStaffPIN = false;

    public SisoLocationSelectorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainCtx = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_siso_location_selector, container, false);
        // The host must be a KioskActivity: requireNonNull throws if the fragment has no activity,
        // and the cast fails for any other host type.
        schoolData = ((KioskActivity) Objects.requireNonNull(getActivity())).getSchoolData();
        ImageView
                img_boarder_photo = layout.findViewById(R.id.img_boarder_photo);
        img_loc_circle = layout.findViewById(R.id.img_loc_circle);
        TextView txt_boarder_name = layout.findViewById(R.id.txt_boarder_name),
                txt_boarder_house_label = layout.findViewById(R.id.txt_boarder_house_label),
                txt_boarder_year_label = layout.findViewById(R.id.txt_boarder_year_label),
                txt_boarder_room_label = layout.findViewById(R.id.txt_boarder_room_label);
        txt_boarder_location_label = layout.findViewById(R.id.txt_boarder_location_label);
        grid_locations = layout.findViewById(R.id.grid_locations);
        // The button and keyword listeners are attached here, before the lists and adapter exist,
        // but they only read them when fired by the user.
        initViews(layout);

        locationItems = new ArrayList<>();
        filteredLocations = new ArrayList<>();
        // Each school location passes through three gates: the visibility/campus/leave-location
        // test, the restriction test that sets ok, and the curfew test that sets isCurf.
        for (Loc l : schoolData.getLocationList()) {


            // Because && binds tighter than ||, the campus test reads as (on-campus mode and oc 1)
            // or (off-campus mode and oc 0). The location ID is turned into a string so it can be
            // compared with the reach info's leave-location value; a location whose ID equals it
            // is never offered.
            if (l.getVis() == 1 && (SchoolData.SISO_Locations_OnCampus && l.getOc() == 1 || !SchoolData.SISO_Locations_OnCampus && l.getOc() == 0) && !String.valueOf(l.getLocID()).equals(schoolData.getReachInfo().getLeaveLocLocation())) {


                boolean ok;
                // Restrictions are checked only when a boarder is selected and the location
                // reports restrictions; all four lists (year, house, flag, group) must then pass.
                if (SchoolData.sisoSelectedBoarder != null && l.getRestrictions().hasRestriction) {

                    boolean
                            goodHouse = false,
                            goodYear = false,
                            goodFlag = false,
                            goodGroup = false;

                    // Year and house become strings so they can be compared with the string
                    // entries of the restriction lists, e.g. year 9 becomes "9" and matches an
                    // entry "9". The flags arrive as one comma-separated string and are split into
                    // separate values.
                    String
                            fb[] = SchoolData.sisoSelectedBoarder.getFlags().split(","),
                            boarderYear = Integer.toString(SchoolData.sisoSelectedBoarder.getY()),
                            boarderHouse = Integer.toString(SchoolData.sisoSelectedBoarder.getH());


                    // Year passes on a "-1" entry or one equal to the boarder's year. An empty
                    // list leaves goodYear false, which hides the location.
                    for (String item : l.getRestrictions().getY()) {
                        if (item.equals("-1")) {
                            goodYear = true;
                            break;
                        } else {
                            if (item.equals(boarderYear)) {
                                goodYear = true;
                                break;
                            }
                        }
                    }

                    // House uses the same rule as year: for house 4, entries ["2","4"] pass and
                    // ["2"] fails.
                    for (String item : l.getRestrictions().getH()) {
                        if (item.equals("-1")) {
                            goodHouse = true;
                            break;
                        } else {
                            if (item.equals(boarderHouse)) {
                                goodHouse = true;
                                break;
                            }
                        }
                    }

                    // A flag restriction passes if any entry is "-1" or equals any of the
                    // boarder's comma-separated flags. With flags "3,5", an entry "3" passes.
                    for (String item : l.getRestrictions().getF()) {
                        // The counter is reset for each restriction entry, but goodFlag is never
                        // cleared once set, so a later non-matching entry cannot undo an earlier
                        // match.
                        int flagMatchCount = 0;
                        if (item.equals("-1")) {
                            goodFlag = true;
                            break;
                        } else {
                            for (String fbItem : fb) {
                                if (item.equals(fbItem)) {
                                    flagMatchCount++;
                                }
                            }
                            if (flagMatchCount > 0) {
                                goodFlag = true;
                            }
                        }
                    }

                    // A group entry passes on "-1" or on any of the boarder's groups having that
                    // ID. A "-1" here does not leave the outer loop, but later entries can only
                    // set goodGroup again, never clear it.
                    for (String item : l.getRestrictions().getG()) {
                        if (item.equals("-1")) {
                            goodGroup = true;
                        } else {
                            for (Groups grp : SchoolData.sisoSelectedBoarder.getGrp()) {
                                String groupID = Integer.toString(grp.getGroupID());
                                if (item.equals(groupID)) {
                                    goodGroup = true;
                                    break;
                                }
                            }
                        }
                    }

                    // With an empty list in any of the four categories the matching flag stays
                    // false and the location is left out.
                    if (goodHouse && goodYear && goodFlag && goodGroup) ok = true;
                    else ok = false;
                } else if (l.getLocID() == 15) {
                    ok = false;
                } else ok = true;

                boolean isCurf;

                // A location with no curfew list is always allowed. Otherwise locationMeetCurfew
                // decides, and it is also given a null boarder when none is selected.
                if (l.getCurfews() != null) {
                    if (l.getCurfews() != null && locationMeetCurfew(l, SchoolData.sisoSelectedBoarder)) {
                        isCurf = true;
                    } else {
                        isCurf = false;
                    }
                } else {
                    isCurf = true;
                }

                if (ok && isCurf) {
                    locationItems.add(l);
                }
            }
        }
        // Case-insensitive ordering by name, so "bus stop" sorts before "Canteen" rather than
        // after it as a plain compareTo would place it.
        Collections.sort(locationItems, new Comparator<Loc>() {
            @Override
            public int compare(Loc locA, Loc locB) {
                return locA.getL().compareToIgnoreCase(locB.getL());
            }
        });
        // The grid starts out showing the whole sorted list, matching btnAll being selected.
        filteredLocations.addAll(locationItems);
        if (getActivity() != null) {
            locationAdapter = new LocationAdapter(getActivity(), filteredLocations);
            grid_locations.setAdapter(locationAdapter);
            grid_locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each new tap starts a fresh selection, so PINs given for an earlier attempt
                    // are not reused.
                    gotBoarderPIN = false;
                    gotStaffPIN = false;
                    HandleLocationSelection((Loc) parent.getItemAtPosition(position));
                }
            });
        }
        // The header is filled only when a boarder is selected; otherwise the layout's own text
        // stays.
        if (SchoolData.sisoSelectedBoarder != null) {
            UtilsPhoto.loadPhoto(getActivity(), SchoolData.sisoSelectedBoarder, schoolData.getReachInfo(), "64", img_boarder_photo);
            txt_boarder_name.setText(UtilsSchool.getBoarderName(SchoolData.sisoSelectedBoarder, schoolData.getReachInfo()));
            // House and year are looked up by item ID in the contact lookups; a missing lookup
            // shows "Unknown House" or "Unknown Year" after the school's own label.
            Lookups houseLookup = UtilsSchool.getLookupByItemID(schoolData.getContactLookups(), SchoolData.sisoSelectedBoarder.getH());
            Lookups yearLookup = UtilsSchool.getLookupByItemID(schoolData.getContactLookups(), SchoolData.sisoSelectedBoarder.getY());
            Loc loc = UtilsSchool.getLocationByLocID(schoolData.getLocationList(), SchoolData.sisoSelectedBoarder.getLid());
            if (houseLookup == null) {
                txt_boarder_house_label.setText(UtilsSchool.getHouseLabel(schoolData.getReachInfo()) + ": Unknown House");
            } else
                txt_boarder_house_label.setText(UtilsSchool.getHouseLabel(schoolData.getReachInfo()) + ": " + houseLookup.getLabel());
            if (yearLookup == null) {
                txt_boarder_year_label.setText(UtilsSchool.getYearLabel(schoolData.getReachInfo()) + ": Unknown Year");
            } else
                txt_boarder_year_label.setText(UtilsSchool.getYearLabel(schoolData.getReachInfo()) + ": " + yearLookup.getLabel());
            // An empty room string shows "Room: N/A".
            if (SchoolData.sisoSelectedBoarder.getRoom().equals("")) {
                txt_boarder_room_label.setText("Room: N/A");
            } else {
                txt_boarder_room_label.setText("Room: " + SchoolData.sisoSelectedBoarder.getRoom());
            }
            if (loc == null) {
                txt_boarder_location_label.setText("Unknown Location");
            } else {
                txt_boarder_location_label.setText(loc.getL());
                // The cast requires the circle view's background to be a GradientDrawable; its
                // fill is set from the location's colour string.
                GradientDrawable circle = (GradientDrawable) img_loc_circle.getBackground();
                circle.setColor(UtilsSchool.getColorFromString(loc.getC()));
            }
        }

        // The back button is shown and any earlier back handler is removed first, so the one-off
        // handler added next is the only one and leads to the SISO landing screen.
        General.EventHappened("showMenuItem", "btn_back");
        General.RemoveListener("btn_back_clicked");
        General.AddOneOffListener("btn_back_clicked", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
            }
        });

        // A cancelled PIN prompt clears both flags so the next tap starts again from the first
        // PIN.
        General.AddListener("SisoLocationSelectorFragment", "PINABORTED", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                gotStaffPIN = false;
                gotBoarderPIN = false;
            }
        });


        // Fired after a local move. Swaps the selected boarder for the instance with the same
        // contact ID in the school's boarder list, then redraws the location label and colour. It
        // is posted to the UI thread because it touches views. onDestroyView removes it.
        General.AddListener("siso_locations_loc_update", "loc_update", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a null or empty boarder list the current selected instance is kept
                        // and only the label and colour are redrawn from its location ID.
                        if (schoolData.getBoarderList() != null && schoolData.getBoarderList().size() > 0) {
                            for (Boarder boarder : schoolData.getBoarderList()) {
                                if (Objects.equals(boarder.getCid(), SchoolData.sisoSelectedBoarder.getCid())) {
                                    SchoolData.sisoSelectedBoarder = boarder;
                                }
                            }
                        }

                        Loc loc = UtilsSchool.getLocationByLocID(schoolData.getLocationList(), SchoolData.sisoSelectedBoarder.getLid());

                        if (loc == null) {
                            txt_boarder_location_label.setText("Unknown Location");
                        } else {
                            txt_boarder_location_label.setText(loc.getL());
                            GradientDrawable circle = (GradientDrawable) img_loc_circle.getBackground();
                            circle.setColor(UtilsSchool.getColorFromString(loc.getC()));
                        }
                    }
                });
            }
        });

        return layout;
    }

    /**
     * Checks every curfew whose year equals the boarder's year. Each match overwrites the result,
     * so the last matching curfew decides. Curfews with no year, no boarder or a boarder with no
     * year, or no match at all leave the result true.
     */
    private boolean locationMeetCurfew(Loc location, Boarder boarder) {
        boolean goodCurfew = true;

        if (location.getCurfews() != null) {
            for (Curfew curf : location.getCurfews()) {
                {
                    if (curf.getY() != null && boarder != null && boarder.getY() != null) {
                        if (curf.getY().equals(boarder.getY())) {
                            goodCurfew = testCurfewAgainstNow(curf);
                        }
                    }
                }
            }
        }
        return goodCurfew;
    }

    /**
     * Finds today's curfew item from the weekday's item ID and tests whether now lies inside that
     * day's time window. Date.getDay numbers the days Sunday 0 to Saturday 6. An item ID of -1
     * skips the lookup, and an ID that getCurfew_ByItemID cannot find gives null; both leave the
     * result true.
     */
    private boolean testCurfewAgainstNow(Curfew curfewData) {
        boolean goodCurfew = true;
        Date now = new Date();
        int currentDay = now.getDay();
        if (curfewData != null) {
            Curfews curfewItem = null;
            String startTime = null, endTime = null;
            if (currentDay == 0 && curfewData.getSunItemID() != -1) {
                curfewItem = getCurfew_ByItemID(curfewData.getSunItemID());
            }
            if (currentDay == 1 && curfewData.getMonItemID() != -1) {
                curfewItem = getCurfew_ByItemID(curfewData.getMonItemID());
            }
            if (currentDay == 2 && curfewData.getTueItemID() != -1) {
                curfewItem = getCurfew_ByItemID(curfewData.getTueItemID());
            }
            if (currentDay == 3 && curfewData.getWedItemID() != -1) {
                curfewItem = getCurfew_ByItemID(curfewData.getWedItemID());
            }

            if (currentDay == 4 && curfewData.getThuItemID() != -1) {
                curfewItem = getCurfew_ByItemID(curfewData.getThuItemID());
            }
            if (currentDay == 5 && curfewData.getFriItemID() != -1) {
                curfewItem = getCurfew_ByItemID(curfewData.getFriItemID());
            }
            if (currentDay == 6 && curfewData.getSatItemID() != -1) {
                curfewItem = getCurfew_ByItemID(curfewData.getSatItemID());
            }

            // The weekday chosen above also picks which min and max times of the item form the
            // window.
            if (curfewItem != null) {
                if (currentDay == 0) {
                    startTime = curfewItem.getSunMin();
                    endTime = curfewItem.getSunMax();
                }
                if (currentDay == 1) {
                    startTime = curfewItem.getMonMin();
                    endTime = curfewItem.getMonMax();
                }
                if (currentDay == 2) {
                    startTime = curfewItem.getTueMin();
                    endTime = curfewItem.getTueMax();
                }
                if (currentDay == 3) {
                    startTime = curfewItem.getWedMin();
                    endTime = curfewItem.getWedMax();
                }
                if (currentDay == 4) {
                    startTime = curfewItem.getThuMin();
                    endTime = curfewItem.getThuMax();
                }
                if (currentDay == 5) {
                    startTime = curfewItem.getFriMin();
                    endTime = curfewItem.getFriMax();
                }
                if (currentDay == 6) {
                    startTime = curfewItem.getSatMin();
                    endTime = curfewItem.getSatMax();
                }

                // An end time of "00:00" is read as 23:59, so a window such as 18:00 to 00:00 runs
                // to the end of today instead of ending before it starts.
                if (endTime != null) {
                    if (endTime.equals(("00:00"))) endTime = "23:59";
                }

                // Both times are placed on today's date. The test is inclusive at both ends: for
                // 07:00 to 21:00, 21:00 passes and 21:30 fails. A missing time, or a conversion
                // that returns null, lets the curfew pass.
                if (startTime != null && endTime != null) {
                    Date curfewStart = Common.convertTimeToCurrentDate(startTime);
                    Date curfewEnd = Common.convertTimeToCurrentDate(endTime);
                    if (curfewStart != null && curfewEnd != null) {
                        if (curfewStart.after(now) || curfewEnd.before(now)) {
                            goodCurfew = false;
                        }
                    }
                }
            }
        }
        return goodCurfew;
    }

    /**
     * Linear search of the school's curfew items; returns the first with a matching ID, or null
     * when none matches or the list is empty.
     */
    private Curfews getCurfew_ByItemID(int itemID) {
        for (Curfews curf : schoolData.getCurfews()) {
            if (curf.getI() == itemID) return curf;
        }
        return null;
    }

    private void initViews(View layout) {
        btnAll = layout.findViewById(R.id.btnAll);
        btnA_B = layout.findViewById(R.id.btnA_B);
        btnC_D = layout.findViewById(R.id.btnC_D);
        btnE_F = layout.findViewById(R.id.btnE_F);
        btnG_H = layout.findViewById(R.id.btnG_H);
        btnI_J = layout.findViewById(R.id.btnI_J);
        btnK_L = layout.findViewById(R.id.btnK_L);
        btnM_N = layout.findViewById(R.id.btnM_N);
        btnO_P = layout.findViewById(R.id.btnO_P);
        btnQ_R = layout.findViewById(R.id.btnQ_R);
        btnS_T = layout.findViewById(R.id.btnS_T);
        btnU_V = layout.findViewById(R.id.btnU_V);
        btnW_X = layout.findViewById(R.id.btnW_X);
        btnY_Z = layout.findViewById(R.id.btnY_Z);
        locationKeyword = layout.findViewById(R.id.locationKeyword);

        // btnAll starts selected because the grid starts unfiltered.
        btnAll.setSelected(true);

        btnAll.setOnClickListener(this);
        btnA_B.setOnClickListener(this);
        btnC_D.setOnClickListener(this);
        btnE_F.setOnClickListener(this);
        btnG_H.setOnClickListener(this);
        btnI_J.setOnClickListener(this);
        btnK_L.setOnClickListener(this);
        btnM_N.setOnClickListener(this);
        btnO_P.setOnClickListener(this);
        btnQ_R.setOnClickListener(this);
        btnS_T.setOnClickListener(this);
        btnU_V.setOnClickListener(this);
        btnW_X.setOnClickListener(this);
        btnY_Z.setOnClickListener(this);


        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        locationKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the box does nothing here, so the filter from the last non-empty text
                // stays in place.
                if (!locationKeyword.getText().toString().equals("")) {

                    String query = locationKeyword.getText().toString().toLowerCase();
                    // A single character resets to the full list through filteredLocation(""),
                    // since every name contains the empty string. Typing "c" shows everything;
                    // "ca" keeps names containing "ca". The query is lower-cased here because
                    // filteredLocation(String) only lower-cases the names.
                    if (query.length() > 1) {
                        filteredLocation(query);
                    } else {
                        filteredLocation("");
                    }
                    // A keyword search replaces any letter-range result, so the button highlight
                    // is moved back to btnAll to match.
                    if (!btnAll.isSelected()){
                        setSelectedButton(btnAll, Arrays.asList(btnA_B, btnC_D,btnE_F,btnG_H,btnI_J,btnK_L
                                ,btnM_N,btnO_P,btnQ_R,btnS_T,btnU_V,btnW_X,btnY_Z));
                    }
                }
            }
        });
    }

    /**
     * Works out which PIN, if any, is still owed before the move, in this order: a staff PIN for a
     * boarder with a request ID, then the location's staff PIN, then the boarder PIN, and finally
     * the update. Each successful PIN callback sets its flag and calls this method again with the
     * same loc, so the chain advances one step per PIN.
     */
    private void HandleLocationSelection(Loc loc) {
        // sp and bp are compared with equals(1), so only a value of exactly 1 demands the PIN.
        boolean reqStaffPIN = loc.getSp().equals(1), reqBoarderPIN = loc.getBp().equals(1);
        if (SchoolData.sisoSelectedBoarder != null) {
            // A boarder with a non-zero request ID needs a staff PIN first when the leave config's
            // value is "1". _doUpdateBoarderLocation sets rid to 0, so after a successful move
            // this branch does not fire again for the same boarder.
            if (SchoolData.sisoSelectedBoarder.getRid() != 0 && schoolData.getConfigLeaveInfo().getReturnFromLeaveRequiresStaffPIN().equals("1") && !gotStaffPIN) {
                Security.RequestPIN(getActivity(), "STAFF", "SISO from LEAVE", schoolData.getReachInfo(), schoolData.getStaffList(), schoolData.getBoarderList(), new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        if (payload == null) {
                            Common.customDialog(getActivity(), null, "Failed to identify Staff Member. Please try again");
                        } else {
                            General.EventHappened("ScreenChangeRequested", "defaultView");
                            gotStaffPIN = true;
                            // The staff PIN given here also satisfies the location's own staff
                            // PIN, because both branches test the same gotStaffPIN flag.
                            HandleLocationSelection(loc);
                        }
                    }
                });
                General.EventHappened("ScreenChangeRequested", "pin");
            } else if (reqStaffPIN && !gotStaffPIN) {
                Security.RequestPIN(getActivity(), "STAFF", "SISO to Location", schoolData.getReachInfo(), schoolData.getStaffList(), schoolData.getBoarderList(), new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        if (payload == null) {
                            Common.customDialog(getActivity(), null, "Failed to identify Staff Member. Please try again");
                        } else {
                            gotStaffPIN = true;
                            General.EventHappened("ScreenChangeRequested", "siso_locations");
                            HandleLocationSelection(loc);
                        }
                    }
                });
                General.EventHappened("ScreenChangeRequested", "pin");
            } else if (reqBoarderPIN && !gotBoarderPIN) {
                // The selected boarder is set as the expected contact before the boarder PIN
                // prompt is requested.
                Security.expectedContact = SchoolData.sisoSelectedBoarder;

                Security.RequestPIN(getActivity(), "BOARDER", "SISO to Location", schoolData.getReachInfo(), schoolData.getStaffList(), schoolData.getBoarderList(), new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        if (payload == null) {
                            Common.customDialog(getActivity(), null, "Failed to identify Boarder. Please try again");
                        } else {
                            gotBoarderPIN = true;
                            General.EventHappened("ScreenChangeRequested", "siso_locations");
                            HandleLocationSelection(loc);
                        }
                    }
                });
                General.EventHappened("ScreenChangeRequested", "pin");
            } else if (reqStaffPIN && gotStaffPIN) {

                // A staff contact ID is passed only when the location itself needs a staff PIN, so
                // it is read from Security.identifiedStaff, which the staff prompt is expected to
                // have filled.
                _doUpdateBoarderLocation(SchoolData.sisoSelectedBoarder, loc, Security.identifiedStaff.getCid());
            } else {
                // Covers no PIN, a boarder PIN only, or a leave-return staff PIN for a location
                // without a staff requirement; in each case pinCID is 0.
                _doUpdateBoarderLocation(SchoolData.sisoSelectedBoarder, loc, 0);
            }
        }
    }

    /**
     * The PIN flags are cleared first so the next selection asks again. The boarder's location,
     * request ID and any matching leave's actual return date are changed locally, and "loc_update"
     * is fired, before either server call is made. The error handlers below put these local
     * changes back.
     */
    private void _doUpdateBoarderLocation(Boarder boarder, Loc loc, final int pinCID) {
        gotBoarderPIN = false;
        gotStaffPIN = false;
        // The same pattern is used for every timestamp sent from this method.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowStr = df.format(new Date());
        // The leave is looked up by the boarder's current request ID, before rid is reset below.
        LeaveReq leave = UtilsSchool.getLeaveReqByReqID(schoolData.getLeaveLocation(), boarder.getRid());
        // The old values are kept as finals so the error callbacks can pass them to
        // UtilsSchool.undoBoarderLocation and restore the boarder and leave.
        final Integer oldLid = boarder.getLid(), oldRid = boarder.getRid();
        final String oldReturnDate = leave == null ? null : leave.getActualReturnDate();

        boarder.setLid(loc.getLocID());
        boarder.setRid(0);
        if (leave != null) {
            leave.setActualReturnDate(nowStr);
        }

        // This also reaches this fragment's own loc_update listener, which redraws the header with
        // the new location before the server has answered.
        General.EventHappened("loc_update", null);
        General.EventHappened("displayShortToast", "Sending Location Update...");

        // The back button stays hidden while the request is in flight; every outcome below ends by
        // requesting the default view.
        General.EventHappened("hideMenuItem", "btn_back");

        String name = boarder.getF() + " " + boarder.getL();
        final String message = name + " has been moved to " + loc.getL();

        Log.e("message", "--->  " + message);


        // The server base URL and the auth token are read from Hawk storage on each call.
        String baseURl = Hawk.get(Preferences.key_school_baseurl);

        final String authToken = Hawk.get(Preferences.key_school_token);

        if (loc != null) {
            LeaveLoc defaultLeaveLocation = null;
            // Picks the leave location whose year equals the boarder's year and whose type ID is
            // positive; if several match, the last one wins. If none matches, the move is sent on
            // its own without a leave request.
            for (LeaveLoc l : loc.getLe()) {
                if (l.getYearLUP().equals(boarder.getY())) {
                    if (l.getTypeID() > 0) {
                        defaultLeaveLocation = l;
                    }
                }
            }


            if (defaultLeaveLocation != null) {
                MyLog.Debug("HERE");
                // The planned return is now plus the leave location's minutes; setMinutes rolls
                // past 59 into the hours, so 14:00 plus 90 gives 15:30.
                final Date future = new Date();
                future.setMinutes(future.getMinutes() + defaultLeaveLocation.getMinutes());
                // A fresh random UUID is sent as the new request's "r" value.
                String newReqID = UUID.randomUUID().toString();
                // The JSON is built by concatenation. Only the location name passes through
                // JSONObject.quote; the other values are numbers, formatted dates or fixed
                // strings. nowStr fills the request, leave and actual-leave dates, and the actual
                // return date is a zero date string.
                String payload = "{"
                        + "\"r\": \"" + newReqID + "\""
                        + ", \"cid\": " + boarder.getCid()
                        + ", \"rcid\": " + schoolData.getMyInfoDetails().getCid()
                        + ", \"reqd\": \"" + nowStr + "\""
                        + ", \"t\": " + defaultLeaveLocation.getTypeID()
                        + ",\"ld\": \"" + nowStr + "\""
                        + ", \"rd\": \"" + df.format(future) + "\""
                        + ", \"lt\": " + defaultLeaveLocation.getlTransID()
                        + ", \"rt\": " + defaultLeaveLocation.getrTransID()
                        + ", \"hcid\": 0"
                        + ", \"d\": " + JSONObject.quote(loc.getL())
                        + ", \"n\": \"Automatically created as a default leave request.\""
                        + ", \"s\": 2"
                        + ", \"ald\": \"" + nowStr + "\""
                        + ", \"ard\": \"0000-00-00 00:00:00\""
                        + ", \"a\": []"
                        + ", \"rec\": 0"
                        + ", \"re\": \"\""
                        + ", \"currentDay\": \"\""
                        + ", \"rtm\": \"\""
                        + ", \"rud\": \"\""
                        + ", \"rxt\": \"\""
                        + ", \"lm\": 0"
                        + ", \"src\": \"1\""
                        + ",\"isPreapproved\": true"
                        + ", \"pinCid\": \"" + String.valueOf(pinCID) + "\"}";

                Log.e("Payload", "" + payload);

                // The two calls are chained: the leave request is saved first, and only on success
                // is the move posted with the request ID the server returned.
                RetrofitClient.getInstance(getActivity(), baseURl).createBaseApi().saveLeaveLocation(authToken, payload, 2, new BaseSubscriber<ResponseBody>(getActivity()) {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        UtilsSchool.undoBoarderLocation(boarder, oldLid, oldRid, leave, oldReturnDate);
                        General.EventHappened("displayShortToast", "We can't Update Location ,Please Try again");
                        General.RemoveListener("btn_back_clicked");
                        General.EventHappened("ScreenChangeRequested", "defaultView");
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        // If the body cannot be read or parsed, payload stays null, reqID is sent
                        // as null and rid keeps the 0 set earlier; a reply without "reqID" sets
                        // rid to 0.
                        JSONObject payload = null;
                        try {
                            payload = new JSONObject(response.string());
                        } catch (JSONException jsonException) {
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                        Integer reqID = null;
                        if (payload != null) {
                            boarder.setRid(Common.GetInt(payload, "reqID", 0));
                            reqID = boarder.getRid();
                        }
                        General.EventHappened("displayShortToast", "Signed out to ConfigLeave event");

                        String baseURl = Hawk.get(Preferences.key_school_baseurl);

                        RetrofitClient.getInstance(getActivity(), baseURl).createBaseApi().sisoLocation(authToken, loc.getLocID(), reqID, boarder.getCid(), pinCID, new BaseSubscriber<ResponseBody>(getActivity(), false) {
                            @Override
                            public void onError(ExceptionHandle.ResponeThrowable e) {

                                Log.e("response", "" + e.getMessage());
                                UtilsSchool.undoBoarderLocation(boarder, oldLid, oldRid, leave, oldReturnDate);

                                General.EventHappened("displayShortToast", "We can't Update Location ,Please Try again");
                                General.RemoveListener("btn_back_clicked");
                                General.EventHappened("ScreenChangeRequested", "defaultView");

                            }

                            @Override
                            public void onNext(ResponseBody response) {
                                // The new location is written to every boarder in the school list
                                // with this contact ID, which need not be the same object as
                                // boarder.
                                updateLocation(boarder.getCid(), loc.getLocID());
                                General.EventHappened("displayShortToast", message);
                                General.RemoveListener("btn_back_clicked");
                                General.EventHappened("ScreenChangeRequested", "defaultView");
                            }
                        });
                    }
                });
            } else {
                // Without a default leave location the move is sent straight away with a null
                // request ID.
                RetrofitClient.getInstance(getActivity(), baseURl).createBaseApi().sisoLocation(authToken, loc.getLocID(), null, boarder.getCid(), pinCID, new BaseSubscriber<ResponseBody>(getActivity()) {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {

                        Log.e("message", "--->  " + e.getMessage());
                        UtilsSchool.undoBoarderLocation(boarder, oldLid, oldRid, leave, oldReturnDate);

                        General.EventHappened("displayShortToast", "We can't Update Location ,Please Try again");
                        General.RemoveListener("btn_back_clicked");
                        General.EventHappened("ScreenChangeRequested", "defaultView");
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        updateLocation(boarder.getCid(), loc.getLocID());
                        General.EventHappened("displayShortToast", message);
                        General.RemoveListener("btn_back_clicked");
                        General.EventHappened("ScreenChangeRequested", "defaultView");
                    }
                });
            }
        } else {
            General.EventHappened("displayShortToast", "Wrong Boarder Pin entered");
            General.RemoveListener("btn_back_clicked");
            General.EventHappened("ScreenChangeRequested", "defaultView");

        }

    }

    /**
     * Linear scan of the school's boarder list; each entry with a matching contact ID gets the
     * location, and an unknown ID changes nothing.
     */
    private void updateLocation(int contactID, int locID) {
        for (Boarder boarder : schoolData.getBoarderList()) {
            if (boarder.getCid() == contactID) boarder.setLid(locID);
        }
    }

    @Override
    public void onClick(View v) {
        // Each letter button marks itself, clears btnAll and the other twelve, and shows names
        // starting with either of its two letters.
        switch (v.getId()) {
            case R.id.btnA_B:
                setSelectedButton(btnA_B, Arrays.asList(btnAll, btnC_D,btnE_F,btnG_H,btnI_J,btnK_L
                        ,btnM_N,btnO_P,btnQ_R,btnS_T,btnU_V,btnW_X,btnY_Z));
                filteredLocation("A", "B");
                break;
            case R.id.btnAll:
                setSelectedButton(btnAll, Arrays.asList(btnA_B, btnC_D,btnE_F,btnG_H,btnI_J,btnK_L
                        ,btnM_N,btnO_P,btnQ_R,btnS_T,btnU_V,btnW_X,btnY_Z));
                filteredLocation("");
                break;
            case R.id.btnC_D:
                setSelectedButton(btnC_D, Arrays.asList(btnA_B, btnAll,btnE_F,btnG_H,btnI_J,btnK_L
                        ,btnM_N,btnO_P,btnQ_R,btnS_T,btnU_V,btnW_X,btnY_Z));
                filteredLocation("C", "D");
                break;
            case R.id.btnE_F:
                setSelectedButton(btnE_F, Arrays.asList(btnA_B, btnC_D,btnAll,btnG_H,btnI_J,btnK_L
                        ,btnM_N,btnO_P,btnQ_R,btnS_T,btnU_V,btnW_X,btnY_Z));
                filteredLocation("E", "F");
                break;
            case R.id.btnG_H:
                setSelectedButton(btnG_H, Arrays.asList(btnA_B, btnC_D,btnE_F,btnAll,btnI_J,btnK_L
                        ,btnM_N,btnO_P,btnQ_R,btnS_T,btnU_V,btnW_X,btnY_Z));
                filteredLocation("G", "H");
                break;
            case R.id.btnI_J:
                setSelectedButton(btnI_J, Arrays.asList(btnA_B, btnC_D,btnE_F,btnG_H,btnAll,btnK_L
                        ,btnM_N,btnO_P,btnQ_R,btnS_T,btnU_V,btnW_X,btnY_Z));
                filteredLocation("I", "J");
                break;
            case R.id.btnK_L:
                setSelectedButton(btnK_L, Arrays.asList(btnA_B, btnC_D,btnE_F,btnG_H,btnI_J,btnAll
                        ,btnM_N,btnO_P,btnQ_R,btnS_T,btnU_V,btnW_X,btnY_Z));
                filteredLocation("K", "L");
                break;
            case R.id.btnM_N:
                setSelectedButton(btnM_N, Arrays.asList(btnA_B, btnC_D,btnE_F,btnG_H,btnI_J,btnK_L
                        ,btnAll,btnO_P,btnQ_R,btnS_T,btnU_V,btnW_X,btnY_Z));
                filteredLocation("M", "N");
                break;
            case R.id.btnO_P:
                setSelectedButton(btnO_P, Arrays.asList(btnA_B, btnC_D,btnE_F,btnG_H,btnI_J,btnK_L
                        ,btnM_N,btnAll,btnQ_R,btnS_T,btnU_V,btnW_X,btnY_Z));
                filteredLocation("O", "P");
                break;
            case R.id.btnQ_R:
                setSelectedButton(btnQ_R, Arrays.asList(btnA_B, btnC_D,btnE_F,btnG_H,btnI_J,btnK_L
                        ,btnM_N,btnO_P,btnAll,btnS_T,btnU_V,btnW_X,btnY_Z));
                filteredLocation("Q", "R");
                break;
            case R.id.btnS_T:
                setSelectedButton(btnS_T, Arrays.asList(btnA_B, btnC_D,btnE_F,btnG_H,btnI_J,btnK_L
                        ,btnM_N,btnO_P,btnQ_R,btnAll,btnU_V,btnW_X,btnY_Z));
                filteredLocation("S", "T");
                break;
            case R.id.btnU_V:
                setSelectedButton(btnU_V, Arrays.asList(btnA_B, btnC_D,btnE_F,btnG_H,btnI_J,btnK_L
                        ,btnM_N,btnO_P,btnQ_R,btnS_T,btnAll,btnW_X,btnY_Z));
                filteredLocation("U", "V");
                break;
            case R.id.btnW_X:
                setSelectedButton(btnW_X, Arrays.asList(btnA_B, btnC_D,btnE_F,btnG_H,btnI_J,btnK_L
                        ,btnM_N,btnO_P,btnQ_R,btnS_T,btnU_V,btnAll,btnY_Z));
                filteredLocation("W", "X");
                break;
            case R.id.btnY_Z:
                setSelectedButton(btnY_Z, Arrays.asList(btnA_B, btnC_D,btnE_F,btnG_H,btnI_J,btnK_L
                        ,btnM_N,btnO_P,btnQ_R,btnS_T,btnU_V,btnW_X,btnAll));
                filteredLocation("Y", "Z");
                break;
        }
    }

    /**
     * The caller passes the query lower-cased. The query is split on whitespace and a location is
     * kept if its lower-cased name contains any of the words; the contains check stops a location
     * being added twice when several words match. "main hall" shows both "Main Gate" and "Sports
     * Hall". A leading space yields an empty first word, which every name contains.
     */
    private void filteredLocation(String word) {
        filteredLocations.clear();
        String filters[] = word.split("\\s+");
        for (Loc location : locationItems) {
            for (String aFilter : filters) {
                if (location.getL().toLowerCase().contains(aFilter)) {
                    if (!filteredLocations.contains(location)) {
                        filteredLocations.add(location);
                    }
                }
            }
        }
        // The adapter holds this same list object, so it only needs to be told the contents
        // changed.
        locationAdapter.notifyDataSetChanged();
    }

    /**
     * Matches case-insensitively on the start of the name only, so "A" and "B" keep "Art Room" and
     * "bus bay" but not "Main Bus Stop".
     */
    private void filteredLocation(String firstLetter, String secondLetter) {
        filteredLocations.clear();
        for (Loc location : locationItems) {
            if (location.getL().toLowerCase().startsWith(firstLetter.toLowerCase()) ||
                    location.getL().toLowerCase().startsWith(secondLetter.toLowerCase())) {
                filteredLocations.add(location);
            }
        }
        locationAdapter.notifyDataSetChanged();
    }

    /**
     * Only buttons in the given list are cleared, so callers pass every other filter button.
     */
    private void setSelectedButton(Button selectedButton, List<Button> notSelectedButton) {
        selectedButton.setSelected(true);
        for (Button button : notSelectedButton) {
            button.setSelected(false);
        }
    }

    /**
     * Removing the loc_update listener before the views go stops later events from redrawing views
     * that no longer exist.
     */
    @Override
    public void onDestroyView() {
        General.RemoveSpecificListener("siso_locations_loc_update");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Each time the fragment comes back, it asks the host to hide the left frame.
        General.EventHappened("hideLeftFrame", "true");
        super.onResume();
    }
}
