/*
 * Runs the app's real startup path under Robolectric and reports what appears. The local servers
 * are started first, because the application object reads their settings when Robolectric creates
 * it. The test then resolves the manifest's launcher activity, builds it through its lifecycle,
 * and prints the application class, the activity class and the visible texts, then saves a 480×800
 * PNG of the window.
 */
package cn.v5.peiwan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.SdkTestEnv;

/**
 * Starts the app as Android does, under Robolectric: with the stand-ins running, the Application
 * from the manifest (Robolectric creates it), then the LAUNCHER activity; it prints what the first
 * screen shows and saves a screenshot to target/screens/launch.png.
 * Run: mvn -B test -Dtest=AppLaunch (not part of the test suite: the name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @BeforeClass
    public static void standIns() throws Exception {
        AppTestEnv.start();
    }

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(SdkTestEnv.app().getPackageName());
        // The first launcher match is used. If the manifest declares none, get(0) throws.
        ResolveInfo launcher = SdkTestEnv.app().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup() takes the activity through create, start and resume before it is inspected.
        Activity first = Robolectric.buildActivity(type, main).setup().get();
        SdkTestEnv.await(() -> true);

        System.out.println("application: " + SdkTestEnv.app().getClass().getName());
        System.out.println("first screen: " + first.getClass().getName());
        System.out.println("it shows: " + AppTestEnv.describe(first.getWindow().getDecorView()));
        // The path is relative to the working directory, which is the project root under Maven.
        File shot = AppTestEnv.screenshot(first, new File("target/screens/launch.png"));
        System.out.println("screenshot: " + shot.getAbsolutePath());
    }
}
