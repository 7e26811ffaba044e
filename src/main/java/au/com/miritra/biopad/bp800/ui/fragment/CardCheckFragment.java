/*
 * Shows the code read from a card or dongle and which boarder it belongs to. onCreateView
 * registers a back-button handler, two named General listeners and a card controller listener, and
 * onDestroyView removes each of them. Dual scans and controller scans go to handleCardScan, which
 * looks up the card's hex, decimal and reversed hex forms. Plain cardScanned events go to
 * handleCardScanSingle with the payload as a string. Both write the result into the same two
 * TextViews: no match, one boarder's name, or a multiple-assignment warning.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.BO.CardScanData;
import au.com.miritra.biopad.bp800.Card.GenericCardController1;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.ThreadMessage;
import au.com.miritra.biopad.bp800.Util.MyLog;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public class CardCheckFragment extends Fragment {
    private SchoolData schoolData;
    private TextView txtCardCode;
    private TextView txtMatchingContact;
    /**
     * Kept in a field so the same instance can be passed to RemoveListener in onDestroyView.
     */
    private ThreadMessage cardControllerListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_card_check, container, false);
        schoolData = ((KioskActivity) Objects.requireNonNull(getActivity())).getSchoolData();
        txtCardCode = layout.findViewById(R.id.txtCardCode);
        txtMatchingContact = layout.findViewById(R.id.txtMatchingContact);
        txtCardCode.setText("Awaiting scan...");
        txtMatchingContact.setText("Awaiting scan...");
        // Shows the back button; its click event returns to StaffMenu.
        General.EventHappened("showMenuItem", "btn_back");
        General.AddOneOffListener("btn_back_clicked", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                General.EventHappened("ScreenChangeRequested", "StaffMenu");
            }
        });
        // Each callback checks KioskActivity.CurrentScreen, because scan events arrive whichever
        // screen is showing. Dual scans carry a CardScanData payload. onDestroyView removes these
        // listeners, so each scan is handled once, by this screen only.
        General.AddListener("card_check_dual_listener", "cardScannedDual", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                MyLog.Debug("Card Scanned Dual: " + payload);
                if (KioskActivity.CurrentScreen.equals("CardCheckFragment"))
                    handleCardScan(payload);
            }
        });
        General.AddListener("card_check_listener", "cardScanned", new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                MyLog.Debug("Card Scanned: " + payload);
                if (KioskActivity.CurrentScreen.equals("CardCheckFragment"))
                    handleCardScanSingle(String.valueOf(payload));
            }
        });
        // Only message 2 from the card controller is treated as a scanned code. Its data is a
        // CardScanData, as for dual scans.
        GenericCardController1.AddListener(cardControllerListener = new ThreadMessage() {
            @Override
            public void Payload(int message, Object data) {
                if (message == GenericCardController1.CARD_SCANNED && KioskActivity.CurrentScreen.equals("CardCheckFragment"))
                    handleCardScan(data);
            }
        });
        return layout;
    }

    @Override
    public void onDestroyView() {
        // All listeners are removed before super.onDestroyView, while the views they write to
        // still exist.
        General.RemoveListener("btn_back_clicked");
        General.RemoveSpecificListener("card_check_dual_listener");
        General.RemoveSpecificListener("card_check_listener");
        GenericCardController1.RemoveListener(cardControllerListener);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void handleCardScan(Object csdObject) {
        // The cast throws ClassCastException if the payload is not a CardScanData.
        CardScanData csd = (CardScanData) csdObject;
        MyLog.Debug("Code: " + csd.hexData + "; " + csd.decData);
        txtCardCode.setText("Hex: " + csd.hexData + "; Rev Hex: " + csd.revHexData + "; Dec: " + csd.decData);

        // The same card is looked up in three encodings: hex, decimal and reversed hex. A boarder
        // found under several encodings counts once; two or more boarders are a duplicate.
        ArrayList<Boarder> contactsWithHaxaDataIdentifier = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(), csd.hexData);
        ArrayList<Boarder> contactsWithDecaDataIdentifier = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(), csd.decData);
        ArrayList<Boarder> contactsWithRevHexDataIdentifier = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(), csd.revHexData);
        HashSet<Boarder> matches = new HashSet<>(contactsWithHaxaDataIdentifier);
        matches.addAll(contactsWithDecaDataIdentifier);
        matches.addAll(contactsWithRevHexDataIdentifier);

        // Example: hex finds boarder A, decimal also finds A and reversed hex finds nothing, so
        // matches is {A} and A's name is shown. If reversed hex had found boarder B, matches would
        // hold two entries and the multiple-assignment warning would appear.
        if (contactsWithHaxaDataIdentifier.size() == 0 && contactsWithDecaDataIdentifier.size() == 0 && contactsWithRevHexDataIdentifier.size() == 0) {
            txtMatchingContact.setText("No matching Boarders for this Card/Dongle");
        } else if (matches.size() == 1) {
            Boarder person = matches.iterator().next();
            txtMatchingContact.setText(UtilsSchool.getBoarderName(person, schoolData.getReachInfo()));
        } else {
            txtMatchingContact.setText("This Card/Dongle has been assigned to MULTIPLE Boarders. Please correct this via REACH ASAP.");
        }
    }

    /**
     * Looks up only the raw code and goes by the size of the returned list, with no merging; the
     * raw code is shown as the card code.
     */
    private void handleCardScanSingle(String code) {
        ArrayList<Boarder> contacts = UtilsSchool.getContactsByIdentLookup(schoolData.getBoarderList(), code);
        txtCardCode.setText(code);

        if (contacts.size() == 0) {
            txtMatchingContact.setText("No matching Boarders for this Card/Dongle");
        } else if (contacts.size() == 1) {
            Boarder person = contacts.get(0);
            txtMatchingContact.setText(UtilsSchool.getBoarderName(person, schoolData.getReachInfo()));
        } else {
            txtMatchingContact.setText("This Card/Dongle has been assigned to MULTIPLE Boarders. Please correct this via REACH ASAP.");
        }
    }
}
