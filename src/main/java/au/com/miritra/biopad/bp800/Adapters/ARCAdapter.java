/*
 * Supplies list rows for ARCBoarder entries, each showing a name, photo, location name and an
 * optional scan time. The constructor hands ArrayAdapter a list that checkCapacity may have cut to
 * five entries, and keeps the location list and reach info for binding rows. getView reuses each
 * row's ViewHolder through the view tag and fills it from the item at that position. It resolves
 * the location by matching the boarder's LocationId against the stored locations through
 * UtilsSchool.
 */
package au.com.miritra.biopad.bp800.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.miritra.biopad.bp800.BO.ARCBoarder;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.MyLog;
import au.com.miritra.biopad.bp800.Util.UtilsPhoto;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Loc;
import au.com.miritra.biopad.bp800.objects.Reach;

import java.util.ArrayList;
import java.util.List;

public class ARCAdapter extends ArrayAdapter<ARCBoarder> implements View.OnClickListener {
    Context ctx;
    private ArrayList<ARCBoarder> boarders;
    private ArrayList<Loc> locations;
    private Reach reach;

    public ARCAdapter(ArrayList<ARCBoarder> boarderData, Reach reachInfo, ArrayList<Loc> locationData, Context context, String viewType) {
        // checkCapacity is static so it can run inside the super call, and the possibly trimmed
        // list is what ArrayAdapter holds. getCount and getItem therefore see that list, not the
        // boarders field.
        super(context, R.layout.arc_row_item, checkCapacity(boarderData, viewType));
        this.boarders = boarderData;
        this.locations = locationData;
        this.reach = reachInfo;
        ctx = context;
    }

    /**
     * Returns the first five items only when viewType is exactly "First5" and there are more than
     * five. For example, eight boarders in "First5" mode show positions 0 to 4, while eight
     * boarders in any other mode show all eight. subList returns a view backed by boarderData, not
     * a copy. viewType must not be null.
     */
    private static List<ARCBoarder> checkCapacity(ArrayList<ARCBoarder> boarderData, String viewType) {
        if(viewType.equals("First5") && boarderData.size() > 5) {
            return boarderData.subList(0, 5);
        }
        else {
            return boarderData;
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold an Integer position, or the cast fails.
        int position = (Integer) v.getTag();
        ARCBoarder studentDataModel = getItem(position);
        MyLog.Debug("Boarder clicked");
    }

    /*
    Private view holder class
     */
    private static class ViewHolder
    {
        TextView txtBoarderName;
        TextView txtScanTime;
        TextView txtLocation;
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ARCBoarder boarder = getItem(position);
        ViewHolder viewHolder;

        // New rows are inflated without being attached to the parent, and their child views are
        // looked up once.
        if(convertView == null){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.arc_row_item, parent, false);
            viewHolder.txtBoarderName = convertView.findViewById(R.id.txtBoarderName);
            viewHolder.txtScanTime = convertView.findViewById(R.id.txtScanTime);
            viewHolder.imageView = convertView.findViewById(R.id.ivArcRowItem);
            viewHolder.txtLocation = convertView.findViewById(R.id.txtBoarderLocationName);

            convertView.setTag(viewHolder);
        }
        else
        {
            // A recycled row carries the ViewHolder set when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {

            if(boarder != null) {
                viewHolder.txtBoarderName.setText(boarder.Name);
            }

            UtilsPhoto.loadPhoto(ctx, boarder.Photo, reach, "64", viewHolder.imageView);

            Loc loc = UtilsSchool.getLocationByLocID(locations, boarder.LocationId);
            // The location text is set only when a Loc with the boarder's LocationId is found.
            if(loc != null) {
                viewHolder.txtLocation.setText(loc.getL());
            }

            // A null scan time hides the field with INVISIBLE, so it keeps its space and the row
            // layout does not shift.
            if(boarder.ScanTime == null) {
                viewHolder.txtScanTime.setVisibility(View.INVISIBLE);
            }
            else {
                viewHolder.txtScanTime.setVisibility(View.VISIBLE);
                viewHolder.txtScanTime.setText(boarder.ScanTime);
            }
        }
        catch (Exception ex) {

        }
        return convertView;
    }
}
