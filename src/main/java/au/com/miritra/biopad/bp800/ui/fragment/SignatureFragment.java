/*
 * Shows a signature canvas with Clear and Done buttons. Clear wipes the canvas. Done takes the
 * canvas bytes, turns them into a string via Common.GetBitmap_AsString and clears the canvas. It
 * then publishes the string as the sender of a "signature_received" event for listeners elsewhere
 * in the app.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Classes.CanvasView;
import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Common;

public class SignatureFragment extends Fragment {
    CanvasView canvas_sig;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_signature, container, false);
        Button btn_clear = layout.findViewById(R.id.btn_clear);
        Button btn_done = layout.findViewById(R.id.btn_done);
        canvas_sig = layout.findViewById(R.id.canvas_sig);

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canvas_sig.ClearCanvas();
            }
        });

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveSig();
            }
        });

        return layout;
    }


    private void SaveSig() {
        // The bytes are read before ClearCanvas runs, so the event carries the drawn signature
        // while the pad is left empty for the next one.
        byte[] bm = canvas_sig.SaveCanvas();
        String data = Common.GetBitmap_AsString(bm);
        canvas_sig.ClearCanvas();

        General.EventHappened("signature_received", data);
    }

}
