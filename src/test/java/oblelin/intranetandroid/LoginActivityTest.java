/*
 * Covers the sign-in screen against the local server: the launcher opens it, a good sign-in stores
 * the session and opens the timesheet, an existing session skips the form, and bad input stays on
 * the screen. Log-out from the timesheet menu clears the session and returns to sign-in.
 */
package oblelin.intranetandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import helper.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.IntranetServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    @Before
    public void startServer() throws Exception
    {
        // The local server must be running, because sign-in checks the user name and password
        // against it.
        IntranetServer.start();
    }

    @Test
    public void launcherShowsTheSignInForm() throws Exception
    {
        // TestSupport.launch finds the activity through the manifest's launcher entry, so this
        // test also checks that entry.
        LoginActivity login = TestSupport.launch();
        assertNotNull(login.findViewById(R.id.edtUserName));
        assertNotNull(login.findViewById(R.id.edtPassword));
        assertNotNull(login.findViewById(R.id.btnLogin));
    }

    @Test
    public void goodSignInKeepsTheUserAndOpensTheTimesheet() throws Exception
    {
        TimeSheetActivity timeSheet = TestSupport.signIn().get();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The session keeps the id of the seeded user, "1".
        assertEquals(TestSupport.USER_ID, session.getUserId());
        assertTrue(session.isLoggedIn());
        assertNotNull(timeSheet.weekListAdapter);

        // Signed in already: the launcher goes straight to the timesheet.
        LoginActivity again = TestSupport.launch();
        assertTrue(again.isFinishing());
        assertEquals(TimeSheetActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordKeepTheUserOnTheSignInScreen() throws Exception
    {
        LoginActivity login = TestSupport.launch();
        EditText userName = login.findViewById(R.id.edtUserName);
        EditText password = login.findViewById(R.id.edtPassword);
        login.findViewById(R.id.btnLogin).performClick();
        // The user name is checked first; the password error only appears once a name is given.
        assertEquals(login.getString(R.string.validate_user_name), userName.getError().toString());

        userName.setText("jdoe");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.validate_password), password.getError().toString());

        password.setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // Only a wrong password reaches the server, so the test waits for the toast its answer
        // produces.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        // After a failed sign-in, no screen is started and no session is kept.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    @Test
    public void logOutClearsTheSessionAndOpensSignIn() throws Exception
    {
        TimeSheetActivity timeSheet = TestSupport.signIn().get();
        // The log-out menu item blanks the stored user id to "", starts sign-in and finishes the
        // timesheet.
        shadowOf(timeSheet).clickMenuItem(R.id.action_logout);
        SessionManager session = new SessionManager(timeSheet);
        assertEquals("", session.getUserId());
        assertFalse(session.isLoggedIn());
        Intent next = shadowOf(timeSheet).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(timeSheet.isFinishing());
    }
}
