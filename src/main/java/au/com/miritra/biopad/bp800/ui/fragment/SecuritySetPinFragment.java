/*
 * Shows the contact chosen through PersonSelector and sends a new PIN for that contact to the
 * server. onCreateView looks the selected contact ID up in both the boarder and staff lists of the
 * activity's SchoolData and fills the detail fields from whichever match the selected person type.
 * The CustomPinCode view reports the entered PIN to onValidatePassword, and doSetPIN checks its
 * length and posts it with the stored school token to bioPadUpdateContact. On a response it fires
 * btn_back_clicked to return to StaffMenu and writes the PIN into the cached contact.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.PersonSelector;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.UtilsPhoto;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.Staff;
import au.com.miritra.biopad.bp800.service.BaseSubscriber;
import au.com.miritra.biopad.bp800.service.ExceptionHandle;
import au.com.miritra.biopad.bp800.service.RetrofitClient;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import au.com.miritra.biopad.bp800.ui.view.CustomPinCode;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Implementing CheckPassword lets the CustomPinCode view hand the entered PIN back to this
 * fragment once setFilterView(this) has been called.
 */
public class SecuritySetPinFragment extends Fragment implements CustomPinCode.CheckPassword {
    private ImageView img_photo;
    private CustomPinCode pinCodePassword;
    /**
     * Also used after the server responds, to update the cached boarder or staff entry.
     */
    private SchoolData schoolData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_security_set_pin, container, false);
        schoolData = ((KioskActivity)Objects.requireNonNull(getActivity())).getSchoolData();

        img_photo = layout.findViewById(R.id.img_photo);
        TextView txt_contact_name = layout.findViewById(R.id.txt_contact_name);
        TextView txt_contact_type = layout.findViewById(R.id.txt_contact_type);
        TextView txt_grade_value = layout.findViewById(R.id.txt_grade_value);
        TextView txt_house_value = layout.findViewById(R.id.txt_house_value);
        TextView txt_room_value = layout.findViewById(R.id.txt_room_value);
        TextView txt_phone_value = layout.findViewById(R.id.txt_phone_value);
        TextView txt_email_value = layout.findViewById(R.id.txt_email_value);
        pinCodePassword = layout.findViewById(R.id.pinCodePassword);
        pinCodePassword.setFilterView(this);

        // A contact ID of 0 counts as no selection, and the detail fields keep their layout
        // defaults.
        if(PersonSelector.contactIDSelected != 0) {
            // Both lists are searched, and personType then decides which result is shown. Because
            // the two branches test different person types, at most one of them fills the fields.
            Boarder boarderContact = UtilsSchool.getBoarderByCID(schoolData.getBoarderList(), PersonSelector.contactIDSelected);
            Staff staffContact = UtilsSchool.getStaffByCID(schoolData.getStaffList(), PersonSelector.contactIDSelected);

            if(boarderContact != null && PersonSelector.personType.equals("boarder")){
                txt_contact_name.setText(UtilsSchool.getBoarderName(boarderContact, schoolData.getReachInfo()));
                txt_contact_type.setText("BOARDER");
                txt_grade_value.setText("Year " + boarderContact.getY() );
                txt_house_value.setText(String.valueOf(boarderContact.getH()));
                txt_room_value.setText("ROOM " + boarderContact.getRoom());
                txt_phone_value.setText(String.valueOf(boarderContact.getM()));
                txt_email_value.setText(String.valueOf(boarderContact.getE()));
                UtilsPhoto.loadPhoto(getActivity(), boarderContact.getPh(),schoolData.getReachInfo(), "300",img_photo);
            }
            if(staffContact != null && PersonSelector.personType.equals("staff")){
                txt_contact_name.setText(staffContact.getL() +", "+ staffContact.getF());
                txt_contact_type.setText("STAFF");
                txt_grade_value.setText("Year " + staffContact.getY() );
                txt_house_value.setText(String.valueOf(staffContact.getH()));
                txt_room_value.setText("ROOM " + staffContact.getRoom());
                txt_phone_value.setText(String.valueOf(staffContact.getM()));
                txt_email_value.setText(String.valueOf(staffContact.getE()));
                UtilsPhoto.loadPhoto(getActivity(), staffContact.getPh(),schoolData.getReachInfo(), "300",img_photo);
            }
        }

        General.EventHappened("showMenuItem","btn_back");
        // The one-off listener also handles the btn_back_clicked event that onNext fires after a
        // successful update.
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
        General.RemoveListener("btn_back_clicked");
        super.onDestroyView();
    }

    @Override
    public void onValidatePassword(String pinPassword) {
        doSetPIN(pinPassword);
    }

    private void doSetPIN(final String pinPassword) {
        // "123" is rejected as too short, while "1234" and "12345" are both accepted; there is no
        // upper limit or digit check here.
        if (pinPassword.equals("")) {
            Common.customDialog(getActivity(), null, "Please enter a new PinFragment");
        } else if (pinPassword.length() < 4) {
            Common.customDialog(getActivity(), null, "PinFragment must be 4 character");
        } else {
            Common.ShortToast(getActivity(),"Setting PinFragment...Stand by");
            Map<String, String> kvp = new HashMap<>();
            // The token and base URL are read from Hawk storage on each call, so a changed school
            // setting takes effect on the next attempt.
            String token = Hawk.get(Preferences.key_school_token);
            kvp.put("authToken",token);
            kvp.put("type","1");
            kvp.put("cid",String.valueOf(PersonSelector.contactIDSelected));
            kvp.put("val",pinPassword);
            // Gson turns the map into one JSON object with four string fields, which is sent as
            // the request body.
            RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(kvp));
            String baseURl = Hawk.get(Preferences.key_school_baseurl);
            RetrofitClient.getInstance(getActivity(),baseURl).createBaseApi().bioPadUpdateContact(formBody, new BaseSubscriber<ResponseBody>(getActivity()) {
                @Override
                public void onError(ExceptionHandle.ResponeThrowable e) {
                    // A failure is only logged: no dialog, no navigation and no cache change, so
                    // the user stays on this screen with the entered PIN.
                    Log.e("message",e.getMessage());
                }

                @Override
                public void onNext(ResponseBody response) {
                    try {
                        // The body is read only to log it and is not checked, so any response that
                        // reaches onNext is treated as success. An IOException while reading skips
                        // the dialog, navigation and cache update.
                        String jsonData = response.string();
                        Log.e("DATA",""+jsonData);
                        Common.customDialog(getActivity(), null, "PinFragment Assigned to this Contact");
                        // Firing btn_back_clicked runs the back listener and navigates to
                        // StaffMenu. The cache update below still works afterwards because it uses
                        // the schoolData field and static PersonSelector values.
                        General.EventHappened("btn_back_clicked",null);

                        // Repeating the lookup lets the in-memory contact match the PIN just sent
                        // without reloading school data.
                        Boarder boarderContact = UtilsSchool.getBoarderByCID(schoolData.getBoarderList(), PersonSelector.contactIDSelected);
                        Staff staffContact = UtilsSchool.getStaffByCID(schoolData.getStaffList(), PersonSelector.contactIDSelected);
                        if(boarderContact != null && PersonSelector.personType.equals("boarder")){
                            boarderContact.setPin(pinPassword);
                        }
                        if(staffContact != null && PersonSelector.personType.equals("staff")){
                            staffContact.setPin(pinPassword);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
