/*
 * Drives a Robolectric `LoginActivity` against the fake server. A keyword search fills the school
 * list, and choosing a school writes its portal address into the base-URL field. A successful
 * login stores the base URL, user name, token and login response in Hawk, then starts
 * `KioskActivity`. A refused login leaves Hawk empty and starts nothing.
 */
package au.com.miritra.biopad.bp800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.data.LoginResponse;
import au.com.miritra.biopad.bp800.ui.activity.KioskActivity;
import au.com.miritra.biopad.bp800.ui.activity.LoginActivity;
import com.orhanobut.hawk.Hawk;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Find the school, choose it, log in; a refused login stores nothing. */
public class LoginTest extends KioskTestBase {
    /**
     * Rebuilt by `openLogin` before each test, so every test begins with an empty form.
     */
    private Activity login;

    @Before public void openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private TextView field(String id) {
        // Looks a view up by its resource name at run time, which lets the tests name fields as
        // strings.
        return login.findViewById(login.getResources().getIdentifier(id, "id", login.getPackageName()));
    }

    private void tap(String id) {
        field(id).performClick();
    }

    @Test public void searchChooseSchoolAndLogInOpensTheKiosk() {
        field("edit_base_url").setText(server.baseUrl());
        // On the fake server the keyword "r" matches two schools, which the wait below counts.
        field("edit_keyword").setText("r");
        tap("btn_search");
        ListView schools = login.findViewById(R.id.list_schools);
        waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() == 2);
        // `getView` builds row 1 to pass as the clicked view; choosing that row replaces the base
        // URL with the school's address.
        schools.performItemClick(schools.getAdapter().getView(1, null, schools), 1, 1);
        assertEquals("https://HVC.schoolportal.example", field("edit_base_url").getText().toString());

        // The URL is set back to the fake server so that the login request reaches it rather than
        // the chosen school's address.
        field("edit_base_url").setText(server.baseUrl());
        field("edit_username").setText("rgs.kiosk");
        field("edit_password").setText("boarding123");
        tap("btn_login");
        // The activity finishing is the sign that login went through and the kiosk was started.
        waitFor(login::isFinishing);
        assertEquals(KioskActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.baseUrl(), Hawk.get(Preferences.key_school_baseurl));
        assertEquals("rgs.kiosk", Hawk.get(Preferences.key_userName));
        String token = Hawk.get(Preferences.key_school_token);
        // The stored token must be lowercase hex and equal the token ID inside the stored login
        // response.
        assertTrue(token.matches("[0-9a-f]+"));
        assertEquals(token, ((LoginResponse) Hawk.get(Preferences.key_loggin_user)).getTokenID());
    }

    /** Empty credentials are refused before sending; a wrong password is refused by the server. Nothing is stored. */
    @Test public void emptyOrWrongCredentialsAreRefused() {
        field("edit_base_url").setText(server.baseUrl());
        tap("btn_login");
        // This toast appears before any request is made, because both credential fields are empty.
        waitFor(() -> "Please enter your username and password".equals(ShadowToast.getTextOfLatestToast()));
        field("edit_username").setText("rgs.kiosk");
        field("edit_password").setText("wrong");
        tap("btn_login");
        // The 401 text is built from the server's refusal of the wrong password.
        waitFor(() -> "[401] Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        // A count of zero shows that not even the typed base URL was stored.
        assertEquals(0, Hawk.count());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
