/*
 * Stand-in for the phone: starts the app as a user would, from the manifest's Application and
 * launcher activity, follows the activities it opens, then prints the screen's texts and saves a
 * screenshot to target/screen.png. Run by stubs/start.sh.
 */
package stubrunner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Device.startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        Device.settle();
        for (Activity next = Device.next(); next != null; next = Device.next()) {
            activity = next;
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : Device.texts(activity)) {
            System.out.println(text);
        }
        Device.screenshot(activity, "target/screen.png");
        System.out.println("== screenshot: target/screen.png");
    }
}
