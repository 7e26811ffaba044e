/*
 * Builds a form for setting a schedule: a spinner of roll-call category labels taken from the
 * hosting activity's SchoolData, plus start and end time fields. Pressing save runs setSchedule,
 * which validates the fields and stores a new ARCSchedule in the static SchoolData.ARCSchedule. It
 * then shows a confirmation dialog and raises ScreenChangeRequested to go back to StaffMenu. The
 * spinner adapter is built with mainCtx, which depends on onAttach having run before onCreateView.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.BO.ARCSchedule;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.objects.RollCallCategory;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;

import java.util.ArrayList;
import java.util.Objects;

public class ArcScheduleFragment extends Fragment {
    private SchoolData schoolData;

    /**
     * Set in onAttach and used only as the spinner adapter's context.
     */
    Context mainCtx;
    EditText txt_StartTime, txt_EndTime;
    int rcatID = 0;
    Spinner ddlb_rcatID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset to zero each time the view is rebuilt, so no value from an earlier view carries
        // over.
        rcatID = 0;
        View layout = inflater.inflate(R.layout.fragment_arc_schedule, container, false);
        // The host must be a KioskActivity or the cast fails; requireNonNull throws if the
        // fragment is not attached.
        schoolData = ((KioskActivity) Objects.requireNonNull(getActivity())).getSchoolData();
        ddlb_rcatID = layout.findViewById(R.id.ddlb_rcatID);
        txt_StartTime = layout.findViewById(R.id.txt_StartTime);
        txt_EndTime = layout.findViewById(R.id.txt_EndTime);
        // Labels are added in the order getRollCallCategories returns them, so spinner position i
        // shows the i-th category's label.
        ArrayList<String> rccItems = new ArrayList<String>();
        for (RollCallCategory rcc : schoolData.getRollCallCategories()
        ) {
            rccItems.add(rcc.getLabel());

        }
        // The Fragment lifecycle calls onAttach before onCreateView, so mainCtx is already set
        // here.
        ArrayAdapter<String> rccAdapter = new ArrayAdapter<String>(mainCtx,
                R.layout.layout_spinner_item, rccItems);
        rccAdapter.setDropDownViewResource(R.layout.layout_spinner_dropdown);
        ddlb_rcatID.setAdapter(rccAdapter);
        Button btnSave = layout.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSchedule();
            }
        });


        return layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainCtx = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setSchedule() {
        // Both fields are checked for emptiness first, and only then is the start time's format
        // checked; the end time only has to be non-empty.
        if (!txt_StartTime.getText().toString().isEmpty() && !txt_EndTime.getText().toString().isEmpty()) {
            // matches() must cover the whole string: "09:30" passes, while "9:30" and "09:30 "
            // fail and show the format dialog.
            if (txt_StartTime.getText().toString().matches("\\d{2}:\\d{2}")) {
                ARCSchedule schedule = new ARCSchedule();
                // This stores the selected label text, not a numeric id; empty with no categories.
                schedule.rcatID = Objects.toString(ddlb_rcatID.getSelectedItem(), "");
                schedule.startTime = txt_StartTime.getText().toString();
                schedule.endTime = txt_EndTime.getText().toString();
                // The field is static, so each save replaces the single schedule shared by every
                // SchoolData user.
                SchoolData.ARCSchedule = schedule;
                Common.customDialog(getActivity(), null, "Schedule has been set");
                // The dialog is shown first, then the screen change to StaffMenu is requested.
                General.EventHappened("ScreenChangeRequested", "StaffMenu");
            }else{
                Common.customDialog(getActivity(),null,"start Time must bu like ??:??");
            }
        }else{
            Common.customDialog(getActivity(), null, "please Fill all field");
        }
    }
}
