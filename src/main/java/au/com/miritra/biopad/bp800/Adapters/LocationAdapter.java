/*
 * Shows each Loc as a coloured circle next to its name. The inflater is created only when the
 * constructor receives a non-null context, and getView uses it to inflate new rows. A null context
 * therefore works only until a row has to be inflated.
 */
package au.com.miritra.biopad.bp800.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.objects.Loc;

import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter {

    private ArrayList<Loc> locations;
    private Context context;
    private LayoutInflater inflater;

    public LocationAdapter(Context ctx, ArrayList<Loc> Locations) {
        locations = Locations;
        context   = ctx;
        if (ctx != null) {
            inflater    = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View locItem;
        if (convertView == null) {
            locItem = inflater.inflate(R.layout.siso_location_item, null);
        }
        else {
            locItem = convertView;
        }

        // Every row gets WRAP_CONTENT params in both directions, replacing whatever params the row
        // had.
        ViewGroup.LayoutParams params= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        locItem.setLayoutParams(params);
        TextView txt_location_name = locItem.findViewById(R.id.txt_location_name);
        ImageView img_location_colour = locItem.findViewById(R.id.img_location_colour);
        Loc loc = locations.get(position);
        // A null Loc leaves the row's views as they were.
        if(loc != null) {
            // The image's background must be a GradientDrawable, or this cast throws.
            GradientDrawable circle = (GradientDrawable) img_location_colour.getBackground();
            try {
                circle.setColor(Common.GetColour_FromString(loc.getC()));
            }
            catch(IllegalArgumentException ex) {
                circle.setColor(Color.BLACK);
            }
            txt_location_name.setText(loc.getL());
        }

        return locItem;
    }
}
