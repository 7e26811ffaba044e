/*
 * Renders legend rows for LocationLegend items: a coloured box holding the boarder count for that
 * location, beside the location name. As in the other adapters that take a nullable context, the
 * inflater exists only when the context is non-null, and it is needed to inflate new rows. Rows
 * are reused, but their child views are looked up on each bind.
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
import au.com.miritra.biopad.bp800.objects.LocationLegend;

import java.util.ArrayList;

public class LocationLegendAdapter extends BaseAdapter {

    private ArrayList<LocationLegend> locationLegends;
    private Context context;
    private LayoutInflater inflater;

    public LocationLegendAdapter(Context ctx, ArrayList<LocationLegend> Locations) {
        locationLegends = Locations;
        context   = ctx;
        if (ctx != null) {
            inflater    = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return locationLegends.size();
    }

    @Override
    public Object getItem(int position) {
        return locationLegends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View locItem;
        if (convertView == null) {
            // New rows are inflated with a null parent; recycled rows are reused as they are.
            locItem = inflater.inflate(R.layout.item_location, null);
        }
        else {
            locItem = convertView;
        }

        TextView locationColor = locItem.findViewById(R.id.view_location_color);
        TextView locationName = locItem.findViewById(R.id.txt_location_name);

        // Any exception from parsing the colour turns the box black, and the count and name are
        // still set.
        try {
            locationColor.setBackgroundColor(Common.GetColour_FromString(locationLegends.get(position).getColor()));
        }
        catch (Exception ignored) {
            locationColor.setBackgroundColor(Color.BLACK);
        }
        // getBoarderCount must not be null, since toString is called on it directly.
        locationColor.setText(locationLegends.get(position).getBoarderCount().toString());
        // Both text fields are set on every bind, so a recycled row never keeps a previous item's
        // count or name.
        locationName.setText(locationLegends.get(position).getLocationName());
        return locItem;
    }
}
