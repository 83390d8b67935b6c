/*
 * The app's start on this machine, with Robolectric as its Android host: HostRunner starts the
 * stand-in servers (StubServer) and lets Robolectric create MyApplication and launch SplashActivity as Android
 * does, runs the main looper until SplashActivity opens MainActivity, shows MainActivity and
 * prints what it shows: each tab's title and addon names. Run it with
 * `mvn -q test -Dtest=AppStart`.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cloud.modernhousemcmods.MainActivity;
import com.cloud.modernhousemcmods.R;
import com.cloud.modernhousemcmods.SplashActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(HostRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        // A device has an android_id; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "host-device");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        long end = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new IllegalStateException("SplashActivity opened nothing within 60 s");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ViewPager pager = main.findViewById(R.id.viewPager);
        System.out.println("MainActivity shows " + tabs.getTabCount() + " tabs");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> names = new ArrayList<>();
            for (int p = 0; p < pager.getChildCount(); p++) {
                View page = pager.getChildAt(p);
                if (page.getLeft() == pager.getScrollX()) {
                    collectNames(page, names);
                }
            }
            System.out.println("tab " + tabs.getTabAt(i).getText() + ": " + names);
        }
    }

    private static void collectNames(View view, List<String> names) {
        if (view.getId() == R.id.txtName) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }
}
