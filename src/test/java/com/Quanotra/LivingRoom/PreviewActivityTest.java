/*
 * Drives PreviewActivity through Robolectric with real image decoding and drawing. The tests check
 * the wallpaper behind the pager, the page dots, the lock page clock, the tiles, banner and dock
 * filled from stored JSON, and the set-as and download flows. Fixtures are built on the fly: a
 * two-colour JPEG written to a temporary folder or served from a local HttpServer, and app lists
 * written to default SharedPreferences under the PrefUtils keys. Most tests open the screen
 * through openLoaded and read colours back by drawing the pager into a bitmap. tearDown undoes the
 * two changes that outlive a test: the default time zone and a running server.
 */
package com.Quanotra.LivingRoom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.example.utils.PrefUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * PreviewActivity, started by Robolectric as Android starts it, with native graphics so
 * that the wallpaper is really drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {
    /**
     * Plain 0xRRGGBB values with no alpha, the form that backgroundColour returns.
     */
    private static final int RED = 0xFF0000, BLUE = 0x0000FF, GREEN = 0x00FF00;
    /**
     * The colour the pager is expected to show once a download has failed.
     */
    private static final int PLACEHOLDER = 0x37474F;

    /**
     * Gives each test a fresh directory, so the wallpaper file and the downloads never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by serve; a second call would replace it, so each test serves one body and tearDown
     * stops the last server made.
     */
    private HttpServer server;
    /**
     * Captured when the test instance is built, before any test moves the clock, so tearDown can
     * restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        if (server != null) {
            server.stop(0);
        }
    }

    /** A JPEG whose left half has one colour and right half another. */
    private static byte[] jpeg(int width, int height, int left, int right) throws Exception {
        // TYPE_INT_RGB has no alpha channel, which matches the masked colours the tests compare.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // For a width of 300, columns 0 to 149 take the left colour and 150 to 299 the
                // right one.
                image.setRGB(x, y, x < width / 2 ? left : right);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG is lossy, so decoded pixels drift a little from these colours; assertColour allows
        // for that.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A red and blue wallpaper, wider than one page, saved as wall.jpg. */
    private String wallpaper() throws Exception {
        // newFile throws if the name already exists, so a test calls wallpaper at most once and
        // reuses the path.
        File file = folder.newFile("wall.jpg");
        Files.write(file.toPath(), jpeg(300, 100, RED, BLUE));
        return file.getPath();
    }

    /** Serves body at path on 127.0.0.1 and returns its URL. */
    private String serve(String path, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back when the URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context matches by path prefix, so a request to /none on a server made for /green.jpg
        // gets a 404, which the failure case relies on.
        server.createContext(path, exchange -> {
            // A fixed length sends a Content-Length header; with HttpServer, 0 here would mean a
            // chunked body instead.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void storeApps(String key, int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            // With count 2 this yields
            // [{"appname":"App0","image":"","packagename":"pkg.app0"},{"appname":"App1",...}];
            // count 0 yields [].
            json.append(i == 0 ? "" : ",").append("{\"appname\":\"App").append(i)
                    .append("\",\"image\":\"\",\"packagename\":\"pkg.app").append(i).append("\"}");
        }
        // commit writes synchronously, so the list is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, json.append("]").toString()).commit();
    }

    /**
     * Puts the same path under all three extras and runs the activity through setup to the resumed
     * state; package-visible so PreviewLauncher can reuse it.
     */
    static ActivityController<PreviewActivity> open(String large) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("image", large).putExtra("large", large).putExtra("bigpath", large);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup();
    }

    /**
     * Opens the screen, waits until Glide has loaded the wallpaper and the pages are rebuilt, then
     * selects the middle page so that all three pages stand in the pager, in order.
     */
    private PreviewActivity openLoaded(String large) {
        PreviewActivity activity = open(large).get();
        // Both conditions are needed: the progress bar hides when loading ends, but the pages may
        // still be empty until they are rebuilt.
        idleUntil(() -> activity.pb.getVisibility() == View.GONE && activity.viewPager.getChildCount() > 0);
        // ViewPager keeps one page on each side of the selected one by default, so selecting page
        // 1 holds pages 0, 1 and 2 as children.
        activity.viewPager.setCurrentItem(1, false);
        assertEquals(3, activity.viewPager.getChildCount());
        return activity;
    }

    /** Runs the main looper, as the device would, until done holds; Glide and tasks load off it. */
    private static void idleUntil(BooleanSupplier done) {
        // Up to 1000 rounds of 10 ms idling plus a 10 ms sleep, about 20 seconds; the sleep gives
        // background threads time to post their results.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The colour that the pager draws at its visible top left corner, without alpha. */
    private static int backgroundColour(PreviewActivity activity) {
        View pager = activity.viewPager;
        Bitmap bitmap = Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The pager's own drawing is offset by its scroll position, and the wallpaper is drawn at
        // getScrollX; shifting back makes the bitmap's origin the visible left edge on any page.
        canvas.translate(-pager.getScrollX(), 0);
        pager.draw(canvas);
        // Pixel (2, 2) lies inside the left half of the visible wallpaper; the mask drops the
        // alpha byte.
        return bitmap.getPixel(2, 2) & 0xFFFFFF;
    }

    private static void assertColour(int expected, int actual) {
        // Shifts 0, 8 and 16 pick blue, green and red; each channel must be within 39, so F80503
        // still counts as FF0000.
        for (int shift = 0; shift <= 16; shift += 8) {
            int difference = ((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF);
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                    Math.abs(difference) < 40);
        }
    }

    static boolean isFilled(View dot) {
        // Drawables loaded from one resource share their constant state, so equal states mean the
        // dot's background is iv_fill_dot.
        return dot.getBackground().getConstantState() ==
                dot.getContext().getDrawable(R.drawable.iv_fill_dot).getConstantState();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static AlertDialog tapAndConfirm(View tile, String app) {
        tile.performClick();
        // The tap is expected to open this dialog synchronously, with no looper idling between.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // For the app App3 the expected message is the confirm_dialogue string, a space, then App3
        // from Play Store?.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.confirm_dialogue) + " "
                + app + " from Play Store?", text(dialog.getWindow().getDecorView(), android.R.id.message));
        return dialog;
    }

    private static void assertStoreOpened(PreviewActivity activity, String app) {
        // Runs the click handlers queued by the dialog button before checking for a started
        // activity.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // substring(3) turns App3 into 3, so the id is pkg.app3, matching the names that storeApps
        // writes.
        assertEquals("https://play.google.com/store/apps/details?id=pkg.app" + app.substring(3),
                started.getDataString());
    }

    @Test
    public void opensTheThreePagesOverTheWallpaper() throws Exception {
        PreviewActivity activity = openLoaded(wallpaper());
        assertTrue(new File(PreviewActivity.hideImage).isDirectory());
        // The 300 by 100 wallpaper is logged as height-----width, giving 100-----300.
        assertEquals("100-----300", ShadowLog.getLogsForTag("height").get(0).msg);
        activity.viewPager.setCurrentItem(0, false);
        // Page 0 shows the bitmap's left end, which is red.
        assertColour(RED, backgroundColour(activity));
    }

    @Test
    public void dotsAndWallpaperFollowTheSelectedPage() throws Exception {
        PreviewActivity activity = openLoaded(wallpaper());
        View[] dots = {activity.iv11, activity.iv22, activity.iv33};
        // Jumps forward, back and forward again, ending on page 2 so the wallpaper's right, blue
        // end is expected next.
        for (int page : new int[]{2, 0, 1, 2}) {
            activity.viewPager.setCurrentItem(page, false);
            for (int dot = 0; dot < 3; dot++) {
                assertEquals(dot == page, isFilled(dots[dot]));
            }
        }
        assertColour(BLUE, backgroundColour(activity));
        activity.viewPager.setCurrentItem(0, false);
        assertColour(RED, backgroundColour(activity));
    }

    @Test
    public void lockPageShowsTheClockAndTicksUntilBack() throws Exception {
        // Forces 24-hour display so the first reading must match HH:mm.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.TIME_12_24, "24");
        ActivityController<PreviewActivity> controller = open(wallpaper());
        PreviewActivity activity = controller.get();
        // Waits only for loading to end; the lock page is found by its clock view rather than by
        // child index.
        idleUntil(() -> activity.pb.getVisibility() == View.GONE);
        View page = (View) activity.viewPager.findViewById(R.id.tvtime).getParent();
        assertNowIs("HH:mm", text(page, R.id.tvtime));
        assertNowIs("EEEE, d MMMM", text(page, R.id.tvDate));
        assertEquals("25 ℉C", text(page, R.id.tvtemp));

        // The clock moves five and a half hours and the device switches to 12 hours.
        TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() > 0 ? "GMT-05:30" : "GMT+05:30"));
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
        String before = text(page, R.id.tvtime);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The receiver redraws only on the tick, so waiting for a changed text proves it ran with
        // the new zone and 12-hour setting.
        idleUntil(() -> !text(page, R.id.tvtime).equals(before));
        String ticked = text(page, R.id.tvtime);
        // Checked against the shifted zone, which is now the default for SimpleDateFormat.
        assertNowIs("h:mm", ticked);

        // After back, the zone is restored and another tick sent; an unchanged text shows that
        // ticks no longer reach the page.
        activity.onBackPressed();
        TimeZone.setDefault(zone);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertEquals(ticked, text(page, R.id.tvtime));
        // Destroys the activity so it does not outlive the test.
        controller.destroy();
    }

    private static void assertNowIs(String pattern, String shown) {
        // Accepting the previous minute keeps the check passing when a minute boundary falls
        // between drawing and comparing.
        String now = new SimpleDateFormat(pattern).format(new Date());
        String minuteAgo = new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() - 60000));
        assertTrue(shown + " is not " + now, shown.equals(now) || shown.equals(minuteAgo));
    }

    @Test
    public void pageTilesShowFourShuffledAppsAndOpenTheirOwn() throws Exception {
        // Five stored apps, one more than the four tiles on a page.
        storeApps(PrefUtils.RANDOM_DATA, 5);
        PreviewActivity activity = openLoaded(wallpaper());
        List<String> apps = Arrays.asList("App0", "App1", "App2", "App3", "App4");
        int[] tiles = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4};
        for (int i = 0; i < 3; i++) {
            View page = activity.viewPager.getChildAt(i);
            List<String> shown = new ArrayList<>();
            for (int tile : tiles) {
                shown.add(text(page, tile));
            }
            // Every tile shows one of the stored apps and no app appears twice on a page.
            assertTrue(shown.toString(), apps.containsAll(shown) && shown.stream().distinct().count() == 4);
        }
        View page = activity.viewPager.getChildAt(2);
        String app = text(page, R.id.tv3);
        // The third tile of the last page, confirmed with the positive button.
        tapAndConfirm(page.findViewById(R.id.lout_3), app).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStoreOpened(activity, app);
    }

    @Test
    public void bannerShowsOneOfTheFirstThreeTilesOfItsPage() throws Exception {
        storeApps(PrefUtils.RANDOM_DATA, 5);
        PreviewActivity activity = openLoaded(wallpaper());
        // findViewById returns the first banner in the pager's hierarchy; its parent is the page
        // it belongs to.
        View banner = activity.viewPager.findViewById(R.id.lout_bannerad);
        View page = (View) banner.getParent();
        String app = text(banner, R.id.tvAppname);
        // The banner's app must be one of its page's first three tiles, not the fourth.
        assertTrue(Arrays.asList(text(page, R.id.tv1), text(page, R.id.tv2), text(page, R.id.tv3)).contains(app));
        assertEquals("Do not miss something cool", text(banner, R.id.tvDescription));
        assertEquals("Install", text(banner, R.id.tvInstall));
        tapAndConfirm(banner, app).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStoreOpened(activity, app);
    }

    @Test
    public void dockShowsTheFirstFourInStoredOrderAndNoStartsNothing() throws Exception {
        // Five stored apps: the dock shows App0 to App3 in order and App4 not at all.
        storeApps(PrefUtils.FIX_DATA, 5);
        PreviewActivity activity = openLoaded(wallpaper());
        TextView[] dock = {activity.tv1, activity.tv2, activity.tv3, activity.tv4};
        for (int i = 0; i < 4; i++) {
            assertEquals("App" + i, dock[i].getText().toString());
        }
        // lout_2 is the second dock tile, so the dialog names App1.
        AlertDialog dialog = tapAndConfirm(activity.lout_2, "App1");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // The negative button closes the dialog without starting any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void listsOfFourOrNoneLeaveTilesAndDockEmpty() throws Exception {
        String large = wallpaper();
        // First with nothing stored, where PrefUtils returns an empty string, then with four apps
        // in each list; both must leave the tiles empty.
        for (int count : new int[]{0, 4}) {
            if (count > 0) {
                storeApps(PrefUtils.FIX_DATA, 4);
                storeApps(PrefUtils.RANDOM_DATA, 4);
            }
            PreviewActivity activity = openLoaded(large);
            assertEquals("", activity.tv1.getText().toString());
            assertEquals("", text(activity.viewPager.getChildAt(1), R.id.tv1));
            assertEquals("", text(activity.viewPager.getChildAt(1), R.id.tvAppname));
            activity.lout_1.performClick();
            // An empty tile opens no confirmation dialog when tapped.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    private static void assertSetAsChooser(PreviewActivity activity, File file) {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for a result with request code 200.
        assertEquals(200, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("Set As", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(file), attach.getData());
        // The attached file is offered with the MIME type image/jpg.
        assertEquals("image/jpg", attach.getType());
    }

    @Test
    public void setAsOffersTheWallpaperFile() throws Exception {
        String large = wallpaper();
        // No waiting for the load: set-as works from the file path passed in the intent.
        PreviewActivity activity = open(large).get();
        activity.ivDone.performClick();
        assertSetAsChooser(activity, new File(large));
    }

    @Test
    public void imageDownloadSetsTheServedWallpaperAndTakesAFailure() throws Exception {
        PreviewActivity activity = openLoaded(wallpaper());
        // ImageDownload is an inner class of the activity, so it is created through an activity
        // instance.
        activity.new ImageDownload().execute(serve("/green.jpg", jpeg(300, 100, GREEN, GREEN)));
        // The progress bar shows as soon as execute returns, before the looper runs.
        assertEquals(View.VISIBLE, activity.pb.getVisibility());
        idleUntil(() -> activity.pb.getVisibility() == View.GONE);
        assertColour(GREEN, backgroundColour(activity));

        // Same server, unmatched path, so the request gets a 404.
        activity.new ImageDownload().execute("http://127.0.0.1:" + server.getAddress().getPort() + "/none");
        idleUntil(() -> activity.pb.getVisibility() == View.GONE);
        assertColour(PLACEHOLDER, backgroundColour(activity));
    }

    @Test
    public void downloadsWithProgressFromZeroEachTimeThenOffersSetAs() throws Exception {
        PreviewActivity activity = openLoaded(wallpaper());
        byte[] body = jpeg(600, 400, RED, GREEN);
        String url = serve("/walls/wall.jpg", body);
        // The saved path is hideImage with the URL's last segment, wall.jpg, appended directly.
        File saved = new File(PreviewActivity.hideImage + "wall.jpg");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Two runs check that a second download shows progress again and overwrites the same file.
        for (int run = 0; run < 2; run++) {
            activity.new ImageDownloadWithProgressDialog().execute(url);
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            List<Integer> progress = new ArrayList<>();
            // Runs one main-looper task at a time and reads the progress after each, so
            // intermediate values are seen; when the looper is idle it sleeps to let the download
            // thread advance, for at most 500 steps.
            for (int i = 0; i < 500 && dialog.isShowing(); i++) {
                if (looper.isIdle()) {
                    Thread.sleep(10);
                } else {
                    looper.runOneTask();
                    progress.add(dialog.getProgress());
                }
            }
            assertFalse(dialog.isShowing());
            // At least one reading strictly between 0 and 100 shows progress was reported during
            // the transfer.
            assertTrue(progress.toString(), progress.stream().anyMatch(p -> p > 0 && p < 100));
            assertEquals(100, dialog.getProgress());
            // The saved file must match the served bytes exactly.
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
            assertSetAsChooser(activity, saved);
        }
    }
}
