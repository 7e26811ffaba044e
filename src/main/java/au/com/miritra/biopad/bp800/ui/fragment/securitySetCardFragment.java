/*
 * Lets staff assign a scanned card or dongle code to the contact picked in PersonSelector. A code
 * can come from three sources: the generic card controller, CardController4, or the serial port.
 * The two controllers pass it on as a "cardScanned" general event, and the serial port calls
 * receiveData directly; either way the code lands in cardCode and is shown on screen. Pressing OK
 * sends the code and the contact id to the server. On success an Ident is added to the matching
 * in-memory Boarder or Staff, and "btn_back_clicked" is raised, which a listener turns into a
 * change to the StaffMenu screen. Every listener registered in onCreateView is removed in
 * onDestroyView, and each handler checks KioskActivity.CurrentScreen before it acts.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.ReceiveDataListener;
import android_serialport_api.SerialPortPlus;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.BO.CardScanData;
import au.com.miritra.biopad.bp800.Card.CardController4;
import au.com.miritra.biopad.bp800.Card.GenericCardController1;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.ThreadMessage;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.PersonSelector;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.UtilsPhoto;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.Ident;
import au.com.miritra.biopad.bp800.objects.Staff;
import au.com.miritra.biopad.bp800.service.BaseSubscriber;
import au.com.miritra.biopad.bp800.service.ExceptionHandle;
import au.com.miritra.biopad.bp800.service.RetrofitClient;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Implements ReceiveDataListener so the SerialPortPlus built in onCreateView can call receiveData
 * and onError on this fragment.
 */
public class securitySetCardFragment extends Fragment implements ReceiveDataListener {

