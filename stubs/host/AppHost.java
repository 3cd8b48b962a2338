/*
 * Stand-in for the Android device: starts the stand-in server, then launches the manifest's
 * launcher activity under Robolectric, the app's host here, and prints what the screen shows.
 *
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.IntranetServer;

/**
 * A JUnit test starts the server stub, sets up the launcher activity through Robolectric, then
 * walks its decor view depth-first, printing each visible TextView's text, or its bracketed hint
 * when empty.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost
{
    @Test
    public void launch() throws Exception
    {
        IntranetServer.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println(activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    static void print(View view)
    {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
