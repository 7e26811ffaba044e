/*
 * Lists Staff for selection, each row showing a photo and a "first, last" name built from getF and
 * getL. Each row's tag is set to the staff member's getCid so a click handler can identify the
 * choice. It uses the same row layout as the boarder selector, and rows are reused with their
 * child views looked up on each bind.
 */
package au.com.miritra.biopad.bp800.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.UtilsPhoto;
import au.com.miritra.biopad.bp800.objects.Reach;
import au.com.miritra.biopad.bp800.objects.Staff;

import java.util.ArrayList;

public class StaffSelectorAdapter extends BaseAdapter {
    private ArrayList<Staff> staffs;
    private Context context;
    private LayoutInflater inflater;

    private Reach reachInfo;

    public StaffSelectorAdapter(Context ctx, Reach reachData, ArrayList<Staff> staffsList) {
        this.staffs = staffsList;
        this.context = ctx;
        this.reachInfo = reachData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return staffs.size();
    }

    @Override
    public Object getItem(int position) {
        return staffs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View personItem;
        if (convertView == null) {
            // Inflating against the parent without attaching it gives the row the parent's layout
            // params.
            personItem = inflater.inflate(R.layout.person_selection_listitem, parent, false);
        } else {
            personItem = convertView;
        }

        TextView txt_person_name = personItem.findViewById(R.id.txt_person_name);
        ImageView img_person_photo = personItem.findViewById(R.id.img_person_photo);
        Staff staff = staffs.get(position);

        // A null entry skips binding, so a recycled row keeps its previous tag, photo and name.
        if(staff != null) {
            personItem.setTag(staff.getCid());
            // Passes only the photo field from getPh and requests size "64".
            UtilsPhoto.loadPhoto(context, staff.getPh(), reachInfo, "64",img_person_photo );
            // For example, getF "A" and getL "B" give "A, B". A null part is shown as the text
            // "null".
            txt_person_name.setText(staff.getF() +", " + staff.getL());
        }
        return personItem;
    }
}