    private SchoolData schoolData = null;
    private TextView rfidCode;
    /**
     * An empty string means no code has been read yet, and doSetCard checks exactly this before
     * sending. The last code read from any source replaces the earlier one.
     */
    private String cardCode = "";
    private SerialPortPlus serialPortPlus;
    private ImageView img_photo;
    private TextView txt_card_status;
    /**
     * The same listener instances are kept so that onDestroyView can hand them back to the static
     * RemoveListener calls.
     */
    private ThreadMessage genericCardListener, cardController4Listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_security_set_card, container, false);
        // The host must be a KioskActivity, or the cast throws ClassCastException. A detached
        // fragment makes requireNonNull throw.
        schoolData = ((KioskActivity) Objects.requireNonNull(getActivity())).getSchoolData();

        // Reset on every view creation so that a code read on an earlier visit to this screen
        // cannot be submitted again.
        cardCode = "";

        GenericCardController1.AddListener(genericCardListener = new ThreadMessage() {
            @Override
            public void Payload(int messageType, Object data) {
                // Only message type 2 carries a code, as a CardScanData whose hex form is used.
                // The listener is registered through a static call, so the CurrentScreen check
                // keeps it from acting while another screen is showing.
                if (messageType == GenericCardController1.CARD_SCANNED && KioskActivity.CurrentScreen.equals("securitySetCardFragment")) {
                    General.EventHappened("cardScanned", ((CardScanData) data).hexData);
                }
            }
        });

        // Beeps on INIT_SUCCESS and starts listening, and beeps on CARD_SCANNED and forwards the
        // code. Other message types are ignored, as are all messages while another screen is
        // current.
        CardController4.AddListener(cardController4Listener = new ThreadMessage() {
            @Override
            public void Payload(int messageType, Object data) {
                if (KioskActivity.CurrentScreen.equals("securitySetCardFragment")) {
                    switch (messageType) {
                        case CardController4.INIT_SUCCESS:
                            Common.MakeBeepSound();
                            // Listening starts only once the controller reports a successful init.
                            // Because this listener is registered before Init is called below, a
                            // receiver is ready for that message.
                            CardController4.Listen();
                            break;
                        case CardController4.CARD_SCANNED:
                            Common.MakeBeepSound();
                            // String.valueOf turns whatever object the controller passes into
                            // text. A null value becomes the text "null", which is not empty, so
                            // doSetCard would accept it.
                            General.EventHappened("cardScanned", String.valueOf(data));
                            break;
                    }
                }
            }
        });

        if (getActivity() != null) {
            CardController4.Init(getActivity());
        }

        img_photo = layout.findViewById(R.id.img_photo);
        TextView txt_contact_name = layout.findViewById(R.id.txt_contact_name);
        TextView txt_contact_type = layout.findViewById(R.id.txt_contact_type);
        TextView txt_grade_value = layout.findViewById(R.id.txt_grade_value);
        TextView txt_house_value = layout.findViewById(R.id.txt_house_value);
        TextView txt_room_value = layout.findViewById(R.id.txt_room_value);
        TextView txt_phone_value = layout.findViewById(R.id.txt_phone_value);
        TextView txt_email_value = layout.findViewById(R.id.txt_email_value);
        rfidCode = layout.findViewById(R.id.rfidCode);
        Button btn_ok = layout.findViewById(R.id.btn_ok);
        Button btn_cancel = layout.findViewById(R.id.btn_cancel);
        txt_card_status = layout.findViewById(R.id.txt_card_status);
        txt_card_status.setText("Awaiting Card or Dongle to be scanned");

        // When contactIDSelected is 0, the detail fields are left as the layout defines them.
        if (PersonSelector.contactIDSelected != 0) {
            // Both lists are searched with the same id, and personType decides which match is
            // shown. A match in the other list is ignored, so at most one branch fills the fields.
            Boarder boarderContact = UtilsSchool.getBoarderByCID(schoolData.getBoarderList(), PersonSelector.contactIDSelected);
            Staff staffContact = UtilsSchool.getStaffByCID(schoolData.getStaffList(), PersonSelector.contactIDSelected);
            if (boarderContact != null) {
                if (PersonSelector.personType.equals("boarder")) {
                    txt_contact_name.setText(UtilsSchool.getBoarderName(boarderContact, schoolData.getReachInfo()));
                    txt_contact_type.setText("BOARDER");
                    txt_grade_value.setText("Year " + boarderContact.getY());
                    txt_house_value.setText(String.valueOf(boarderContact.getH()));
                    txt_room_value.setText("ROOM " + boarderContact.getRoom());
                    txt_phone_value.setText(String.valueOf(boarderContact.getM()));
                    txt_email_value.setText(String.valueOf(boarderContact.getE()));
                    UtilsPhoto.loadPhoto(getActivity(), boarderContact.getPh(), schoolData.getReachInfo(), "300", img_photo);
                }
            }

            if (staffContact != null) {
                if (PersonSelector.personType.equals("staff")) {
                    // Staff names are shown as last name, comma, first name. Boarder names instead
                    // go through UtilsSchool.getBoarderName.
                    txt_contact_name.setText(staffContact.getL() + ", " + staffContact.getF());
                    txt_contact_type.setText("STAFF");
                    txt_grade_value.setText("Year " + staffContact.getY());
                    txt_house_value.setText(String.valueOf(staffContact.getH()));
                    txt_room_value.setText("ROOM " + staffContact.getRoom());
                    txt_phone_value.setText(String.valueOf(staffContact.getM()));
                    txt_email_value.setText(String.valueOf(staffContact.getE()));
                    UtilsPhoto.loadPhoto(getActivity(), staffContact.getPh(), schoolData.getReachInfo(), "300", img_photo);
                }
            }
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSetCard();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel raises the same event as the back menu item, so both are handled by the
                // listener registered below.
                General.EventHappened("btn_back_clicked", null);
            }
        });


        General.EventHappened("showMenuItem", "btn_back");

        // Both Cancel and a successful save raise btn_back_clicked, and this handler turns it into
        // a StaffMenu screen change. onDestroyView removes it by event name.
        General.AddOneOffListener("btn_back_clicked", new GeneralEvent() {
            @Override
            public void Callback(String generalEventName, Object data) {
                General.EventHappened("ScreenChangeRequested", "StaffMenu");
            }
        });

        // Registered under the key "securitySetCardFragment" so that RemoveSpecificListener in
        // onDestroyView can remove it. The cast on the data assumes a String, which both
        // controller listeners above provide.
        General.AddListener("securitySetCardFragment", "cardScanned", new GeneralEvent() {
            @Override
            public void Callback(String generalEventName, Object data) {
                if (KioskActivity.CurrentScreen.equals("securitySetCardFragment")) {
                    cardCode = (String) data;
                    rfidCode.setText(cardCode);
                    txt_card_status.setText("Card/Dongle code read successfully");
                }
            }
        });

        // Passes this fragment as the data and error callback. stopReceiveData in onDestroyView is
        // the matching teardown.
        serialPortPlus = new SerialPortPlus(this);

        return layout;
    }


    @Override
    public void onDestroyView() {
        // These listeners were registered through static calls and would outlive the views they
        // update. So they are all removed here, and the serial port is stopped, before the view is
        // destroyed.
        General.RemoveListener("btn_back_clicked");
        General.RemoveSpecificListener("securitySetCardFragment");
        GenericCardController1.RemoveListener(genericCardListener);
        CardController4.RemoveListener(cardController4Listener);
        serialPortPlus.stopReceiveData();
        super.onDestroyView();
    }

    /**
     * Sends cardCode for the selected contact. If nothing has been scanned, a dialog prompts for a
     * scan and no request is made.
     */
    private void doSetCard() {
        if (cardCode.equals("")) {
            Common.customDialog(getActivity(), null, "Please scan your card/dongle first!");
        } else {
            // The four values are sent as a flat JSON object of strings. For example, contact 123
            // with code "ABCD" gives "cid":"123" and "val":"ABCD"; the key order follows the
            // HashMap.
            Map<String, String> kvp = new HashMap<>();
            // Both the token and the base URL come from Hawk storage under the school preference
            // keys.
            String token = Hawk.get(Preferences.key_school_token);
            kvp.put("authToken", token);
            kvp.put("type", "2");
            kvp.put("cid", String.valueOf(PersonSelector.contactIDSelected));
            kvp.put("val", cardCode);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    new Gson().toJson(kvp));
            //Send API Request
            String baseURl = Hawk.get(Preferences.key_school_baseurl);
            // The result arrives through BaseSubscriber callbacks. On failure the error message is
            // only logged, so no dialog appears and the screen stays put.
            RetrofitClient.getInstance(getActivity(), baseURl).createBaseApi().bioPadUpdateContact(body, new BaseSubscriber<ResponseBody>(getActivity()) {
                @Override
                public void onError(ExceptionHandle.ResponeThrowable e) {
                    Log.e("message", e.getMessage());
                }

                @Override
                public void onNext(ResponseBody payload) {
                    // The fragment may have been detached by the time the response arrives. With
                    // no activity, both the success dialog and the local update are skipped.
                    Activity activity = securitySetCardFragment.this.getActivity();
                    if (activity != null) {
                        // Posted to the UI thread because it shows a dialog and raises an event
                        // that changes the screen.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Common.customDialog(securitySetCardFragment.this.getActivity(), null, "Card/Dongle Assigned to this Contact");
                                // Leaves for StaffMenu through the btn_back_clicked listener, just
                                // as Cancel does.
                                General.EventHappened("btn_back_clicked", null);

                                // The new Ident holds cardCode as read at this point, when the
                                // response is handled, rather than when the request was sent.
                                Ident idt = new Ident();
                                idt.setI(cardCode);
                                idt.setT(1);

                                //localdatabase update
                                Boarder boarderContact = UtilsSchool.getBoarderByCID(schoolData.getBoarderList(), PersonSelector.contactIDSelected);
                                Staff staffContact = UtilsSchool.getStaffByCID(schoolData.getStaffList(), PersonSelector.contactIDSelected);
                                // Uses the same lookup and personType rule as onCreateView, so the
                                // Ident goes to the contact that was on screen. Only the in-memory
                                // schoolData lists change here.
                                if (boarderContact != null && PersonSelector.personType.equals("boarder")) {
                                    boarderContact.getIdent().add(idt);
                                }

                                if (staffContact != null && PersonSelector.personType.equals("staff")) {
                                    staffContact.getIdent().add(idt);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Called by SerialPortPlus and switched to the UI thread. Nothing happens when the fragment is
     * detached or its activity is finishing.
     */
    @Override
    public void receiveData(final String rfidID) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The code is stored only while this screen is current, but the toast below
                    // shows the raw id either way.
                    if (KioskActivity.CurrentScreen.equals("securitySetCardFragment")) {
                        cardCode = rfidID;
                        rfidCode.setText(cardCode);
                        txt_card_status.setText("Card/Dongle code read successfully");
                    }
                    Toast.makeText(getActivity(), "" + rfidID, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * errorStrID is a string resource id. It is turned into text with getString on the UI thread
     * and shown as a long toast.
     */
    @Override
    public void onError(final int errorStrID) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String error = getString(errorStrID);
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
