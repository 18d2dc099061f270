package com.Quanotra.LivingRoom;

import static com.Quanotra.LivingRoom.PreviewActivityTest.isFilled;
import static com.Quanotra.LivingRoom.PreviewActivityTest.text;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.example.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README.md): opens PreviewActivity in Robolectric, its host here, with the
 * wallpaper -Dlarge and the app lists -Dfix (dock) and -Drandom (pages) stored as the earlier
 * screens of the app would store them, and prints what the screen shows. `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewLauncher {
    @Test
    public void launch() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(PrefUtils.FIX_DATA, read("fix"))
                .putString(PrefUtils.RANDOM_DATA, read("random")).commit();
        PreviewActivity activity = PreviewActivityTest.open(System.getProperty("large")).get();
        for (int i = 0; i < 3000 && activity.pb.getVisibility() != View.GONE; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The middle page keeps all three pages in the pager, in order.
        activity.viewPager.setCurrentItem(1, false);
        ViewGroup pager = activity.viewPager;
        for (int page = 0; page < pager.getChildCount(); page++) {
            System.out.println("Page " + page + " tiles: " + tiles(pager.getChildAt(page)));
        }
        View lock = (View) pager.findViewById(R.id.tvtime).getParent();
        System.out.println("Page 0: " + text(lock, R.id.tvtime) + " | " + text(lock, R.id.tvDate) + " | " + text(lock, R.id.tvtemp));
        View banner = pager.findViewById(R.id.lout_bannerad);
        System.out.println("Page 1 banner: " + text(banner, R.id.tvAppname) + " | " + text(banner, R.id.tvDescription) + " | " + text(banner, R.id.tvInstall));
        System.out.println("Dock: " + activity.tv1.getText() + ", " + activity.tv2.getText() + ", " + activity.tv3.getText() + ", " + activity.tv4.getText());
        activity.viewPager.setCurrentItem(0, false);
        View[] dots = {activity.iv11, activity.iv22, activity.iv33};
        for (int dot = 0; dot < 3; dot++) {
            if (isFilled(dots[dot])) {
                System.out.println("Filled dot: " + (dot + 1) + " of 3");
            }
        }
        // PreviewActivity logs the loaded bitmap's size as "height-----width".
        System.out.println("Background bitmap: " + (ShadowLog.getLogsForTag("height").isEmpty() ? "not loaded"
                : ShadowLog.getLogsForTag("height").get(0).msg.replace("-----", " high, ") + " wide"));
    }

    private static String read(String property) throws Exception {
        String path = System.getProperty(property);
        return path == null ? "" : new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    private static String tiles(View page) {
        return text(page, R.id.tv1) + ", " + text(page, R.id.tv2) + ", " + text(page, R.id.tv3) + ", " + text(page, R.id.tv4);
    }
}
