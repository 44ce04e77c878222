/*
 * Runs one Robolectric test as a plain program: main hands the class to JUnit, prints each
 * failure's trace and exits with 0 on success and 1 otherwise. The test sets a device id, starts
 * StubServer on the port of the app's server_url resource with the stub data, and launches the
 * package's launcher activity. It then drains the main looper so posted work finishes, and walks
 * the window's view tree printing each visible text view. The server is stopped in finally, so it
 * stops even when the launch throws.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.mytag.livezone.restricted.R;
import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: with the stand-in server of stubs/ running, Robolectric launches the
 * manifest's launcher activity, and this prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: a device id, as a phone has one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The port comes from the app's own server_url resource, so requests the app sends to that
        // address reach the stub; a URL with port 8080 gives 8080, and one with no port gives -1.
        StubServer server = StubServer.start(Uri.parse(app.getString(R.string.server_url)).getPort(), "stubs/data.json");
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher component's class name is resolved so buildActivity creates that exact
            // screen; asSubclass throws if the class is not an Activity.
            Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            // Runs the work the activity posted during setup, so the printed screen shows its
            // result.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + screen.getSimpleName());
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks depth first in child order; an invisible or gone view is skipped with its whole
     * subtree. An EditText is also a TextView, so it goes through the same branch, but its text is
     * bracketed so typed input stands apart from labels; the id's entry name is added only when
     * the view has an id.
     */
    public static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + view.getClass().getSimpleName() + name + ": "
                    + (view instanceof EditText ? "[" + text.getText() + "]" : text.getText()));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
