/*
 * Shows a numeric keypad for PIN entry and turns either a typed PIN or a fingerprint scan into a
 * "PINEntered" event carrying an IdentityPayload, whose type field tells the two sources apart.
 * onCreateView builds the keypad, toggles menu items through General events, registers back-button
 * listeners and, depending on Common.fpScanner, a scan listener on one of two scanner controllers.
 * The scanListener field holds that listener until onDestroyView, which picks the controller to
 * remove it from with the same fpScanner test. fpScanner should therefore have the same value at
 * destroy time as at creation.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.FP.FPMessage;
import au.com.miritra.biopad.bp800.FP.OrigFBController;
import au.com.miritra.biopad.bp800.FP.USBFPController;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.IdentityPayload;
import au.com.miritra.biopad.bp800.Util.MyLog;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.Security;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;

import java.util.Objects;

public class PinFragment extends Fragment {
    /**
     * Taken from the hosting KioskActivity in onCreateView and read later by the back-button
     * listener to choose between the headless and standard kiosk screens.
     */
    private  SchoolData schoolData;
    /**
     * Holds the digits typed so far; the digit and delete buttons rewrite its text and the OK
     * button reads it.
     */
    private  EditText pinCode;
    /**
     * Kept so onDestroyView can remove the same listener instance it registered; it stays null
     * when fpScanner is neither 1 nor 2.
     */
    private  FPMessage scanListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View layout = inflater.inflate(R.layout.fragment_pin, container, false);
        // Toolbar items are changed only by event name, so whatever listens for hideMenuItem and
        // showMenuItem decides what actually happens.
        General.EventHappened("hideMenuItem","btn_settings");
        General.EventHappened("hideMenuItem","btn_menu");

        General.EventHappened("showMenuItem","btn_back");

        // A second one-off listener for the same event is added at the end of onCreateView; which
        // of them runs on a back press depends on how General keeps listeners registered under one
        // name.
        General.AddOneOffListener("btn_back_clicked", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                 General.EventHappened("ScreenChangeRequested", "defaultView");
            }
        });

        // requireNonNull throws if the fragment is not attached, and the cast throws
        // ClassCastException if the host is not a KioskActivity.
        schoolData = ((KioskActivity)Objects.requireNonNull(getActivity())).getSchoolData();
        pinCode = layout.findViewById(R.id.pinCode);
        TextView txt_pin_type = layout.findViewById(R.id.txt_pin_type);
        TextView txt_pin_reason = layout.findViewById(R.id.txt_pin_reason);
        // Security.PINType and PINReason are static fields, so they must be set before this screen
        // is created to show the right prompt.
        txt_pin_type.setText(Security.PINType);
        txt_pin_reason.setText(Security.PINReason);


        Button btn_1 = layout.findViewById(R.id.btn_1);
        Button btn_2 = layout.findViewById(R.id.btn_2);
        Button btn_3 = layout.findViewById(R.id.btn_3);
        Button btn_4 = layout.findViewById(R.id.btn_4);
        Button btn_5 = layout.findViewById(R.id.btn_5);
        Button btn_6 = layout.findViewById(R.id.btn_6);
        Button btn_7 = layout.findViewById(R.id.btn_7);
        Button btn_8 = layout.findViewById(R.id.btn_8);
        Button btn_9 = layout.findViewById(R.id.btn_9);
        Button btn_0 = layout.findViewById(R.id.btn_0);
        Button btn_del = layout.findViewById(R.id.btn_del);
        Button btn_ok = layout.findViewById(R.id.btn_ok);


        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each digit button appends its digit to the current text, for example "12"
                // becomes "123"; nothing here limits the length.
                pinCode.setText(pinCode.getText().toString() + "1");
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pinCode.setText(pinCode.getText().toString() + "2");
            }
        });
        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pinCode.setText(pinCode.getText().toString() + "3");
            }
        });

        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pinCode.setText(pinCode.getText().toString() + "4");
            }
        });
        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pinCode.setText(pinCode.getText().toString() + "5");
            }
        });
        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pinCode.setText(pinCode.getText().toString() + "6");
            }
        });
        btn_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pinCode.setText(pinCode.getText().toString() + "7");
            }
        });
        btn_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pinCode.setText(pinCode.getText().toString() + "8");
            }
        });
        btn_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pinCode.setText(pinCode.getText().toString() + "9");
            }
        });
        btn_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pinCode.setText(pinCode.getText().toString() + "0");
            }
        });
        // Returning true consumes the long press, so the short-click handler below does not also
        // remove a character after the field is cleared.
        btn_del.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pinCode.setText("");
                return true;
            }
        });
        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The guard is needed because on an empty entry substring(0, -1) would throw
                // StringIndexOutOfBoundsException; otherwise the last character is dropped, so
                // "123" becomes "12".
                if(pinCode.getText().toString().length()>0)
                {
                    pinCode.setText(pinCode.getText().toString().substring(0,pinCode.getText().toString().length() - 1));
                }


            }

        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty entry aborts and returns to the default view. Any other entry is sent
                // unchecked, so even a single digit such as "1" reaches PINEntered listeners.
                final String pcode = pinCode.getText().toString();
                if(pcode.equals("")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Common.customDialog(getActivity(), null, "ABORTING ACTION! NO ACTIONS WERE PERFORMED");
                        }
                    });
                    // The screen change is requested before PINABORTED is sent, so PINABORTED
                    // listeners run after the navigation request.
                    General.EventHappened("ScreenChangeRequested", "defaultView");
                    General.EventHappened("PINABORTED", null);
                }
                else {
                    IdentityPayload payload = new IdentityPayload();
                    payload.type = "PinFragment";
                    // For a keypad entry the data is the PIN String, while scans pass the
                    // scanner's object, so PINEntered listeners must check type before using data.
                    payload.data = pcode;
                    General.EventHappened("PINEntered", payload);
                }


            }
        });

        // fpScanner picks the scanner driver: 1 or 2. Any other value registers no scan listener,
        // so only the keypad works. Each driver's message text must match exactly. onDestroyView
        // removes the scan listener, so each screen's scans are reported once.
        if (Common.fpScanner == 1){
            // The assignment inside the call stores the listener in scanListener so onDestroyView
            // can remove it.
            OrigFBController.AddScanListener(scanListener = new FPMessage() {
                @Override
                public void Payload(String message, Object data) {
                    if(message.equals("FINGERPRINT DETECTED")) {
                        // This check keeps scans that arrive while another screen is current
                        // from being reported as PIN entries.
                        if(KioskActivity.CurrentScreen.equals("pin")) {
                            // Do for Pin View
                            IdentityPayload payload = new IdentityPayload();
                            payload.type = "FingerPrint";
                            payload.data = data;
                            General.EventHappened("PINEntered", payload);
                        }
                    }
                }
            });
        } else if(Common.fpScanner == 2){
            USBFPController.AddScanListener(scanListener = new FPMessage() {
                @Override
                public void Payload(String message, Object data) {
                    if(message.equals("New Fingerprint Data Available")) {

                        if (KioskActivity.CurrentScreen.equals("pin")) {
                            // Do for Pin View
                            MyLog.Debug("PinFragment DIALOG Found " + data.toString());
                            IdentityPayload payload = new IdentityPayload();
                            payload.type = "FingerPrint";
                            payload.data = data;
                            General.EventHappened("PINEntered", payload);
                        }
                    }
                }
            });
        }

        General.EventHappened("showMenuItem","btn_back");
        General.AddOneOffListener("btn_back_clicked", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                // Back is hidden before navigating so the button does not stay visible on the next
                // screen.
                General.EventHappened("hideMenuItem","btn_back");
                // && binds tighter than ||, so the kiosk is headless when reach info exists and
                // either HeadlessKiosk is "1" or HeadlessBiopad is "1". For example HeadlessKiosk
                // "0" with HeadlessBiopad "1" gives headlessKiosk, and null reach info gives
                // standardKiosk.
                if(schoolData.getReachInfo() != null && (schoolData.getReachInfo().getHeadlessKiosk().equals("1") || schoolData.getReachInfo().getHeadlessBiopad() != null && schoolData.getReachInfo().getHeadlessBiopad().equals("1"))){
                    General.EventHappened("ScreenChangeRequested", "headlessKiosk");
                }else{
                    General.EventHappened("ScreenChangeRequested", "standardKiosk");
                }
            }
        });


        return layout;
    }
    private void handleFPData(Object data){

    }

    @Override
    public void onDestroyView() {
        // Removes the pending back listener, so a later back press on another screen does not run
        // this screen's navigation, and the scan listener.
        General.RemoveListener("btn_back_clicked");
        // When fpScanner is neither 1 nor 2 no scan listener was registered, so nothing is
        // removed.
        if (Common.fpScanner == 1){
            OrigFBController.RemoveScanListener(scanListener);
        } else if(Common.fpScanner == 2){
            USBFPController.RemoveScanListener(scanListener);
        }
        super.onDestroyView();
    }

}
