/*
 * Lists SchoolResponse entries as rows showing a region flag, the school name, and a web address
 * built from the school's getA value and a host chosen by region. getView inflates a new row on
 * every call instead of reusing convertView. Each row's tag holds school.toString().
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
import au.com.miritra.biopad.bp800.data.SchoolResponse;

import java.util.ArrayList;

public class SchoolSelectorAdapter extends BaseAdapter {

    Context context;
    ArrayList<SchoolResponse> data;
    public SchoolSelectorAdapter(Context context, ArrayList<SchoolResponse> data) {
        this.context = context;
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public SchoolResponse getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Ids are positions, so an id identifies the same school only while data is not reordered or
     * changed.
     */
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // A null list counts as empty here.
        return data == null || data.size() == 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.listview_style1, parent, false);
        ImageView imgFlag = rowView.findViewById(R.id.imgFlag);
        TextView txtSchoolName = rowView.findViewById(R.id.txtSchoolName);
        TextView txtURL = rowView.findViewById(R.id.txtURL);

        SchoolResponse school = data.get(position);
        String acro = school.getA();
        txtSchoolName.setText(school.getL());
        String regionID = school.getR();
        // The tag is the school's toString form, not its position.
        rowView.setTag(school.toString());

        // regionID must not be null, because a switch on a null String throws
        // NullPointerException. Regions "2" and "4" build the same host pattern with different
        // flags. Any unknown region gets the same flag and host as "1".
        switch(regionID) {
            case "1":
                imgFlag.setImageResource(R.drawable.aus);
                txtURL.setText("https://"+ acro + ".schoolportal-au.example");
                break;
            case "2":
                imgFlag.setImageResource(R.drawable.usa);
                txtURL.setText("https://" + acro + ".schoolportal.example");
                break;
            case "3":
                imgFlag.setImageResource(R.drawable.uk);
                txtURL.setText("https://"+ acro + ".schoolcloud.example");
                break;
            case "4":
                imgFlag.setImageResource(R.drawable.can);
                txtURL.setText("https://"+   acro + ".schoolportal.example");
                break;
            default:
                imgFlag.setImageResource(R.drawable.aus);
                txtURL.setText("https://"+ acro + ".schoolportal-au.example");
        }
        return rowView;
    }
}
