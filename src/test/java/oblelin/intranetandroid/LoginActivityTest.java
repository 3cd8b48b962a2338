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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    @Test
    public void launcherShowsTheSignInForm() throws Exception
    {
        LoginActivity login = TestSupport.launch();
        assertNotNull(login.findViewById(R.id.edtUserName));
        assertNotNull(login.findViewById(R.id.edtPassword));
        assertNotNull(login.findViewById(R.id.btnLogin));
    }
}
