/*
 * Enrols a fingerprint for the contact chosen in PersonSelector, boarder or staff, using the
 * reader type that Common.fpScanner selects. Type 1 collects three image features through
 * OrigFBController, type 2 runs a USBFPController registration that yields a template ID, and type
 * 4 drives the activity's FPController through this class's callback. onCreateView fills the
 * contact card and starts capture, and the OK button sends the captured data to the school
 * server's SaveEnrolment endpoint. The server's entryID decides whether the enrolment is recorded
 * on the in-memory contact lists. The haveScan flags are shared by the capture paths and
 * UpdateUIMessages and track which of the three slots is filled, and onDestroyView undoes the
 * setup.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.FP.BioneEnrolment;
import au.com.miritra.biopad.bp800.FP.FPController;
import au.com.miritra.biopad.bp800.FP.FPMessage;
import au.com.miritra.biopad.bp800.FP.FPMessageType;
import au.com.miritra.biopad.bp800.FP.OrigFBController;
import au.com.miritra.biopad.bp800.FP.USBFPController;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.Interfaces.WebRequest;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.MyLog;
import au.com.miritra.biopad.bp800.Util.Network;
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

import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FPController.MessageListener so that scanFingerPrint and the BAD_SCAN retry can
 * register this fragment as the type-4 register listener, with callback as its entry point.
 */
public class SecuritySetFingerprintFragment extends Fragment implements FPController.MessageListener {
    /**
     * Set in onAttach. Every dialog, toast and sound in this class uses it as its context.
     */
    private Context mainCtx;
    private SchoolData schoolData;
    /**
     * Slot flags for the three captures. Types 1 and 4 fill them in the order 1, 2, 3, and
     * UpdateUIMessages clears all three after the third. The type-2 listener sets the first two
     * itself.
     */
    private boolean haveScan1 = false;
    private boolean haveScan2 = false;
    private boolean haveScan3 = false;
    /**
     * Only the type-2 path sets and reads this. After a save it is sent as td and stored on the
     * contact.
     */
    private int fp2ID;
    /**
     * Kept so that onDestroyView removes the same listener object that onCreateView added for type
     * 1 or 2.
     */
    private FPMessage fpListener;
    /**
     * Type-1 features, one per slot; GetEnrolment needs all three. The type-2 char-buffer event
     * fills only the first two. They are not cleared when the flags reset, so a later scan
     * overwrites one slot while the other slots keep their earlier values.
     */
    private byte[] feature1, feature2, feature3;
    private ImageView img_finger_1, img_finger_2, img_finger_3, img_photo;
    private TextView txt_finger_1, txt_finger_2, txt_finger_3;
    /**
     * Latest type-4 template as a string. Every TEMPLATE_DATA_AVAILABLE overwrites it and
     * networkFinished empties it after a save response, and it is what the type-4 save sends.
     */
    private String fp4Data = "";
    /**
     * Rows for the second and third scans. onCreateView hides them, and within this class only the
     * type-4 image callback shows them again.
     */
    LinearLayout ll_secFP;
    LinearLayout ll_thirdFP;

    /**
     * Set as msg.what on the type-4 save message. handleMessage does not read msg.what, so this
     * value only labels the message.
     */
    private int NETWORK_FINISHED = 1;
    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the fragment. The type-4 Retrofit response is posted here so that it finishes on
     * that thread.
     */
    private Handler networkFinished = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String jsonData = (String) msg.obj;
            // Stays -1 when the body is not JSON or lacks entryID, which selects the error dialog
            // below. Any value of 0 or more counts as saved.
            int entryID = -1;
            try {
                JSONObject json = new JSONObject(jsonData);
                entryID = json.getInt("entryID");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both lists are searched for the selected ID, and a match in either list, or in both,
            // gets fp4Data recorded.
            Boarder boarderContact = UtilsSchool.getBoarderByCID(schoolData.getBoarderList(), PersonSelector.contactIDSelected);
            Staff staffContact = UtilsSchool.getStaffByCID(schoolData.getStaffList(), PersonSelector.contactIDSelected);
            if (entryID > -1 && boarderContact != null) {
                // The template string is stored on the contact only when the server gave an
                // entryID.
                UtilsSchool.addEnrolmentToContactLocally(schoolData.getBoarderList(), PersonSelector.contactIDSelected, fp4Data);
            }
            if (entryID > -1 && staffContact != null) {
                UtilsSchool.addEnrolmentToStaffContactLocally(schoolData.getStaffList(), PersonSelector.contactIDSelected, fp4Data);
            }
            // Cleared after every response, whether or not the save succeeded.
            fp4Data = "";
            if (entryID > -1) {
                // The entryID is appended to the text with no separator. An entryID of 57 makes
                // the message end in "BioPads!57".
                Common.customDialog(mainCtx, null, "Congratulations... you've been successfully enroled. It may take a few minutes for your fingerprint to be discovered by all your BioPads!" + entryID);
            } else {
                Common.customDialog(mainCtx, null, "Error saving Fingerprint, please try again");
            }

            // Fires the back event whether or not the save worked. The listener from onCreateView
            // turns that event into a StaffMenu screen change.
            General.EventHappened("btn_back_clicked", null);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_security_set_fingerprint, container, false);
        // The host must be a KioskActivity. requireNonNull throws if the fragment has no activity.
        schoolData = ((KioskActivity) Objects.requireNonNull(getActivity())).getSchoolData();

