/*
 * Shows a kiosk grid of boarders that the user narrows by surname-letter pair, year and location,
 * and opens the next screen when a boarder is tapped. onCreateView loads the school data from the
 * host KioskActivity and fills the shared filteredBoarder list that KioskAdapter displays. It
 * wires the filter buttons and location legend, and each filter change rebuilds that list from the
 * full boarder list. Tapping a boarder stores it in the static SchoolData.sisoSelectedBoarder and
 * raises a ScreenChangeRequested event. The fragment talks to the rest of the app through the
 * General event bus, registering two listeners per view and removing them in onDestroyView.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Adapters.KioskAdapter;
import au.com.miritra.biopad.bp800.Adapters.LocationLegendAdapter;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.Loc;
import au.com.miritra.biopad.bp800.objects.LocationLegend;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class StandardKioskFragment extends Fragment implements View.OnClickListener {
    private GridView grid_kiosk;
    private GridView gridLocations;
    private KioskAdapter kioskAdapter;
    /**
     * Only "single" and "enrol" change what a tap does in HandleBoarderSelection; the value is
     * replaced by the payload of each selection_mode_change event.
     */
    private String selectionMode = "single";
    private SchoolData schoolData;
    private Button btnAll, btnA_B, btnC_D, btnE_F, btnG_H, btnI_J, btnK_L, btnM_N, btnO_P, btnQ_R, btnS_T, btnU_V, btnW_X, btnY_Z;
    private Button btnAllYears, btnyear7, btnyear8, btnyear9, btnyear10, btnyear11, btnyear12;
    private ArrayList<LocationLegend> locationLegends;
    private LocationLegendAdapter locationLegendAdapter;
    private Button btnScanFingerprint;
    /**
     * Cleared and refilled in place and never reassigned, because this same object is handed to
     * KioskAdapter and the legend counts.
     */
    private ArrayList<Boarder> filteredBoarder = new ArrayList<>();
    /**
     * Letter pair for the prefix test in filteredBoarder(); the All button sets both to empty.
     */
    String filteredByFirstLetter = "";
    String filteredBySecondLetter = "";
    /**
     * A value of -1 means no filter, since filteredBoarder() only applies year or location values
     * above zero.
     */
    int filteredByYear = -1;
    int filteredByLocation = -1;

    public StandardKioskFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_standard_kiosk, container, false);
        // Throws if the fragment is not attached, and the cast throws if the host is not a
        // KioskActivity.
        schoolData = ((KioskActivity) Objects.requireNonNull(getActivity())).getSchoolData();
        // The list starts with every boarder, also when the view is made again. The legend counts
        // built later are taken from this unfiltered state.
        filteredBoarder.clear();
        filteredBoarder.addAll(schoolData.getBoarderList());
        grid_kiosk = layout.findViewById(R.id.grid_kiosk);
        gridLocations = layout.findViewById(R.id.grid_locations);
        if (getActivity() != null) {
            kioskAdapter = new KioskAdapter(getActivity(), filteredBoarder, schoolData.getReachInfo(), schoolData.getLocationList());
        }
        grid_kiosk.setAdapter(kioskAdapter);
        grid_kiosk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell tag must parse as an int or Integer.valueOf throws; the value is used
                // as the boarder's cid and looked up in the full boarder list, not the filtered
                // one.
                HandleBoarderSelection(Integer.valueOf(view.getTag().toString()));
            }
        });

        // These listeners are registered again on every onCreateView and removed in onDestroyView.
        General.AddListener("standard_kiosk_loc_update", "loc_update", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                // The event may arrive off the main thread, so view work is posted to the UI
                // thread; requireNonNull throws if the fragment has been detached by then.
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The boarder list itself is unchanged by a location update, so the
                        // adapter is notified and the visible cells are redrawn to pick up the new
                        // location data.
                        kioskAdapter.notifyDataSetChanged();
                        grid_kiosk.invalidateViews();
                    }
                });

            }
        });

        General.AddListener("standard_kiosk_selection_mode", "selection_mode_change", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                // The payload must be a String or the cast throws ClassCastException.
                selectionMode = (String) payload;
            }
        });

        // With no boarders, only the dialog is shown; the filter buttons and legend are never
        // wired, so their click handlers stay unset for this view.
        if (filteredBoarder != null && filteredBoarder.size() == 0) {
            Common.customDialog(getActivity(), null, "NO Boarders for this school");
        } else {
            alphabeticFilter(layout);
            yearFilter(layout);
            fillLocationLegend();
        }

        return layout;
    }


    /**
     * Builds the legend as one "All Location" entry with the total count, then one entry per
     * location that has at least one boarder. For example, 30 boarders spread over locations 3 and
     * 5 give three entries with counts 30, then the two per-location counts, and 12-per-location
     * boarders are counted once each. The list is built once per view, so counts do not follow
     * later filtering.
     */
    private void fillLocationLegend() {
        locationLegends = new ArrayList<>();
        LocationLegend firstLocation = new LocationLegend();

        firstLocation.setBoarderCount(filteredBoarder.size());
        firstLocation.setColor("#000000");
        firstLocation.setLocationName("All Location");
        firstLocation.setLocationID(-1);
        locationLegends.add(firstLocation);
        ArrayList<Loc> locationList = schoolData.getLocationList();
        // Each location is checked against every boarder, so the cost is locations times boarders.
        for (Loc loc : locationList) {
            int boarderSizeByLocation = 0;
            for (Boarder boarder: filteredBoarder)
                if(loc.getLocID().equals(boarder.getLid()))
                    boarderSizeByLocation ++;
            LocationLegend locationLegend = new LocationLegend();
            locationLegend.setBoarderCount(boarderSizeByLocation);
            locationLegend.setColor(loc.getC());
            locationLegend.setLocationName(loc.getL());
            locationLegend.setLocationID(loc.getLocID());
            // Locations with no boarders are left out of the legend, so they cannot be picked as a
            // filter.
            if(boarderSizeByLocation >0)
                locationLegends.add(locationLegend);
        }
        if (getActivity() != null) {
            locationLegendAdapter = new LocationLegendAdapter(getActivity(), locationLegends);
            gridLocations.setAdapter(locationLegendAdapter);
            gridLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LocationLegend locationLegend = (LocationLegend) parent.getItemAtPosition(position);
                    // Choosing "All Location" stores -1, which turns the location filter off; the
                    // letter and year filters stay as they are.
                    filteredByLocation = locationLegend.getLocationID();
                    filteredBoarder();
                }
            });
            // Sets two rows of columns, rounding up: 5 legend entries give (5+1)/2 = 3 columns,
            // and 4 entries give 2.
            int gridSize = (locationLegends.size()+1)/2;
            gridLocations.setNumColumns(gridSize);
        }
    }

    /**
     * Binds the year buttons to this fragment's onClick; "all years" starts selected to match the
     * initial filteredByYear of -1.
     */
    private void yearFilter(View layout) {
        btnAllYears = layout.findViewById(R.id.btnAllYears);
        btnyear7 = layout.findViewById(R.id.btnyear7);
        btnyear8 = layout.findViewById(R.id.btnyear8);
        btnyear9 = layout.findViewById(R.id.btnyear9);
        btnyear10 = layout.findViewById(R.id.btnyear10);
        btnyear11 = layout.findViewById(R.id.btnyear11);
        btnyear12 = layout.findViewById(R.id.btnyear12);
        btnAllYears.setSelected(true);
        btnAllYears.setOnClickListener(this);
        btnyear7.setOnClickListener(this);
        btnyear8.setOnClickListener(this);
        btnyear9.setOnClickListener(this);
        btnyear10.setOnClickListener(this);
        btnyear11.setOnClickListener(this);
        btnyear12.setOnClickListener(this);
    }

    /**
     * Binds the letter-pair buttons to this fragment's onClick; "All" starts selected to match the
     * empty letter filters.
     */
    private void alphabeticFilter(View layout) {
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
    }

    @Override
    public void onResume() {
        // Hides the host's left frame each time this screen resumes; it is shown again only in
        // onDestroy.
        General.EventHappened("hideLeftFrame", "true");
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Removing the listeners by key stops later events from touching the adapter and grid of a
        // destroyed view.
        General.RemoveSpecificListener("standard_kiosk_loc_update");
        General.RemoveSpecificListener("standard_kiosk_selection_mode");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Restores the left frame and the settings and menu items of the host once the fragment is
        // destroyed, not merely when its view goes.
        General.EventHappened("hideLeftFrame", "false");
        General.EventHappened("showMenuItem", "btn_settings");
        General.EventHappened("showMenuItem", "btn_menu");
        super.onDestroy();
    }

    /**
     * Looks up the boarder by cid and acts on the current selectionMode. A missing boarder or a
     * gated boarder only shows a dialog. Any mode other than "single" or "enrol" makes the tap do
     * nothing.
     */
    private void HandleBoarderSelection(int cid) {
        Boarder boarder = UtilsSchool.getBoarderByCID(schoolData.getBoarderList(), cid);

        if (boarder != null) {
            if (UtilsSchool.isBoarderGated(boarder)) {
                Common.customDialog(getActivity(), null, "Failed to identify Boarder. Please try again");
            } else if (selectionMode.equals("single")) {
                // The next screen reads the boarder from this static field, so it must be set
                // before the screen-change event is raised.
                SchoolData.sisoSelectedBoarder = boarder;
                General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");
            } else if (selectionMode.equals("enrol")) {
                // In "enrol" mode a tap only switches the mode back to "single"; no screen is
                // opened and the boarder is not stored.
                selectionMode = "single";
            }
        } else {
            Common.customDialog(getActivity(), null, "I'm sorry but there is a problem opening this Boarders SISO Dialog. Please contact REACH Support.");
        }

    }

    /**
     * Each button marks itself selected and clears the rest of its own group, then updates one
     * filter. Letter, year and location filters are kept separately, so pressing a button in one
     * group leaves the other two in place.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnAll:
                setSelectedButton(btnAll, Arrays.asList(btnA_B, btnC_D, btnE_F, btnG_H, btnI_J, btnK_L, btnM_N, btnO_P, btnQ_R,
                        btnS_T, btnU_V, btnW_X, btnY_Z));
                filteredByFirstLetter = "";
                filteredBySecondLetter = "";
                break;
            case R.id.btnA_B:
                setSelectedButton(btnA_B, Arrays.asList(btnAll, btnC_D, btnE_F, btnG_H, btnI_J, btnK_L,  btnM_N, btnO_P, btnQ_R,
                        btnS_T, btnU_V, btnW_X, btnY_Z));
                filteredByFirstLetter = "A";
                filteredBySecondLetter = "B";
                break;
            case R.id.btnC_D:
                setSelectedButton(btnC_D, Arrays.asList(btnA_B, btnAll, btnE_F, btnG_H, btnI_J, btnK_L,  btnM_N, btnO_P, btnQ_R,
                        btnS_T, btnU_V, btnW_X, btnY_Z));
                filteredByFirstLetter = "C";
                filteredBySecondLetter = "D";
                break;
            case R.id.btnE_F:
                setSelectedButton(btnE_F, Arrays.asList(btnA_B, btnC_D, btnAll, btnG_H, btnI_J, btnK_L,  btnM_N, btnO_P, btnQ_R,
                        btnS_T, btnU_V, btnW_X, btnY_Z));
                filteredByFirstLetter = "E";
                filteredBySecondLetter = "F";
                break;
            case R.id.btnG_H:
                setSelectedButton(btnG_H, Arrays.asList(btnA_B, btnC_D, btnE_F, btnAll, btnI_J, btnK_L,  btnM_N, btnO_P, btnQ_R,
                        btnS_T, btnU_V, btnW_X, btnY_Z));
                filteredByFirstLetter = "G";
                filteredBySecondLetter = "H";
                break;

            case R.id.btnI_J:
                setSelectedButton(btnI_J, Arrays.asList(btnA_B, btnC_D, btnE_F, btnG_H, btnAll, btnK_L,  btnM_N, btnO_P, btnQ_R,
                        btnS_T, btnU_V, btnW_X, btnY_Z));
                filteredByFirstLetter = "I";
                filteredBySecondLetter = "J";
                break;
            case R.id.btnK_L:
                setSelectedButton(btnK_L, Arrays.asList(btnA_B, btnC_D, btnE_F, btnG_H, btnI_J, btnAll,  btnM_N, btnO_P, btnQ_R,
                        btnS_T, btnU_V, btnW_X, btnY_Z));
                filteredByFirstLetter = "K";
                filteredBySecondLetter = "L";
                break;
            case R.id.btnM_N:
                setSelectedButton(btnM_N, Arrays.asList(btnA_B, btnC_D, btnE_F, btnG_H, btnI_J, btnK_L,  btnAll, btnO_P, btnQ_R,
                        btnS_T, btnU_V, btnW_X, btnY_Z));
                filteredByFirstLetter = "M";
                filteredBySecondLetter = "N";
                break;
            case R.id.btnO_P:
                setSelectedButton(btnO_P, Arrays.asList(btnA_B, btnC_D, btnE_F, btnG_H, btnI_J, btnK_L,  btnAll, btnM_N, btnQ_R,
                        btnS_T, btnU_V, btnW_X, btnY_Z));
                filteredByFirstLetter = "O";
                filteredBySecondLetter = "P";
                break;
            case R.id.btnQ_R:
                setSelectedButton(btnQ_R, Arrays.asList(btnA_B, btnC_D, btnE_F, btnG_H, btnI_J, btnK_L,  btnAll, btnO_P, btnM_N,
                        btnS_T, btnU_V, btnW_X, btnY_Z));
                filteredByFirstLetter = "Q";
                filteredBySecondLetter = "R";
                break;
            case R.id.btnS_T:
                setSelectedButton(btnS_T, Arrays.asList(btnA_B, btnC_D, btnE_F, btnG_H, btnI_J, btnK_L,  btnM_N, btnO_P, btnQ_R,
                        btnAll, btnU_V, btnW_X, btnY_Z));
                filteredByFirstLetter = "S";
                filteredBySecondLetter = "T";
                break;
            case R.id.btnU_V:
                setSelectedButton(btnU_V, Arrays.asList(btnA_B, btnC_D, btnE_F, btnG_H, btnI_J, btnK_L,  btnM_N, btnO_P, btnQ_R,
                        btnS_T, btnAll, btnW_X, btnY_Z));
                filteredByFirstLetter = "U";
                filteredBySecondLetter = "V";
                break;
            case R.id.btnW_X:
                setSelectedButton(btnW_X, Arrays.asList(btnA_B, btnC_D, btnE_F, btnG_H, btnI_J, btnK_L,  btnM_N, btnO_P, btnQ_R,
                        btnS_T, btnU_V, btnAll, btnY_Z));
                filteredByFirstLetter = "W";
                filteredBySecondLetter = "X";
                break;
            case R.id.btnY_Z:
                setSelectedButton(btnY_Z, Arrays.asList(btnA_B, btnC_D, btnE_F, btnG_H, btnI_J, btnK_L,  btnM_N, btnO_P, btnQ_R,
                        btnS_T, btnU_V, btnW_X, btnAll));
                filteredByFirstLetter = "Y";
                filteredBySecondLetter = "Z";
                break;
            case R.id.btnAllYears:
                filteredByYear = -1;
                setSelectedButton(btnAllYears, Arrays.asList(btnyear7, btnyear8, btnyear9, btnyear10, btnyear11,  btnyear12));
                break;
            case R.id.btnyear7:
                // The stored value is not the year shown on the button; it is the value compared
                // with each boarder's getY() in filteredBoarder(), and each year button has its
                // own fixed value.
                filteredByYear = 4;
                setSelectedButton(btnyear7, Arrays.asList(btnAllYears, btnyear8, btnyear9, btnyear10, btnyear11,  btnyear12));
                break;
            case R.id.btnyear8:
                filteredByYear = 10;
                setSelectedButton(btnyear8, Arrays.asList(btnyear7, btnAllYears, btnyear9, btnyear10, btnyear11,  btnyear12));
                break;
            case R.id.btnyear9:
                filteredByYear = 12;
                setSelectedButton(btnyear9, Arrays.asList(btnyear7, btnyear8, btnAllYears, btnyear10, btnyear11,  btnyear12));
                break;
            case R.id.btnyear10:
                filteredByYear = 7;
                setSelectedButton(btnyear10, Arrays.asList(btnyear7, btnyear8, btnyear9, btnAllYears,  btnyear11, btnyear12));
                break;
            case R.id.btnyear11:
                filteredByYear = 8;
                setSelectedButton(btnyear11, Arrays.asList(btnyear7, btnyear8, btnyear9, btnyear10, btnAllYears,  btnyear12));
                break;
            case R.id.btnyear12:
                filteredByYear = 9;
                setSelectedButton(btnyear12, Arrays.asList(btnyear7, btnyear8, btnyear9, btnyear10, btnyear11, btnAllYears));
                break;
        }
        // Runs for every button press, including pressing the button that is already selected.
        filteredBoarder();

    }

    /**
     * The caller must list every other button of the same group, or more than one button in that
     * group stays selected.
     */
    private void setSelectedButton(Button selectedButton, List<Button> notSelectedButton ){
        selectedButton.setSelected(true);
        for (Button button: notSelectedButton){
            button.setSelected(false);
        }

    }

    /**
     * Rebuilds filteredBoarder from the full boarder list using all three filters and then tells
     * the adapter. For example, with letters "M"/"N", year value 10 and location -1, only boarders
     * whose getL() starts with m or n, ignoring case, and whose getY() equals 10 are kept.
     */
    private void filteredBoarder(){
        filteredBoarder.clear();
        for (Boarder boarder: schoolData.getBoarderList()){
            // With both letters cleared by All, startsWith accepts every value, so only year and
            // location narrow the list.
            if(boarder.getL().toLowerCase().startsWith(filteredByFirstLetter.toLowerCase()) ||
                     boarder.getL().toLowerCase().startsWith(filteredBySecondLetter.toLowerCase())){
                // Only the year and location filters that are above zero are applied; -1 turns
                // each one off.
                if(filteredByYear > 0 && filteredByLocation > 0){
                    if(boarder.getY().equals(filteredByYear) && boarder.getLid().equals(filteredByLocation))
                        filteredBoarder.add(boarder);
                }else if(filteredByYear > 0){
                    if(boarder.getY().equals(filteredByYear))
                        filteredBoarder.add(boarder);
                }else if (filteredByLocation > 0){
                    if(boarder.getLid().equals(filteredByLocation))
                        filteredBoarder.add(boarder);
                }else
                    filteredBoarder.add(boarder);
            }
        }
        // The adapter is notified only after the whole list is rebuilt, so the grid never draws a
        // partly filled list.
        kioskAdapter.notifyDataSetChanged();

    }
}
