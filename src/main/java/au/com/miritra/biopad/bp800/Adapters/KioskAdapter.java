/*
 * Builds kiosk tiles for boarders, each showing the boarder's name, a circular photo, and the
 * colour and name of the location matched by the boarder's getLid. Rows are reused, but their
 * child views are looked up again on every bind. Each row's tag is set to the boarder's getCid, so
 * code handling the row can tell which boarder it shows.
 */
package au.com.miritra.biopad.bp800.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.UtilsPhoto;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.Loc;
import au.com.miritra.biopad.bp800.objects.Reach;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class KioskAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Boarder> boarders;
    private Reach reachInfo;
    private ArrayList<Loc> locationList;
    private LayoutInflater inflater;
    public KioskAdapter(Context ctx, ArrayList<Boarder> boarderList, Reach reach, ArrayList<Loc> locList) {
        this.boarders = boarderList;
        this.context = ctx;
        this.reachInfo = reach;
        this.locationList = locList;
        inflater    = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return boarders.size();
    }

    @Override
    public Object getItem(int position) {
        return boarders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View boarderItem;
        if (convertView == null) {
            // Inflating with a null parent means the item root's layout_ attributes are not turned
            // into layout params.
            boarderItem = inflater.inflate(R.layout.kiosk_boarder_item, null);
        } else {
            boarderItem = convertView;
        }

       final TextView txtBoarderName = boarderItem.findViewById(R.id.txt_boarder_name);
        final TextView txt_location_name = boarderItem.findViewById(R.id.txt_location_name);
        final CircleImageView imgBoarderPhoto = boarderItem.findViewById(R.id.img_boarder_photo);
        final View viewLocColour = boarderItem.findViewById(R.id.viewLocColour);
       final Boarder boarder = boarders.get(position);

        // The tag is the boarder's getCid, not a position.
        boarderItem.setTag(boarder.getCid());

        // Black and no location name are used when no location matches the boarder's getLid.
        String locColour = "#000000";
        Loc loc = UtilsSchool.getLocationByLocID(locationList,boarder.getLid());
        if(loc != null) {
            locColour = loc.getC();
            txt_location_name.setText(loc.getL());
        } else {
            txt_location_name.setText("");
        }

        // Any exception while parsing the colour turns the strip black. The photo border then
        // keeps whatever colour it had before.
        try {

            viewLocColour.setBackgroundColor(Common.GetColour_FromString(locColour));
            imgBoarderPhoto.setBorderColor(Common.GetColour_FromString(locColour));
        }
        catch (Exception ignored) {
            viewLocColour.setBackgroundColor(Color.BLACK);
        }

        txtBoarderName.setText(UtilsSchool.getBoarderName(boarder, reachInfo));
        // Requests a size of "300" for the large kiosk photo, and passes the whole Boarder rather
        // than a photo field.
        UtilsPhoto.loadPhoto(context, boarder, reachInfo, "300", imgBoarderPhoto);

        return boarderItem;
    }
}
