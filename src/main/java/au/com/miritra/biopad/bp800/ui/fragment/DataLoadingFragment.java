/*
 * Inflates the loading layout and adds no behaviour of its own.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.R;

/**
 * Placeholder shown in the right frame while the school's data loads.
 */
public class DataLoadingFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public DataLoadingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_data_loading, container, false);
    }
}
