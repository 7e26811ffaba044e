/*
 * Lists boarders for selection, each row showing a photo and the display name from
 * UtilsSchool.getBoarderName, which uses the reach info. Each row's tag is set to the boarder's
 * getCid, so a click handler can read which boarder was chosen from the view. Rows are reused, but
 * their child views are looked up on each bind.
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
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.Reach;

import java.util.ArrayList;

public class PersonSelectorAdapter extends BaseAdapter {
    private ArrayList<Boarder> contacts;
    private Context context;
    private LayoutInflater inflater;

    private Reach reachInfo;

    public PersonSelectorAdapter(Context ctx, Reach reachData, ArrayList<Boarder> contactsList) {
        this.contacts = contactsList;
        this.context = ctx;
        this.reachInfo = reachData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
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
        Boarder contact = contacts.get(position);

        // A null entry skips binding, so a recycled row keeps the previous boarder's tag, photo
        // and name.
        if(contact != null) {
            personItem.setTag(contact.getCid());
            // Passes the whole Boarder and requests a photo of size "64".
            UtilsPhoto.loadPhoto(context, contact, reachInfo, "64",img_person_photo );
            txt_person_name.setText(UtilsSchool.getBoarderName(contact, reachInfo));
        }
        return personItem;
    }
}