        // The fragment instance can outlive its view, so the scan flags are reset each time the
        // view is built. fp2ID stays -1 until a type-2 registration reports its template ID.
        haveScan1 = haveScan2 = haveScan3 = false;
        fp2ID = -1;

        img_photo = view.findViewById(R.id.img_photo);
        TextView txt_contact_name = view.findViewById(R.id.txt_contact_name);
        TextView txt_contact_type = view.findViewById(R.id.txt_contact_type);
        TextView txt_grade_value = view.findViewById(R.id.txt_grade_value);
        TextView txt_house_value = view.findViewById(R.id.txt_house_value);
        TextView txt_room_value = view.findViewById(R.id.txt_room_value);
        TextView txt_phone_value = view.findViewById(R.id.txt_phone_value);
        TextView txt_email_value = view.findViewById(R.id.txt_email_value);
        Button btn_ok = view.findViewById(R.id.btn_ok);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        img_finger_1 = view.findViewById(R.id.img_finger_1);
        img_finger_2 = view.findViewById(R.id.img_finger_2);
        img_finger_3 = view.findViewById(R.id.img_finger_3);
        txt_finger_1 = view.findViewById(R.id.txt_finger_1);
        txt_finger_2 = view.findViewById(R.id.txt_finger_2);
        txt_finger_3 = view.findViewById(R.id.txt_finger_3);
        //Set the Contact Details
        if (PersonSelector.contactIDSelected != 0) {
            Boarder boarderContact = UtilsSchool.getBoarderByCID(schoolData.getBoarderList(), PersonSelector.contactIDSelected);
            Staff staffContact = UtilsSchool.getStaffByCID(schoolData.getStaffList(), PersonSelector.contactIDSelected);
            // personType must agree with the list the ID was found in. If both lists hold the ID,
            // personType picks which card is shown.
            if (boarderContact != null && PersonSelector.personType.equals("boarder")) {
                txt_contact_name.setText(UtilsSchool.getBoarderName(boarderContact, schoolData.getReachInfo()));
                txt_contact_type.setText("BOARDER");
                txt_grade_value.setText("Year " + boarderContact.getY());
                txt_house_value.setText(String.valueOf(boarderContact.getH()));
                txt_room_value.setText("ROOM " + boarderContact.getRoom());
                txt_phone_value.setText(String.valueOf(boarderContact.getM()));
                txt_email_value.setText(String.valueOf(boarderContact.getE()));
                UtilsPhoto.loadPhoto(getActivity(), boarderContact.getPh(), schoolData.getReachInfo(), "300", img_photo);
            }
            if (staffContact != null && PersonSelector.personType.equals("staff")) {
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

        // OK only starts the save for the current scanner type. The checks for complete scans are
        // inside doSetFingerprints.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSetFingerprints();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                General.EventHappened("btn_back_clicked", null);
            }
        });

        // Shows the back button in the activity menu and routes its event to the staff menu.
        // Cancel and every save completion fire the same event.
        General.EventHappened("showMenuItem", "btn_back");
        General.AddOneOffListener("btn_back_clicked", new GeneralEvent() {
            @Override
            public void Callback(String EventName, Object Payload) {
                General.EventHappened("ScreenChangeRequested", "StaffMenu");
            }
        });


        ll_secFP = view.findViewById(R.id.ll_secFP);
        ll_thirdFP = view.findViewById(R.id.ll_thirdFP);
        ll_secFP.setVisibility(View.GONE);
        ll_thirdFP.setVisibility(View.GONE);
        //Start to Read Scan
        if (Common.fpScanner == 1) {
            OrigFBController.AddScanListener(fpListener = new FPMessage() {
                @Override
                public void Payload(String EventName, Object Data) {
                    // onDestroyView removes this listener; the screen check keeps scans that
                    // arrive while another screen is current from reaching it.
                    if (EventName.equals("FINGERPRINT DETECTED") && KioskActivity.CurrentScreen.equals("SecuritySetFingerprintFragment")) {
                        handleNewData(Data);
                    }
                }
            });
        } else if (Common.fpScanner == 2) {
            // Type 2 runs its own registration and reports its progress by event name.
            USBFPController.AddRegListener(fpListener = new FPMessage() {
                @Override
                public void Payload(String EventName, Object Data) {
                    if (EventName.equals("Finger Registered Successfully")) {
                        // Finished
                        haveScan1 = true;
                        haveScan2 = true;
                        // Keep the registered template ID for saving
                        MyLog.Debug("Data: " + Data.toString());
                        // Data carries the registered template's ID. Parsing it into fp2ID is what
                        // lets OK go ahead for type 2.
                        fp2ID = Integer.valueOf(Data.toString());
                        MyLog.Debug("Ready to Save: " + String.valueOf(fp2ID));
                    } else if (EventName.equals("Finger 1 Scanned")) {
                        img_finger_1.setImageBitmap((Bitmap) Data);
                        haveScan1 = true;
                    } else if (EventName.equals("Finger 2 Scanned")) {
                        img_finger_2.setImageBitmap((Bitmap) Data);
                        haveScan2 = true;
                        // Registration is stopped as soon as the second image arrives.
                        USBFPController.StopRegister();
                    } else if (EventName.equals("Char Buffer Available")) {
                        // Feature buffers fill in order. A third or later buffer is ignored while
                        // both slots are set.
                        if (feature1 == null) {
                            feature1 = (byte[]) Data;
                        } else if (feature2 == null) {
                            feature2 = (byte[]) Data;
                        }


                    }
                }
            });
            // Identification listening stops before Register puts the reader into registration,
            // and onDestroyView reverses both steps.
            USBFPController.StopListen();
            USBFPController.Register(mainCtx);
        } else if (Common.fpScanner == 4) {
            // Type 4 starts its first capture straight away, and its results come back through
            // callback.
            scanFingerPrint();
            Common.ShortToast(mainCtx, "Setting Fingerprint...Stand by");
        }
        return view;
    }

    /**
     * Puts the type-4 reader into registration with this fragment as the listener. It does nothing
     * unless KioskActivity.openFingerPrint is set and the activity holds a controller, and any
     * exception is discarded. callback calls it again after the first and second images to capture
     * the next one.
     */
    private void scanFingerPrint() {
        if (KioskActivity.openFingerPrint) {
            try {
                if (getActivity() != null) {
                    FPController fp4Controller = ((KioskActivity) (getActivity())).getFp4Controller();
                    if (fp4Controller != null) {
                        fp4Controller.stopListen();
                        fp4Controller.setmFingerPrintRegisterMessageListener(this);
                        fp4Controller.register();
                    }

                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainCtx = context;
    }

    @Override
    public void onDestroyView() {
        // Types 2 and 4 leave register mode and resume listening so the reader still identifies
        // once this screen closes. The type-1 and type-2 listeners of this screen are removed.
        General.RemoveListener("btn_back_clicked");
        if (Common.fpScanner == 1) {
            OrigFBController.RemoveScanListener(fpListener);
        } else if (Common.fpScanner == 2) {
            USBFPController.RemoveRegListener(fpListener);
            USBFPController.StopRegister();
            USBFPController.Listen(mainCtx);
        } else if (Common.fpScanner == 4) {
            ((KioskActivity) requireActivity()).stopFingerPrint();
            ((KioskActivity) requireActivity()).startFingerPrint();
        }
        super.onDestroyView();
    }


    /**
     * Checked from the highest slot down, so only the newest scan's row changes text. After the
     * third scan all three flags reset, so the next scan fills slot 1 again, and the type-4
     * template callback takes the cleared flags as the sign of the third image.
     */
    private void UpdateUIMessages() {
        if (haveScan3) {
            txt_finger_3.setText("Successfully scanned!");
            Common.customDialog(mainCtx, null, "Thank you, all scans are ready to save. Click OK to Save");
            haveScan1 = haveScan2 = haveScan3 = false;
        } else if (haveScan2) {
            txt_finger_2.setText("Successfully scanned!");
            txt_finger_3.setText("READY TO SCAN NOW... PLEASE PRESS FINGER TO PLATE...");
        } else if (haveScan1) {
            txt_finger_1.setText("Successfully scanned!");
            txt_finger_2.setText("READY TO SCAN NOW... PLEASE PRESS FINGER TO PLATE...");
        }
    }

    /**
     * Type-1 handling for one detected finger. A null feature means the capture was unusable: a
     * sad beep plays, the user is asked to retry, and no slot or flag changes. A good feature
     * stops the listen music, beeps, and puts the image and feature into the first empty slot.
     */
    private void handleNewData(Object fingerprintData) {
        MyLog.Debug("Handling data here now");
        byte[] feature = OrigFBController.GetBioneFeature_FromFingerprint(fingerprintData);
        if (feature == null) {
            MediaPlayer Snd = MediaPlayer.create(mainCtx, R.raw.sadbeep);
            Snd.start();
            Common.customDialog(mainCtx, null, "I'm sorry, but can you try that finger again please?");
        } else {
            OrigFBController.StopListenMusic();
            MediaPlayer Snd = MediaPlayer.create(mainCtx, R.raw.beep2);
            Snd.start();

            //Fill the slots in order: 1, 2 and then 3
            if (haveScan1 == false) {
                img_finger_1.setImageBitmap(OrigFBController.GetBitmapFromFingerprintData(fingerprintData));
                feature1 = feature;
                haveScan1 = true;
            } else if (haveScan2 == false) {
                img_finger_2.setImageBitmap(OrigFBController.GetBitmapFromFingerprintData(fingerprintData));
                feature2 = feature;
                haveScan2 = true;
            } else if (haveScan3 == false) {
                img_finger_3.setImageBitmap(OrigFBController.GetBitmapFromFingerprintData(fingerprintData));
                feature3 = feature;
                haveScan3 = true;
            }
            UpdateUIMessages();
        }
    }

    /**
     * Sends the captured data for the current scanner type. Each branch needs its own data to be
     * ready and finishes asynchronously through a network callback.
     */
    private void doSetFingerprints() {
        if (Common.fpScanner == 1) {
            //Check that all scans are ok
            if (feature1 != null && feature2 != null && feature3 != null) {
                //Register!
                final BioneEnrolment enrolment = OrigFBController.GetEnrolment(feature1, feature2, feature3);
                enrolment.ContactID = PersonSelector.contactIDSelected;
                Common.ShortToast(mainCtx, "Setting Fingerprint...Stand by");
                Map<String, String> kvp = new HashMap<String, String>();
                kvp.put("authToken", Hawk.get(Preferences.key_school_token).toString());
                kvp.put("cid", String.valueOf(PersonSelector.contactIDSelected));
                kvp.put("td", enrolment.Base64EncodedTemplate);
                String baseURl = Hawk.get(Preferences.key_school_baseurl);
                Network.DoPost(baseURl + "/SaveEnrolment", kvp, new WebRequest() {
                    @Override
                    public void Response(final String jsonData) {
                        // The response arrives off the main thread. It is dropped if the fragment
                        // has been detached by the time it arrives.
                        Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The assigned dialog and the back event fire before entryID is
                                // checked, so the screen is left even when the save later turns
                                // out to have failed.
                                Common.customDialog(mainCtx, null, "Fingerprint Assigned to this Contact");
                                General.EventHappened("btn_back_clicked", null);

                                // Stays 0 when parsing fails. Only a positive entryID leads on,
                                // and 0 brings no further dialog.
                                int entryID = 0;
                                try {
                                    JSONObject json = new JSONObject(jsonData);
                                    entryID = json.getInt("entryID");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (entryID > 0) {
                                    // Stores the template on this reader under the server's
                                    // entryID, and success means the same ID comes back; for
                                    // example, entryID 57 must return 57. The contact then records
                                    // the entryID as a string rather than the template.
                                    int result = OrigFBController.Enroll(entryID, enrolment);
                                    if (result == entryID) {
                                        Boarder boarderContact = UtilsSchool.getBoarderByCID(schoolData.getBoarderList(), PersonSelector.contactIDSelected);
                                        Staff staffContact = UtilsSchool.getStaffByCID(schoolData.getStaffList(), PersonSelector.contactIDSelected);
                                        if (boarderContact != null) {
                                            UtilsSchool.addEnrolmentToContactLocally(schoolData.getBoarderList(), enrolment.ContactID, String.valueOf(entryID));
                                        }
                                        if (staffContact != null) {
                                            UtilsSchool.addEnrolmentToStaffContactLocally(schoolData.getStaffList(), enrolment.ContactID, String.valueOf(entryID));
                                        }
                                        //Success!
                                        Common.customDialog(mainCtx, null, "Congratulations... you've been successfully enroled. It may take a few minutes for your fingerprint to be discovered by all your BioPads!");
                                    } else {
                                        //Enrolment Failed
                                        Common.customDialog(mainCtx, null, "I'm sorry but the enrolment failed to store your fingerprint on this BioPad.");
                                    }
                                }
                            }
                        });
                    }
                });
            } else {
                Common.customDialog(mainCtx, null, "Please finish scanning all three attempts first");
            }
        } else if (Common.fpScanner == 2) {
            // Template ID 0 is a real reader slot, so -1 marks a registration not yet finished.
            if (fp2ID == -1) {
                Common.customDialog(mainCtx, null, "Please finish scanning first");
                return;
            }
            Map<String, String> kvp = new HashMap<String, String>();
            kvp.put("authToken", Hawk.get(Preferences.key_school_token).toString());
            kvp.put("cid", String.valueOf(PersonSelector.contactIDSelected));
            kvp.put("td", String.valueOf(fp2ID));  // template ID returned by the scanner registration
            // fpt marks this as a type-2 save. Unlike type 1, no Enroll call follows the server's
            // reply.
            kvp.put("fpt", "2");
            String baseURl = Hawk.get(Preferences.key_school_baseurl);
            Network.DoPost(baseURl + "/SaveEnrolment", kvp, new WebRequest() {
                @Override
                public void Response(final String jsonData) {

                    // Same order as type 1: the dialog and the back event fire before the response
                    // is checked. The response is dropped if the fragment has been detached.
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Common.customDialog(mainCtx, null, "Fingerprint Assigned to this Contact");
                            General.EventHappened("btn_back_clicked", null);

                            int entryID = 0;
                            try {
                                JSONObject json = new JSONObject(jsonData);
                                entryID = json.getInt("entryID");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A positive entryID records fp2ID on the contact, not the server's
                            // entryID. Any other result shows the raw response in the error
                            // dialog.
                            if (entryID > 0) {
                                //Save to Boarder/Staff
                                Boarder boarderContact = UtilsSchool.getBoarderByCID(schoolData.getBoarderList(), PersonSelector.contactIDSelected);
                                Staff staffContact = UtilsSchool.getStaffByCID(schoolData.getStaffList(), PersonSelector.contactIDSelected);
                                if (boarderContact != null) {
                                    UtilsSchool.addEnrolmentToContactLocally(schoolData.getBoarderList(), PersonSelector.contactIDSelected, String.valueOf(fp2ID));
                                }
                                if (staffContact != null) {
                                    UtilsSchool.addEnrolmentToStaffContactLocally(schoolData.getStaffList(), PersonSelector.contactIDSelected, String.valueOf(fp2ID));
                                }
                                //Success!
                                Common.customDialog(mainCtx, null, "Congratulations... you've been successfully enroled. It may take a few minutes for your fingerprint to be discovered by all your BioPads!");
                            } else {
                                //Enrolment Failed
                                Common.customDialog(mainCtx, null, "ERROR we can't save your fingerPrint , please try again  error" + jsonData);
                            }
                        }
                    });
                }
            });
        } else if (Common.fpScanner == 4) {
            // Type 4 sends the current fp4Data through the Retrofit API, together with the school
            // token and the selected contact ID. networkFinished handles the parsed result.
            String baseURl = Hawk.get(Preferences.key_school_baseurl);
            RetrofitClient.getInstance(getActivity(), baseURl).createBaseApi().saveEnrolment(Hawk.get(Preferences.key_school_token).toString(), String.valueOf(PersonSelector.contactIDSelected), fp4Data, new BaseSubscriber<ResponseBody>(getActivity()) {
                @Override
                public void onError(ExceptionHandle.ResponeThrowable e) {
                    // Errors are only logged. No dialog appears and the screen stays open.
                    Log.e("message", e.getMessage());
                }

                @Override
                public void onNext(ResponseBody response) {
                    Log.e("message", "" + response.toString());
                    try {
                        // The body is read into a string here and handed over as msg.obj, and the
                        // handler does the JSON parsing.
                        String jsonData = response.string();
                        android.os.Message msg = new android.os.Message();
                        msg.what = NETWORK_FINISHED;
                        msg.obj = jsonData;
                        networkFinished.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void callback(int type, final Object data) {
        switch (type) {
            case FPMessageType.BITMAP_DATA_AVAILABLE:
                //Fingerprint image captured
                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // First image: fills slot 1, then re-registers so the reader captures
                            // the second image.
                            if (!haveScan1) {
                                haveScan1 = true;
                                if (data != null) {
                                    Bitmap bmp = (Bitmap) data;
                                    MyLog.Debug("BM Data Available");
                                    img_finger_1.setImageBitmap(bmp);
                                }

                                // The four visibility calls leave the second-scan row visible and
                                // the third-scan row hidden.
                                ll_secFP.setVisibility(View.GONE);
                                ll_thirdFP.setVisibility(View.GONE);
                                ll_secFP.setVisibility(View.VISIBLE);
                                ll_thirdFP.setVisibility(View.GONE);
                                scanFingerPrint();
                                Common.ShortToast(mainCtx, "Setting Fingerprint...Stand by");
                            } else if (!haveScan2) {
                                // Second image: shows both rows and re-registers for the third
                                // capture.
                                haveScan2 = true;
                                if (data != null) {
                                    Bitmap bmp = (Bitmap) data;
                                    MyLog.Debug("BM Data Available");
                                    img_finger_2.setImageBitmap(bmp);
                                }
                                ll_secFP.setVisibility(View.VISIBLE);
                                ll_thirdFP.setVisibility(View.VISIBLE);
                                scanFingerPrint();
                                Common.ShortToast(mainCtx, "Setting Fingerprint...Stand by");
                            } else if (!haveScan3) {
                                // The third image starts no new registration. UpdateUIMessages
                                // then clears all three flags, which the template handler reads as
                                // the sign to store the template.
                                haveScan3 = true;
                                if (data != null) {
                                    Bitmap bmp = (Bitmap) data;
                                    MyLog.Debug("BM Data Available");
                                    img_finger_3.setImageBitmap(bmp);
                                }
                            }
                            UpdateUIMessages();
                        }
                    });
                }
                break;
            case FPMessageType.TEMPLATE_DATA_AVAILABLE:
                //Template data captured
                MyLog.Debug("Template Data Available");
                // Each template replaces fp4Data, so the template that OK saves is the last one
                // received.
                final byte[] byteData = (byte[]) data;
                fp4Data = Common.GetByteArray_AsString(byteData);
                MyLog.Debug("fp4Data" + fp4Data);

                // The template goes into the reader's own store, keyed by the selected contact ID,
                // when it is the third one. This runs on the UI thread after the image callback of
                // the same capture, and that callback has cleared all three image flags through
                // UpdateUIMessages only once the third image is in.
                final KioskActivity activity = (KioskActivity) getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!haveScan1 && !haveScan2 && !haveScan3) {
                            FPController fp4Controller = activity.getFp4Controller();
                            if (fp4Controller != null) {
                                fp4Controller.addUserTemplate(PersonSelector.contactIDSelected, byteData);
                            }
                        }
                    }
                });

                break;
            // A failed capture restarts registration one second later on a Timer thread, and any
            // exception is discarded. The flags stay as they are, so the retry fills the same
            // slot, and the timer is cancelled after its single run so that its thread ends.
            case FPMessageType.BAD_SCAN:
                //Restart registration after a short delay
                try {
                    if (KioskActivity.openFingerPrint == true && getActivity() != null) {
                        FPController fp4Controller = ((KioskActivity) (getActivity())).getFp4Controller();
                        if (fp4Controller != null) {
                            fp4Controller.setmFingerPrintRegisterMessageListener(this);
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    fp4Controller.register();
                                    timer.cancel();
                                }
                            }, 1000);
                        }

                    }
                } catch (Exception e) {
                }
                break;
            // Other message types are ignored.
            default:
                break;
        }
    }
}
