package au.com.miritra.biopad.bp800.ui.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.Security;
import au.com.miritra.biopad.bp800.Util.UtilsPhoto;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.LeaveReq;
import au.com.miritra.biopad.bp800.objects.LeaveType;
import au.com.miritra.biopad.bp800.objects.Loc;
import au.com.miritra.biopad.bp800.objects.Lookups;
import au.com.miritra.biopad.bp800.service.BaseSubscriber;
import au.com.miritra.biopad.bp800.service.ExceptionHandle;
import au.com.miritra.biopad.bp800.service.RetrofitClient;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;

import com.orhanobut.hawk.Hawk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landing screen for the boarder in SchoolData.sisoSelectedBoarder. It shows their house, year,
 * room, location and next leave, and sends them to leave, on-campus or off-campus moves. All of
 * these read and write that shared static boarder.
 */
public class SisoLandingFragment extends Fragment {

    //region [ Private Vars ]
    private SchoolData schoolData;
    private LeaveReq nextLeaveRequest = null;
    /**
     * gotSig and gotStaffPIN live as long as this instance. Once set, a re-run of doNextLeave or
     * sisoToLeave skips the signature or PIN step.
     */
    private boolean gotSig = false;
    private String sigData = "";
    private boolean gotStaffPIN = false;
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_siso_landing, container, false);

        //get the schoolData member
        schoolData = ((KioskActivity) Objects.requireNonNull(getActivity())).getSchoolData();

        //get UI components
        ImageView img_boarder_photo  = layout.findViewById(R.id.img_boarder_photo);
                  img_loc_circle     = layout.findViewById(R.id.img_loc_circle);
        TextView txt_boarder_name    = layout.findViewById(R.id.txt_boarder_name);
        TextView txt_boarder_house_label    = layout.findViewById(R.id.txt_boarder_house_label);
        TextView txt_boarder_year_label    = layout.findViewById(R.id.txt_boarder_year_label);
        TextView txt_boarder_room_label    = layout.findViewById(R.id.txt_boarder_room_label);
                 txt_boarder_location_label = layout.findViewById(R.id.txt_boarder_location_label);
        ll_next_leave  = layout.findViewById(R.id.ll_next_leave);
                  txt_nl_leave_type = layout.findViewById( R.id.txt_nl_leave_type);
                 txt_nl_leave_date = layout.findViewById(R.id.txt_nl_leave_date);
                 txt_nl_destination = layout.findViewById(R.id.txt_nl_destination);
                  txt_nl_host = layout.findViewById(R.id.txt_nl_host);
        LinearLayout ll_nextleave = layout.findViewById(R.id.ll_nextleave);
        LinearLayout ll_oncampus = layout.findViewById(R.id.ll_oncampus);
        LinearLayout ll_offcampus = layout.findViewById(R.id.ll_offcampus);

        //add event listeners
        ll_nextleave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { doNextLeave();
            }
        });

        ll_oncampus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { doOnCampus();
            }
        });

        ll_offcampus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { doOffCampus();
            }
        });

        //set the UI values
        if (SchoolData.sisoSelectedBoarder != null) {
            //set the name
            txt_boarder_name.setText(UtilsSchool.getBoarderName(SchoolData.sisoSelectedBoarder, schoolData.getReachInfo()));

            //set the photo
            UtilsPhoto.loadPhoto(getActivity(), SchoolData.sisoSelectedBoarder, schoolData.getReachInfo(),"64", img_boarder_photo);

            //get the necessary lookups
            Lookups houseLookup = UtilsSchool.getLookupByItemID(schoolData.getContactLookups(), SchoolData.sisoSelectedBoarder.getH());
            Lookups yearLookup = UtilsSchool.getLookupByItemID(schoolData.getContactLookups(), SchoolData.sisoSelectedBoarder.getY());
            Loc loc = UtilsSchool.getLocationByLocID(schoolData.getLocationList(), SchoolData.sisoSelectedBoarder.getLid());
            // Fetched once here and again on loc_update. doNextLeave acts on whatever value was
            // fetched last.
            nextLeaveRequest = UtilsSchool.getBoarderNextLeaveRequest(schoolData.getLeaveLocation(), SchoolData.sisoSelectedBoarder.getCid());

            //set the labels
            if (houseLookup == null) {
                txt_boarder_house_label.setText(UtilsSchool.getHouseLabel(schoolData.getReachInfo()) + ": Unknown House");
            } else {
                txt_boarder_house_label.setText(UtilsSchool.getHouseLabel(schoolData.getReachInfo()) + ": " + houseLookup.getLabel());
            }

            if (yearLookup == null) {
                txt_boarder_year_label.setText(UtilsSchool.getYearLabel(schoolData.getReachInfo()) + ": Unknown Year");
            } else {
                txt_boarder_year_label.setText(UtilsSchool.getYearLabel(schoolData.getReachInfo()) + ": " +  yearLookup.getLabel());
            }

            //handle the room
            if (SchoolData.sisoSelectedBoarder.getRoom().equals("")) {
                txt_boarder_room_label.setText("Room: N/A");
            } else {
                txt_boarder_room_label.setText("Room: " + SchoolData.sisoSelectedBoarder.getRoom());
            }

            //set the location label
            if (loc == null) {
                txt_boarder_location_label.setText("Unknown Location");
            } else {
                txt_boarder_location_label.setText(loc.getL());
                // The circle's background must be a GradientDrawable, or this cast throws. The
                // colour only changes when a location is found.
                GradientDrawable circle = (GradientDrawable) img_loc_circle.getBackground();
                        circle.setColor(UtilsSchool.getColorFromString(loc.getC()));
            }

            //handle the leave request display
            if (nextLeaveRequest == null) {
                ll_next_leave.setVisibility(View.GONE);
            } else {
                //show the element
                ll_next_leave.setVisibility(View.VISIBLE);

                //get the leave type to display name + location
                LeaveType lt = UtilsSchool.getLeaveTypeByTypeID(schoolData.getLeaveTypes(), nextLeaveRequest.getTypeID());

                //use the name or N/A
                if (lt == null) {
                    txt_nl_leave_type.setText("Unknown ConfigLeave Type");
                } else {
                    txt_nl_leave_type.setText(lt.getLabel());
                }

                txt_nl_host.setText("No Host Necessary");

                //set the destination
                txt_nl_destination.setText(nextLeaveRequest.getDestination());

                //set the date of the leave
                if (nextLeaveRequest != null && nextLeaveRequest.getLeaveDate() != null) {
                    txt_nl_leave_date.setText(Common.getDateStringFromDate(nextLeaveRequest.getLeaveDate(), schoolData.getReachInfo().getDateFormat()));
                }
            }
        }

        //enable the back button
        General.EventHappened("showMenuItem", "btn_back");

        // One-off listener, so only the first back press is handled. sisoToLeave removes it if
        // leave is taken first.
        General.AddOneOffListener("btn_back_clicked", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                //send us back to the default view
                General.EventHappened("ScreenChangeRequested", "defaultView");
            }
        });

        //handle when the location changes so we can refresh the display; onDestroyView removes it
        General.AddListener("siso_landing_loc_update", "loc_update", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                // Events may arrive off the main thread, so views are only touched on the UI
                // thread.
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    public void run() {
                        //update the selected boarder
                        if (schoolData.getBoarderList().size() > 0) {
                            // Swaps in the fresh Boarder with the same cid, so the location below
                            // reflects new data. With no match the old object stays. With several
                            // matches the last one wins.
                            for (Boarder boarder : schoolData.getBoarderList()) {
                                if (boarder.getCid().equals(SchoolData.sisoSelectedBoarder.getCid())) {
                                    SchoolData.sisoSelectedBoarder = boarder;
                                }
                            }
                        }

                        //reset the display
                        Loc loc = UtilsSchool.getLocationByLocID(schoolData.getLocationList(), SchoolData.sisoSelectedBoarder.getLid());

                        //handle the location display
                        if (loc == null) {
                            txt_boarder_location_label.setText("Unknown Location");
                        } else {
                            txt_boarder_location_label.setText(loc.getL());
                            GradientDrawable circle = (GradientDrawable) img_loc_circle.getBackground();
                                    circle.setColor(Common.GetColour_FromString(loc.getC()));
                        }

                        //get the boarder's next leave
                        nextLeaveRequest = UtilsSchool.getBoarderNextLeaveRequest(schoolData.getLeaveLocation(), SchoolData.sisoSelectedBoarder.getCid());

                        //handle the leave request display
                        if (nextLeaveRequest == null) {
                            ll_next_leave.setVisibility(View.GONE);
                        } else {
                            //show the element
                            ll_next_leave.setVisibility(View.VISIBLE);

                            //get the leave type to display name + location
                            LeaveType lt = UtilsSchool.getLeaveTypeByTypeID(schoolData.getLeaveTypes(), nextLeaveRequest.getTypeID());

                            //use the name or N/A
                            if (lt == null) {
                                txt_nl_leave_type.setText("Unknown ConfigLeave Type");
                            } else {
                                txt_nl_leave_type.setText(lt.getLabel());
                            }

                            txt_nl_host.setText("No Host Necessary");

                            //set the destination
                            txt_nl_destination.setText(nextLeaveRequest.getDestination());

                            //set the date of the leave
                            if (nextLeaveRequest.getLeaveDate() != null) {
                                txt_nl_leave_date.setText(Common.getDateStringFromDate(nextLeaveRequest.getLeaveDate(), schoolData.getReachInfo().getDateFormat()));
                            }
                        }
                    }
                });
            }
        });

        return layout;
    }

    //region [ leave functions ]
    private void doNextLeave() {
        //if boarder = gated/campus restricted > dialog

        if(UtilsSchool.isBoarderGated(SchoolData.sisoSelectedBoarder)) {
            Common.customDialog(getActivity(), null, "Boarder is Gated/Campus Restricted");
            return;
        }

        //check to make sure there is a leave request
        if (nextLeaveRequest == null) {
            Common.customDialog(getActivity(), null, "I'm sorry but you have no leave coming up.");
            return;
        }

        //we got a leave request!
        Date now = new Date();
        // The leave date must match this exact pattern in the device time zone. A parse failure
        // leaves ld null and shows the LD == NULL dialog.
        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date ld = null;
        try {
            ld = output.parse(nextLeaveRequest.getLeaveDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //error if LD = null
        if (ld == null) {
            Common.customDialog(getActivity(), null, "There was an error processing this request. [LD == NULL]");
            return;
        }

        //check to see that we can leave the boarder at this point
        Integer sisoWindow = UtilsSchool.convertObjectToInteger(schoolData.getReachInfo().getSisoWindow(), 12);
        // Leave is allowed once the leave date is less than the window ahead, or already past. For
        // example, with a 12-hour window at 08:00 the limit is 20:00. A leave at 18:00 passes and
        // one at 21:00 is refused.
        if (Common.AddTimeToDate(now, Calendar.HOUR_OF_DAY, sisoWindow).after(ld)) {

            //does the signature need to be captured
            String capKiosk = UtilsSchool.convertObjectToString(schoolData.getSignature().getCapKiosk(), "0");
            String leaveTo  = UtilsSchool.convertObjectToString(schoolData.getSignature().getLeaveTo(), "0");
            // A signature is needed only when both settings are "1". Missing values count as "0".
            boolean requiresSignature = capKiosk.equals("1") && leaveTo.equals("1");

            //either go to the signature or do the leave
            if (requiresSignature && !gotSig) {
                //we need the signature, go get it
                General.EventHappened("ScreenChangeRequested", "SignatureFragment");

                //wait for the signature received
                General.AddOneOffListener("signature_received", new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        //populate the signature data
                        sigData = (String) payload;

                        //toggle the gotSignature flag
                        gotSig = true;

                        General.EventHappened("ScreenChangeRequested", "SisoLandingFragment");

                        // Re-entry is needed because leave is only taken from the else branch
                        // below.
                        doNextLeave();
                    }
                });
            } else {
                //we have all the info we need
                General.EventHappened("ScreenChangeRequested", "defaultView");

                //simply do the leave
                sisoToLeave();
            }
        } else {
            //boarder is trying to leave before the acceptable window
            Common.customDialog(getActivity(), null, "Can't leave more than " + (sisoWindow==1 ? "1 hour" : sisoWindow + " hours") + " before the ConfigLeave Date");
        }
    }
    //endregion

    @Override
    public void onDestroyView() {
        // The loc_update listener goes with the views it redraws.
        General.RemoveSpecificListener("siso_landing_loc_update");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //region [ location functions ]
    private void doOnCampus() {

        //if boarder = gated/campus restricted > dialog
        if(UtilsSchool.isBoarderGated(SchoolData.sisoSelectedBoarder)) {
            Common.customDialog(getActivity(), null, "Boarder is Gated/Campus Restricted");
            return;
        }

        //set the parameter
                SchoolData.SISO_Locations_OnCampus = true;

        //go to the location fragment
        General.EventHappened("ScreenChangeRequested", "siso_locations");
    }

    private void doOffCampus() {
        // If the Boarder is gated > customDialog

        if (UtilsSchool.isBoarderGated(SchoolData.sisoSelectedBoarder)) {
            Common.customDialog(getActivity(), null, "Boarder is Gated/Campus Restricted");
            return;
        }

        //set the parameter
        SchoolData.SISO_Locations_OnCampus = false;

        //go to the location fragment
        General.EventHappened("ScreenChangeRequested", "siso_locations");
    }

    private void sisoToLeave() {
        // The setting must be non-null. After a successful PIN, gotStaffPIN makes the recursive
        // call below go straight to the leave.
        if (schoolData.getConfigLeaveInfo().getLeaveRequiresStaffPIN().equals("1") && !gotStaffPIN) {
            //get PIN for Staff Member Doing the Leave
            Security.RequestPIN(getActivity(), "STAFF", "SISO to ConfigLeave", schoolData.getReachInfo(), schoolData.getStaffList(), schoolData.getBoarderList(), new GeneralEvent() {
                @Override
                public void Callback(String eventName, Object payload) {
                    // A null payload means no staff member was identified. The flag stays false,
                    // so the next attempt asks again.
                    if (payload == null) {
                        Common.customDialog(getActivity(), null, "Failed to identify Staff Member. Please try again");
                    } else {
                        //1 - show the next screen
                        General.EventHappened("ScreenChangeRequested", "defaultView");

                        //2 - Mark the flag so I don't call this again
                        gotStaffPIN = true;

                        sisoToLeave();
                    }
                }
            });

            //do the screen change request - so we get keypad
            General.EventHappened("ScreenChangeRequested", "pin");
        } else {
            //GO DO THE LEAVE
            //refresh the screen, and go back to default view
            int leaveLocLocation = Integer.parseInt(schoolData.getReachInfo().getLeaveLocLocation());
            int locID = 0;

            //Start building the json object
            JSONObject payload = new JSONObject();
            try {
                payload.put("cid", String.valueOf(SchoolData.sisoSelectedBoarder.getCid()));
                payload.put("reqID", nextLeaveRequest.getRequestID());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Kept so that a failed request can put the boarder and the leave back.
            final Boarder boarder = SchoolData.sisoSelectedBoarder;
            final LeaveReq leave = nextLeaveRequest;
            final Integer oldLid = boarder.getLid();
            final String oldActualLeaveDate = leave.getActualLeaveDate();

            //build the leavelocs changes to the leave request
            nextLeaveRequest.setActualLeaveDate("1970-01-01 00:00:00");

            //attempt to get the locID from the leave request type
            LeaveType lt = UtilsSchool.getLeaveTypeByTypeID(schoolData.getLeaveTypes(), nextLeaveRequest.getTypeID());

            // Location rule: a "locID" greater than 0 in the leave type's general properties wins.
            // With no type, bad JSON, or a missing or non-positive locID, the school's leave
            // location is used.
            if (lt == null) {
                //set the location id to the school's leave location
                locID = leaveLocLocation;
            } else {
                JSONObject pg = null;

                //turn the leave type's general properties into json
                try {
                    pg = new JSONObject(lt.getPropGeneral());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //check for json tho
                if (pg != null) {
                    int pgLocID = Common.GetInt(pg, "locID", 0);
                    //prop general locID
                    if (pgLocID > 0) {
                        locID = pgLocID;
                    }
                }
            }

            //check the location id
            try {
                // 0 means no usable locID was found on the leave type. The local boarder is moved
                // too, so loc_update shows the new location at once.
                if (locID == 0) {
                    payload.put("lid", String.valueOf(leaveLocLocation));
                    SchoolData.sisoSelectedBoarder.setLid(leaveLocLocation);
                } else {
                    payload.put("lid", String.valueOf(locID));

                    //update it in the object locally
                    SchoolData.sisoSelectedBoarder.setLid(locID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The staff member whose PIN approved the leave; empty when no staff PIN was taken.
            String contactID = "";

            if (gotStaffPIN && Security.identifiedStaff != null) {
                contactID = String.valueOf(Security.identifiedStaff.getCid());
            }

            String baseURl = Hawk.get(Preferences.key_school_baseurl);
            String token = Hawk.get(Preferences.key_school_token);
            RetrofitClient.getInstance(getActivity(), baseURl)
                    .createBaseApi().sisoToLeave(token,
                    "[" + payload.toString() + "]", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                    contactID,  new BaseSubscriber<ResponseBody>(getActivity()) {
                        // The call is asynchronous. The local changes below go ahead without
                        // waiting, and onError puts them back when the server did not take them.
                        @Override
                        public void onError(ExceptionHandle.ResponeThrowable e) {
                            boarder.setLid(oldLid);
                            leave.setActualLeaveDate(oldActualLeaveDate);
                            General.EventHappened("loc_update", null);
                            General.EventHappened("displayShortToast", "We can't Update Location ,Please Try again");
                        }

                        @Override
                        public void onNext(ResponseBody response) {
                        }
                    });

            //1 - notify that the location changed
            General.EventHappened("loc_update", null);

            //2 - hide the back button
            General.EventHappened("hideMenuItem", "btn_back");

            //3 - remove the listener we made
            General.RemoveListener("btn_back_clicked");

            //4 - show the next screen
            General.EventHappened("ScreenChangeRequested", "defaultView");
        }
    }
    //endregion

    //region [ On-Screen Control Members ]
    ImageView img_loc_circle;
    TextView txt_boarder_location_label;
    LinearLayout ll_next_leave;
    TextView txt_nl_leave_type;
    TextView txt_nl_leave_date;
    TextView txt_nl_destination;
    TextView txt_nl_host;
    //endregion

    @Override
    public void onResume() {

        // Posted before super.onResume, each time the screen comes back into view.
        General.EventHappened("hideLeftFrame", "true");

        super.onResume();
    }
}
