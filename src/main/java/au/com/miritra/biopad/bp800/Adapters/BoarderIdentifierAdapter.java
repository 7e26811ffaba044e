/*
 * Lists boarders together with their registered identifiers, fingerprints and a PIN, and lets each
 * identifier be removed from its row. The adapter serves items from its own boarderList by
 * overriding getCount and getItem, not from ArrayAdapter's list. getView binds the name and photo,
 * passes the boarder and a callback to the fingerprint list, and wires the PIN buttons. Removing a
 * PIN records a DeletedIdentifier and clears it. When the fingerprint callback finds no
 * fingerprints left, the boarder is removed from boarderList. Both paths call
 * notifyDataSetChanged, so every row is rebound from the changed data.
 */
package au.com.miritra.biopad.bp800.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.UtilsPhoto;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.DeletedIdentifier;
import au.com.miritra.biopad.bp800.objects.Reach;
import au.com.miritra.biopad.bp800.ui.view.FingerprintViewList;

import java.util.ArrayList;

public class BoarderIdentifierAdapter extends ArrayAdapter<Boarder> {
    Context ctx;
    Reach reach;
    private ArrayList<Boarder> boarderList;
    public BoarderIdentifierAdapter(ArrayList<Boarder> boarderData, Context context, Reach reach) {
        // No list is passed to super. Items live only in boarderList, which must be non-null, and
        // every change to the items has to be made there.
        super(context, R.layout.border_identifier_item);
        this.boarderList = boarderData;
        ctx = context;
        this.reach=reach;
    }

    @Override
    public int getCount() {
        return boarderList.size();
    }

    @Override
    public Boarder getItem(int position) {
        return boarderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a boarder's id shifts down by one when an earlier boarder is
        // removed.
        return position;
    }

    /**
     * Caches the row's name, photo, fingerprint list and PIN views, and is stored as the row's
     * tag.
     */
    private static class ViewHolder
    {
        TextView txtBoarderName;
        ImageView ivStudentImage;
        TextView pincode;
        FingerprintViewList fingerPrintList;
        ImageView removePin;
        LinearLayout ll_pin;
        RelativeLayout rl_pin;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // It is final so the anonymous listeners below can capture the boarder bound to this row.
        final Boarder boarder = boarderList.get(position);
        final BoarderIdentifierAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new BoarderIdentifierAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.border_identifier_item, parent, false);
            viewHolder.txtBoarderName = view.findViewById(R.id.txtBoarderName);
            viewHolder.ivStudentImage = view.findViewById(R.id.iv_student_image);
            viewHolder.fingerPrintList = view.findViewById(R.id.fingerprint_list);
            viewHolder.rl_pin = view.findViewById(R.id.rl_pin);
            viewHolder.ll_pin = view.findViewById(R.id.ll_pin);
            viewHolder.pincode = view.findViewById(R.id.pincode);
            viewHolder.removePin = view.findViewById(R.id.removePin);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        if (boarder != null && viewHolder != null) {
            viewHolder.txtBoarderName.setText(UtilsSchool.getBoarderName(boarder, reach));
            UtilsPhoto.loadPhoto(ctx,boarder.getPh() , reach, "64", viewHolder.ivStudentImage);
            if (boarder.getFingerPrint() != null && boarder.getFingerPrint().size() > 0){
                viewHolder.fingerPrintList.setVisibility(View.VISIBLE);
                viewHolder.fingerPrintList.setFingerList(boarder);
                // The listener is set on every bind, so its callback refers to the boarder
                // currently shown in this row, not one from an earlier bind.
                viewHolder.fingerPrintList.setFingerPrintListener(new FingerprintViewList.NotifyAdapter() {
                    @Override
                    public void onNotify() {
                        // The boarder is removed only once its last fingerprint is gone. Deleting
                        // one of two fingerprints keeps the row and just rebinds it.
                        if(boarder.getFingerPrint().size()==0)
                            boarderList.remove(boarder);
                        notifyDataSetChanged();
                    }
                });
            }else {
                viewHolder.fingerPrintList.setVisibility(View.GONE);
            }
            // The PIN section shows only when the trimmed PIN has more than three characters.
            // "123" is hidden, while " 1234 " trims to four characters and is shown. The empty
            // string set by removePin hides the section on the next bind.
            if(boarder.getPin()!=null && boarder.getPin().trim().length()>3){
                viewHolder.rl_pin.setVisibility(View.VISIBLE);
                viewHolder.pincode.setText(boarder.getPin());

                viewHolder.removePin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The deletion is recorded with type 2 before the PIN is cleared, because
                        // the record reads getPin. Reversing the two steps would record an empty
                        // PIN.
                        UtilsSchool.saveDeletedIdentifier(new DeletedIdentifier(boarder.getCid(),boarder.getPin(), 2));
                        boarder.setPin("");
                        notifyDataSetChanged();
                    }
                });
                // Tapping the cover or the PIN text swaps which of the two is shown. isShown is
                // true only when the view and all its ancestors are visible. ll_pin uses
                // INVISIBLE, so it keeps its space while the PIN is revealed.
                viewHolder.ll_pin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(viewHolder.pincode.isShown()){
                            viewHolder.pincode.setVisibility(View.GONE);
                            viewHolder.ll_pin.setVisibility(View.VISIBLE);
                        }else {
                            viewHolder.pincode.setVisibility(View.VISIBLE);
                            viewHolder.ll_pin.setVisibility(View.INVISIBLE);
                        }

                    }
                });
                // This is the same toggle as the cover's listener, so tapping the revealed PIN
                // hides it again.
                viewHolder.pincode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(viewHolder.pincode.isShown()){
                            viewHolder.pincode.setVisibility(View.GONE);
                            viewHolder.ll_pin.setVisibility(View.VISIBLE);
                        }else {
                            viewHolder.pincode.setVisibility(View.VISIBLE);
                            viewHolder.ll_pin.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }else {
                // Rows without a usable PIN hide the whole PIN area, including the remove button.
                viewHolder.rl_pin.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
