/*
 * Wraps an Android Dialog that shows the custom_progress layout centred in an untitled,
 * transparent window. The dialog is built eagerly in the constructor, dropped after each hide and
 * rebuilt on the next show. Both show and hide do nothing once the owning activity is finishing.
 */
package au.com.miritra.biopad.bp800.service;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import au.com.miritra.biopad.bp800.R;

import java.util.Objects;

class ProgressDialog {


    private Dialog mProgressDialog = null;
    private Activity activity;

    ProgressDialog(Activity activity) {
        this.activity = activity;
        createProgress();
    }

    /**
     * Any failure while building is printed and swallowed, which can leave mProgressDialog created
     * but without its content view.
     */
    private void createProgress() {
        try {
            mProgressDialog = new Dialog(activity);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(mProgressDialog.getWindow())
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The user can also dismiss it with the back button or by touching outside it,
            // independently of hideProgress.
            mProgressDialog.setCancelable(true);
            RelativeLayout.LayoutParams params = new
                    RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            View view = activity.getLayoutInflater().inflate(R.layout.custom_progress, null);
            mProgressDialog.setContentView(view, params);
            mProgressDialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showProgress() {
        if (activity != null && !activity.isFinishing()) {
            try {
                if (mProgressDialog == null)
                    createProgress();
                mProgressDialog.show();
            } catch (Exception e) {

            }

        }
    }
    boolean isShowing() {
            return mProgressDialog.isShowing();
    }

    void hideProgress() {
        if (activity != null && !activity.isFinishing()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                // Clearing the field makes the next showProgress create a fresh dialog instead of
                // reusing the dismissed one.
                mProgressDialog = null;
            }
        }
    }
}
