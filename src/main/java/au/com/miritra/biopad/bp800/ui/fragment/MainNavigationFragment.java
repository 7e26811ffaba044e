/*
 * Builds the navigation bar of kiosk buttons and turns each tap into an event. Most go through the
 * General bus by name (back, screen changes, showing and hiding items), the menu button goes
 * through MenuEvent, and logout acts directly. The fragment also listens for "showMenuItem" and
 * "hideMenuItem" events whose payload names a button, so other screens, such as the person
 * selector, can show or hide buttons here. The back button only publishes "btn_back_clicked", and
 * whichever screen registered a listener for it decides where back leads.
 */
package au.com.miritra.biopad.bp800.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Events.MenuEvent;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import au.com.miritra.biopad.bp800.ui.activity.LoginActivity;

import com.orhanobut.hawk.Hawk;

import java.util.Objects;

public class MainNavigationFragment extends Fragment {

    Button btn_menu;
    Button btn_back;
    Button btn_exit_staff_menu;
    Button btn_card_check;
    Button btn_boarder_identifier;
    Button btn_settings;
    Button btn_logout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_main_navigation, container, false);

        btn_menu = layout.findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });

        btn_back = layout.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries no target. The current screen's listener for "btn_back_clicked" picks
                // the destination.
                General.EventHappened("btn_back_clicked", "");
            }
        });

        btn_exit_staff_menu = layout.findViewById(R.id.btn_exit_staff_menu);
        btn_exit_staff_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the staff-only buttons before asking for the default view, so the bar
                // matches that screen.
                General.EventHappened("hideMenuItem", "btn_back");
                General.EventHappened("hideMenuItem", "btn_exit_staff_menu");
                General.EventHappened("hideMenuItem", "btn_card_check");
                General.EventHappened("ScreenChangeRequested", "defaultView");
            }
        });

        btn_card_check = layout.findViewById(R.id.btn_card_check);
        btn_card_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                General.EventHappened("ScreenChangeRequested", "CardCheckFragment");
            }
        });

        btn_boarder_identifier = layout.findViewById(R.id.btn_boarder_identifier);
        btn_boarder_identifier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CurrentScreen is a static on KioskActivity. The dialog is not opened again while
                // the identifier screen is already shown.
                if (!KioskActivity.CurrentScreen.equals("BoarderIdentifierFragment")) {
                    Common.customDialogBorderIdentfier(getActivity());
                }
            }
        });

        btn_settings = layout.findViewById(R.id.btn_settings);
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows back so the user can leave the settings screen.
                General.EventHappened("showMenuItem", "btn_back");
                General.EventHappened("ScreenChangeRequested", "Setting");
            }
        });

        btn_logout = layout.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears all Hawk storage, including the user name, school URL and token the kiosk
                // reads.
                Hawk.deleteAll();

                startActivity(new Intent(getActivity(), LoginActivity.class));
                // finishAffinity closes this task's activities, so back cannot return to the kiosk
                // after logout.
                Objects.requireNonNull(getActivity()).finishAffinity();

            }
        });

        GeneralEvent showMenuItem = new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                toggleMenuItem((String) payload, true);
            }
        };

        GeneralEvent hideMenuItem = new GeneralEvent() {
            @Override
            public void Callback(String eventName, Object payload) {
                toggleMenuItem((String) payload, false);
            }
        };

        // Registered with every view creation, so each listener reaches this fragment's current
        // buttons by name.
        General.AddListener("showMenuItem", showMenuItem);
        General.AddListener("hideMenuItem", hideMenuItem);

        return layout;
    }

    private void openMenu() {
        MenuEvent.MenuSelectionMade("menu");
    }

    /**
     * Maps a button name from an event payload to its view. "btn_settings" also toggles the
     * boarder identifier button, and names not listed are ignored.
     */
    private void toggleMenuItem(String menuItemName, boolean show) {
        if (menuItemName.equals("btn_exit_staff_menu")) {
            btn_exit_staff_menu.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (menuItemName.equals("btn_back")) {
            btn_back.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (menuItemName.equals("btn_menu")) {
            btn_menu.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (menuItemName.equals("btn_card_check")) {
            btn_card_check.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (menuItemName.equals("btn_settings")) {
            btn_settings.setVisibility(show ? View.VISIBLE : View.GONE);
            btn_boarder_identifier.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
