/*
 * Launcher screen that signs the user in. onCreate checks the stored login flag first and goes
 * straight to TimeSheetActivity when it is set. Otherwise the button validates the fields, and
 * login posts them as JSON to the login URL. A successful answer stores the user id and the flag
 * through SessionManager before opening the timesheet, so the next launch skips this screen; a
 * failure shows a toast.
 */
package oblelin.intranetandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import helper.AppConfig;
import helper.CommonFunctions;
import helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen and the app's launcher. A user already signed in goes straight to the timesheet.
 */
public class LoginActivity extends AppCompatActivity {
    EditText edtUserName, edtPassword;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(getApplicationContext());
        // The return is needed: without it the layout and listeners would be set up on an activity
        // that is already finishing.
        if (sessionManager.isLoggedIn()) {
            openTimeSheet();
            return;
        }
        setContentView(R.layout.login_activity);
        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed; the password is sent exactly as typed, spaces
                // included.
                String userName = edtUserName.getText().toString().trim();
                String password = edtPassword.getText().toString();
                // The user name is checked first, so when both fields are empty only its error
                // shows.
                if (userName.isEmpty()) {
                    edtUserName.setError(getString(R.string.validate_user_name));
                } else if (password.isEmpty()) {
                    edtPassword.setError(getString(R.string.validate_password));
                } else {
                    login(userName, password);
                }
            }
        });
    }

    private void login(String userName, String password) {
        JSONObject params = new JSONObject();
        try {
            params.put("UserName", userName);
            params.put("Password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new request queue is created for each attempt.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        queue.add(new JsonObjectRequest(Request.Method.POST, AppConfig.LOGIN_URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // getPropertyValue gives "" when the answer has no UserId, and the login
                        // flag is still set to true.
                        sessionManager.setUserId(CommonFunctions.getPropertyValue(response, "UserId"));
                        sessionManager.setLogin(true);
                        openTimeSheet();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The server's refusal comes as the body of its answer.
                String message = error.networkResponse != null
                        ? new String(error.networkResponse.data) : error.toString();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }));
    }

    private void openTimeSheet() {
        // finish removes the login screen from the back stack, so Back from the timesheet leaves
        // the app instead of returning here.
        startActivity(new Intent(LoginActivity.this, TimeSheetActivity.class));
        finish();
    }
}
