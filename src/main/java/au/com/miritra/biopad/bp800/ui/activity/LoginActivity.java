/*
 * Drives the two steps of first setup: searchSchools queries the address field's server for
 * schools, and login posts the credentials to whatever address the field holds when Login is
 * pressed. Each request reads the field again and builds a fresh RetrofitClient, so tapping a
 * school row, which copies that row's URL into the field, retargets the next request. Replies
 * arrive on the main thread through BaseSubscriber, so the handlers can touch views directly. Only
 * a login with a real token writes to Hawk, and it replaces this screen with the kiosk.
 */
package au.com.miritra.biopad.bp800.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.miritra.biopad.bp800.Adapters.SchoolSelectorAdapter;
import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.Util.Common;
import au.com.miritra.biopad.bp800.Util.Constants;
import au.com.miritra.biopad.bp800.Util.Preferences;
import au.com.miritra.biopad.bp800.data.LoginResponse;
import au.com.miritra.biopad.bp800.data.SchoolResponse;
import au.com.miritra.biopad.bp800.data.SchoolsResult;
import au.com.miritra.biopad.bp800.service.BaseSubscriber;
import au.com.miritra.biopad.bp800.service.ExceptionHandle;
import au.com.miritra.biopad.bp800.service.RetrofitClient;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

/**
 * Finds the school by keyword, then logs in to the chosen school's portal. The address field holds
 * the server the next request goes to: the school-search server first, then the chosen school's
 * portal; it can be edited. A successful login stores what StaffMenu's re-login stores and opens
 * the kiosk.
 */
public class LoginActivity extends Activity {

    /**
     * View fields are bound once in onCreate and read on each click.
     */
    EditText edit_base_url, edit_keyword, edit_username, edit_password;
    Button btn_search, btn_login;
    ListView list_schools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edit_base_url = findViewById(R.id.edit_base_url);
        edit_keyword = findViewById(R.id.edit_keyword);
        edit_username = findViewById(R.id.edit_username);
        edit_password = findViewById(R.id.edit_password);
        btn_search = findViewById(R.id.btn_search);
        btn_login = findViewById(R.id.btn_login);
        list_schools = findViewById(R.id.list_schools);

        // The constant starts with a space.
        edit_base_url.setText(Constants.baseUrlSchool.trim());

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchSchools();
            }
        });

        // The address comes from the clicked row's txtURL TextView, not from the adapter's item,
        // so the field holds exactly the text the row shows.
        list_schools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen school's portal address, as its row shows it.
                edit_base_url.setText(((TextView) view.findViewById(R.id.txtURL)).getText());
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * An empty or all-space keyword only shows a toast and sends no request.
     */
    private void searchSchools() {
        String keyword = edit_keyword.getText().toString().trim();
        if (keyword.isEmpty()) {
            Common.ShortToast(this, "Please enter a school name");
            return;
        }
        // The search goes to whatever the field holds, which before any row is tapped is the
        // school-search address set in onCreate.
        String baseUrl = edit_base_url.getText().toString().trim();

        RetrofitClient.getInstance(this, baseUrl)
                .createBaseApi()
                .schoolSearch(keyword, true, new BaseSubscriber<SchoolsResult>(this) {

                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        Common.ShortToast(LoginActivity.this, e.getMessage());
                    }

                    @Override
                    public void onNext(SchoolsResult schoolsResult) {
                        super.onNext(schoolsResult);
                        // A null result or a null list becomes an empty list, so the adapter never
                        // gets null. An empty search shows "No school found" and clears the list,
                        // because the adapter is replaced on every search.
                        ArrayList<SchoolResponse> schools = new ArrayList<>();
                        if (schoolsResult != null && schoolsResult.getResults() != null)
                            schools = schoolsResult.getResults();
                        if (schools.isEmpty())
                            Common.ShortToast(LoginActivity.this, "No school found");
                        list_schools.setAdapter(new SchoolSelectorAdapter(LoginActivity.this, schools));
                    }
                });
    }

    private void login() {
        final String username = edit_username.getText().toString().trim();
        // The username is trimmed but the password is not, so spaces in the password are sent and
        // stored as typed.
        final String password = edit_password.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            Common.ShortToast(this, "Please enter your username and password");
            return;
        }
        // The value stored on success is this trimmed field text, without the trailing slash that
        // RetrofitClient adds.
        final String baseUrl = edit_base_url.getText().toString().trim();

        RetrofitClient.getInstance(this, baseUrl)
                .createBaseApi()
                .login(username, password, new BaseSubscriber<LoginResponse>(this) {

                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        Common.ShortToast(LoginActivity.this, e.getMessage());
                    }

                    @Override
                    public void onNext(LoginResponse responseBody) {
                        super.onNext(responseBody);
                        // A missing body or token is shown as a network error, and nothing is
                        // stored.
                        if (responseBody == null || responseBody.getTokenID() == null) {
                            Common.ShortToast(LoginActivity.this, "Error Network");
                        } else if (responseBody.getTokenID().equals("-1")) {
                            // A token of "-1" is a refusal carrying a code and message.
                            Common.ShortToast(LoginActivity.this, "[" + responseBody.getCode() + "] " + responseBody.getError());
                        } else {
                            // The same values StaffMenu's re-login stores.
                            Hawk.put(Preferences.key_school_token, responseBody.getTokenID());
                            Hawk.put(Preferences.key_loggin_user, responseBody);
                            Hawk.put(Preferences.key_userName, username);
                            Hawk.put(Preferences.key_password, password);
                            Hawk.put(Preferences.key_school_baseurl, baseUrl);

                            // finish removes the login screen from the back stack, so Back on the
                            // kiosk does not return here.
                            startActivity(new Intent(LoginActivity.this, KioskActivity.class));
                            finish();
                        }
                    }
                });
    }
}
