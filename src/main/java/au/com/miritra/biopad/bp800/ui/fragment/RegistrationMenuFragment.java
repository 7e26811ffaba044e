/*
 * Staff-facing menu that chooses whether to register a PIN, a fingerprint or a card, for a boarder
 * or for a staff member. Each of the six buttons passes a person type to
 * PersonSelector.SelectPerson and, in the callback run when selection finishes, requests the
 * matching enrolment screen. That screen then reads the static PersonSelector.contactIDSelected
 * and personType fields to know whom to enrol. Back leads to StaffMenu through a one-off listener
 * that onDestroyView removes.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.MyLog;
import au.com.miritra.biopad.bp800.Util.PersonSelector;

public class RegistrationMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_registration_menu, container, false);
        // Button ids pair a person type with an enrolment method; the three boarder buttons differ
        // from the staff ones only in the type string passed.
        Button btn_boarder_pin = layout.findViewById(R.id.btn_boarder_pin);
        Button btn_boarder_fingerprint = layout.findViewById(R.id.btn_boarder_fingerprint);
        Button btn_boarder_card = layout.findViewById(R.id.btn_boarder_card);
        Button btn_staff_pin = layout.findViewById(R.id.btn_staff_pin);
        Button btn_staff_fingerprint = layout.findViewById(R.id.btn_staff_fingerprint);
        Button btn_staff_card = layout.findViewById(R.id.btn_staff_card);

        btn_boarder_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The "boarder" and "staff" strings must match the personType values that
                // SecuritySetPinFragment compares against, or no contact details are shown there.
                PersonSelector.SelectPerson("boarder", new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        // The selected contact ID is logged here because the next screen depends
                        // on it staying set in PersonSelector.
                        MyLog.Debug("Finished Person Selector: " + String.valueOf(PersonSelector.contactIDSelected));
                        // Screen names are matched exactly as written, including the lower-case
                        // first letter of securitySetCardFragment, so a rename has to change both
                        // this string and the screen switcher.
                        General.EventHappened("ScreenChangeRequested", "SecuritySetPinFragment");
                    }
                });
            }
        });

        btn_boarder_fingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PersonSelector.SelectPerson("boarder", new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        MyLog.Debug("Finished Person Selector: " + String.valueOf(PersonSelector.contactIDSelected));
                        General.EventHappened("ScreenChangeRequested", "SecuritySetFingerprintFragment");
                    }
                });
            }
        });

        btn_boarder_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PersonSelector.SelectPerson("boarder", new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        MyLog.Debug("Finished Person Selector: " + String.valueOf(PersonSelector.contactIDSelected));
                        General.EventHappened("ScreenChangeRequested", "securitySetCardFragment");
                    }
                });
            }
        });

        btn_staff_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Staff selection leads to the same enrolment screens as boarder selection; only
                // the person type stored for the next screen differs.
                PersonSelector.SelectPerson("staff", new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        MyLog.Debug("Finished Person Selector: " + String.valueOf(PersonSelector.contactIDSelected));
                        General.EventHappened("ScreenChangeRequested", "SecuritySetPinFragment");
                    }
                });
            }
        });

        btn_staff_fingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PersonSelector.SelectPerson("staff", new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        MyLog.Debug("Finished Person Selector: " + String.valueOf(PersonSelector.contactIDSelected));
                        General.EventHappened("ScreenChangeRequested", "SecuritySetFingerprintFragment");
                    }
                });
            }
        });

        btn_staff_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PersonSelector.SelectPerson("staff", new GeneralEvent() {
                    @Override
                    public void Callback(String eventName, Object payload) {
                        MyLog.Debug("Finished Person Selector: " + String.valueOf(PersonSelector.contactIDSelected));
                        General.EventHappened("ScreenChangeRequested", "securitySetCardFragment");
                    }
                });

            }
        });

        General.EventHappened("showMenuItem","btn_back");
        // The one-off listener sends the user back to StaffMenu.
        General.AddOneOffListener("btn_back_clicked",new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                General.EventHappened("ScreenChangeRequested","StaffMenu");
            }
        });

        return layout;
    }

    @Override
    public void onDestroyView() {
        // Removing the listener keeps a later back press on another screen from running this
        // screen's StaffMenu navigation.
        General.RemoveListener("btn_back_clicked");
        super.onDestroyView();
    }
}
