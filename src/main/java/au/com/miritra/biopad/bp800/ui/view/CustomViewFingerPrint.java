/*
 * A single fingerprint tile that inflates view_boarder_fingerprint. Tapping its image hides that
 * inflated view and notifies the RemoveFingerPrint listener, if one is set.
 */
package au.com.miritra.biopad.bp800.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import au.com.miritra.biopad.bp800.R;

public class CustomViewFingerPrint extends RelativeLayout {
    private ImageView iv_finger;
    private RemoveFingerPrint listener;

    public CustomViewFingerPrint(Context context) {
        super(context);
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_boarder_fingerprint, null);
        iv_finger = view.findViewById(R.id.iv_finger);
        iv_finger.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the inflated child is hidden. This RelativeLayout itself stays attached to
                // its parent.
                view.setVisibility(View.GONE);
                // The listener is optional and set after construction through
                // setRemovedFingerListener.
                if (listener != null)
                    listener.onRemoved();
            }
        });
        addView(view);
    }

    public void setRemovedFingerListener(RemoveFingerPrint listener) {
        this.listener = listener;
    }

    public interface RemoveFingerPrint {
        void onRemoved();
    }
}
