/*
 * Shows one CustomViewFingerPrint tile for each fingerprint identifier of a Boarder inside
 * ll_fingerprint. Tapping a tile removes that identifier from the boarder's fingerprint list and
 * calls the NotifyAdapter listener. It also records a DeletedIdentifier with the boarder's cid,
 * the identifier and 1 through UtilsSchool.
 */
package au.com.miritra.biopad.bp800.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.UtilsSchool;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.DeletedIdentifier;

public class FingerprintViewList extends LinearLayout {
    private LinearLayout ll_fingerprint;
    private NotifyAdapter listener;
    private Context context;

    public void setFingerPrintListener(NotifyAdapter listener) {
        this.listener = listener;
    }

    public FingerprintViewList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_fingerprint, null);
        ll_fingerprint = view.findViewById(R.id.ll_fingerprint);
        this.context = context;
        addView(view);
    }

    public void setFingerList(final Boarder boarder) {
        // Clears the existing tiles first, so calling this again rebuilds the list rather than
        // adding to it.
        ll_fingerprint.removeAllViews();
        for (final String identifier : boarder.getFingerPrint()) {
            CustomViewFingerPrint fingerPrint = new CustomViewFingerPrint(context);
            fingerPrint.setRemovedFingerListener(new CustomViewFingerPrint.RemoveFingerPrint() {
                @Override
                public void onRemoved() {
                    // The tile removes its identifier by value when tapped, not while this loop
                    // runs. The listener is called without a null check, so setFingerPrintListener
                    // must run before any tile is tapped.
                    boarder.getFingerPrint().remove(identifier);
                    listener.onNotify();
                    UtilsSchool.saveDeletedIdentifier(new DeletedIdentifier(boarder.getCid(), identifier, 1));
                }
            });
            ll_fingerprint.addView(fingerPrint);
        }
    }

    public interface NotifyAdapter {
        void onNotify();
    }
}
