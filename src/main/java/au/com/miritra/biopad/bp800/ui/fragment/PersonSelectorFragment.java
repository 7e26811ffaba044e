/*
 * Shows a searchable list of either boarders or staff from the activity's SchoolData, choosing
 * which by the static PersonSelector.personType. Typing in the filter box rebuilds the adapter
 * with the entries whose getL or getF value contains the text, ignoring case. Tapping a row stores
 * its tag in PersonSelector.contactIDSelected and publishes "person_selected", so the listener of
 * that event reads the id from PersonSelector. The shared back button is shown and routed to the
 * staff menu through a one-off listener, which is removed when the view goes.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Adapters.PersonSelectorAdapter;
import au.com.miritra.biopad.bp800.Adapters.StaffSelectorAdapter;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.PersonSelector;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.Staff;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;

import java.util.ArrayList;
import java.util.Objects;

public class PersonSelectorFragment extends Fragment {

    private ListView lv_people;
    private BaseAdapter adapter;
    private SchoolData schoolData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_person_selector, container, false);

        // The host must be a KioskActivity. requireNonNull fails fast if the fragment is not
        // attached.
        schoolData = ((KioskActivity) Objects.requireNonNull(getActivity())).getSchoolData();

        General.EventHappened("showMenuItem", "btn_back");
        // A one-off listener, so back leads to StaffMenu only from this screen. onDestroyView
        // removes it if it never fired.
        General.AddOneOffListener("btn_back_clicked", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                General.EventHappened("ScreenChangeRequested", "StaffMenu");
            }
        });

        final EditText txt_filter = layout.findViewById(R.id.txt_filter);
        lv_people = layout.findViewById(R.id.lv_people);

        TextView txt_person_selector_title = layout.findViewById(R.id.txt_person_selector_title);

        // Any personType other than "boarder" or "staff" leaves the adapter null, so the list
        // starts empty.
        if (PersonSelector.personType.equals("boarder")) {
            txt_person_selector_title.setText("Select a Boarder");
            adapter = new PersonSelectorAdapter(getActivity(), schoolData.getReachInfo(), schoolData.getBoarderList());
        } else if (PersonSelector.personType.equals("staff")) {
            txt_person_selector_title.setText("Select a Staff Member");
            adapter = new StaffSelectorAdapter(getActivity(), schoolData.getReachInfo(), schoolData.getStaffList());
        }

        lv_people.setAdapter(adapter);
        lv_people.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped row's tag as an Integer, so each row view the adapters build
                // must carry an Integer tag.
                PersonSelector.contactIDSelected = (Integer) view.getTag();
                General.EventHappened("person_selected", null);
            }
        });

        txt_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased with the default locale, and the compared values are lowercased the
                // same way. For example, filter "BC" becomes "bc" and matches a value "ABCD".
                String filterString = txt_filter.getText().toString().toLowerCase();

                // This branch tests only "boarder", and every other type is filtered as staff.
                if (PersonSelector.personType.equals("boarder")) {
                    ArrayList<Boarder> filteredBoarder = new ArrayList<>();

                    if (filterString.equals("")) {
                        // An empty filter shows the full list itself, not a copy.
                        filteredBoarder = schoolData.getBoarderList();
                    } else {
                        for (Boarder c : schoolData.getBoarderList()) {
                            //check if the item can be found in the boarder list and if so, add it to the list
                            if (c.getL().toLowerCase().contains(filterString) || c.getF().toLowerCase().contains(filterString)) {
                                filteredBoarder.add(c);
                            }
                        }
                    }

                    adapter = new PersonSelectorAdapter(getActivity(), schoolData.getReachInfo(), filteredBoarder);
                    // A new adapter is made on each change, and invalidateViews redraws the rows
                    // from it.
                    lv_people.setAdapter(adapter);
                    lv_people.invalidateViews();
                } else {
                    // Staff
                    ArrayList<Staff> filtredStaff = new ArrayList<>();

                    if (filterString.equals("")) {
                        filtredStaff = schoolData.getStaffList();
                    } else {
                        for (Staff staff : schoolData.getStaffList()) {
                            //check if the item can be found in the staff list and if so, add it to the list
                            if (staff.getL().toLowerCase().contains(filterString) || staff.getF().toLowerCase().contains(filterString)) {
                                filtredStaff.add(staff);
                            }
                        }
                    }

                    adapter = new StaffSelectorAdapter(getActivity(), schoolData.getReachInfo(), filtredStaff);
                    lv_people.setAdapter(adapter);
                    lv_people.invalidateViews();
                }
            }
        });
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Removes the back listener in case the user leaves this screen without pressing back, so
        // a later screen's back is not sent to StaffMenu.
        General.RemoveListener("btn_back_clicked");
        super.onDestroyView();
    }
}
