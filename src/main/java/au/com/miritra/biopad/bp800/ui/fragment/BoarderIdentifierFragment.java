/*
 * Lists the boarders who hold a usable identifier and lets staff narrow the list by name.
 * onViewCreated keeps boarders with a trimmed PIN longer than four characters or at least one
 * fingerprint. It drops any boarder matched by an entry in UtilsSchool's deleted-identifier list.
 * The result goes into filtredBoarderList, which stays fixed. displayeBoarderList backs the
 * adapter and is cleared and refilled in place on every text change, followed by
 * notifyDataSetChanged.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Adapters.BoarderIdentifierAdapter;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.SchoolData;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.DeletedIdentifier;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;

import java.util.ArrayList;
import java.util.Objects;

public class BoarderIdentifierFragment extends Fragment {
    private SchoolData schoolData;
    private BoarderIdentifierAdapter boarderIdentifierAdapter;
    private EditText BoarderSearch;
    /**
     * Refilled in place rather than replaced; after each change the adapter is told to refresh.
     */
    private ArrayList<Boarder> displayeBoarderList = new ArrayList<Boarder>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_boarder_identifier, container, false);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        schoolData = ((KioskActivity) Objects.requireNonNull(getActivity())).getSchoolData();
        // getView() returns the layout that onCreateView returned, so the IDs come from
        // fragment_boarder_identifier.
        final ListView lvBoarders = getView().findViewById(R.id.lv_boarder_list);
        BoarderSearch = getView().findViewById(R.id.txt_filter);
        final ArrayList<Boarder> allBoarders = schoolData.getBoarderList();
        final ArrayList<Boarder> filtredBoarderList = new ArrayList<Boarder>();
        ArrayList<DeletedIdentifier> deletedIdentifierList = UtilsSchool.getDeletedIdentifier();
        for (Boarder boarder : allBoarders
        ) {
            // The length is taken after trimming: "12345" qualifies, while "1234" and " 1234 " do
            // not. A null or empty fingerprint list does not qualify on its own.
            if ((boarder.getPin() != null && boarder.getPin().trim().length() > 4)
                    || (boarder.getFingerPrint() != null && boarder.getFingerPrint().size() > 0)
            ) {
                // With an empty deleted list, every boarder that has an identifier is kept without
                // further checks.
                if (deletedIdentifierList.size() > 0) {
                    // Leave out boarders whose identifier has been deleted
                    boolean haveIdent = true;
                    for (DeletedIdentifier identifier : deletedIdentifierList
                    ) {
                        if (identifier.getCid().equals(boarder.getCid())) {
                            if (
                                    identifier.getIdentifier().equals(boarder.getPin())
                                            || (boarder.getFingerPrint() != null
                                            && boarder.getFingerPrint().contains(identifier.getIdentifier()))
                            ) {
                                haveIdent = false;
                            }
                        }
                    }
                    if (haveIdent)
                        filtredBoarderList.add(boarder);
                } else {
                    filtredBoarderList.add(boarder);
                }
            }
        }
        // At first the whole filtered list is shown.
        displayeBoarderList.addAll(filtredBoarderList);
        boarderIdentifierAdapter = new BoarderIdentifierAdapter(displayeBoarderList, getActivity(), schoolData.getReachInfo());
        lvBoarders.setAdapter(boarderIdentifierAdapter);

        BoarderSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both sides are lowercased, so the search ignores case: "ann" matches "Hannah" in
                // either getL or getF. The query is not trimmed, so a trailing space can stop it
                // matching.
                String query = BoarderSearch.getText().toString().toLowerCase();
                displayeBoarderList.clear();
                // An empty query restores the full filtered list instead of matching every name
                // with an empty substring.
                if (query.equals("")) {
                    displayeBoarderList.addAll(filtredBoarderList);
                } else {
                    for (Boarder c : filtredBoarderList) {
                        if (c.getL().toLowerCase().contains(query) || c.getF().toLowerCase().contains(query)) {
                            displayeBoarderList.add(c);
                        }
                    }
                }
                boarderIdentifierAdapter.notifyDataSetChanged();
            }
        });
    }
}
