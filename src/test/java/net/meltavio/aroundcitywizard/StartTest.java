/*
 * Checks the start sequence under Robolectric: SplashActivity's category fetch and its cache, the
 * ad image stored by one start and shown by the next, and the blocking dialog when no network is
 * reported. The stub server is started before each test; the cache test stops and restarts it to
 * force the cached path.
 */
package net.meltavio.aroundcitywizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /**
     * Splash fetches the categories when there is no cache file and reads the file the next time (the server
     * is down then); Home's tabs show the server's top-level ones.
     */
    @Test
    public void startFetchesCategoriesThenReadsTheCache() throws Exception {
        // The first start finds no cache file, fetches the categories from the server and writes
        // the file.
        Intent first = startSplash();
        assertTrue(new File(AppSession.categoryCacheFile).isFile());
        StubServer.stop();
        Intent second;
        try {
            // With the server stopped, this start can only succeed by reading the cache file the
            // first one wrote.
            second = startSplash();
        } finally {
            // The server is restarted whatever happens, so the MainActivity step below runs
            // against a live server.
            TestSupport.server();
        }
        // Equal extras show that the cached categories match the fetched ones.
        assertEquals(first.getSerializableExtra("WEB_CATS"), second.getSerializableExtra("WEB_CATS"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, second).setup().get();
        TestSupport.waitFor("Home's tabs", () -> !TestSupport.homeTabs(main).isEmpty());
        assertEquals(Arrays.asList("推荐", "美食", "商家", "景点", "住宿"), TestSupport.homeTabs(main));
    }

    /** The start's update check fetches the splash image and stores the ad; the next start shows that ad. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nextStartShowsTheAdFromTheUpdateCheck() throws Exception {
        TestSupport.startApp(new Intent());
        // Waits until the ad config file written by this start's update check contains a ';'.
        TestSupport.waitFor("the ad config", () -> String.valueOf(AppUtils.readFileToString(AppSession.adConfigFile)).contains(";"));
        // A second SplashActivity plays the next start and reads that stored ad.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView ad = splash.findViewById(R.id.adImageView);
        // Glide centre-crops the fetched image to the view; its error fallback is a small icon.
        TestSupport.waitFor("the ad image", () -> ad.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth() == ad.getWidth()
                && ((BitmapDrawable) ad.getDrawable()).getBitmap().getHeight() == ad.getHeight());
        // Clicking the ad opens its link through an ACTION_VIEW intent, which is recorded rather
        // than launched.
        ad.performClick();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.acme.example/?p=101", view.getDataString());
    }

    /** Without a network the splash shows a dialog that cannot be cancelled and opens nothing. */
    @Test
    public void noNetworkShowsTheDialog() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is made to see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.error_network), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // Null means the splash started no activity while the dialog is up.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Every splash start in this class must lead to MainActivity; the assertion fails early
     * otherwise.
     */
    private static Intent startSplash() throws Exception {
        Intent next = TestSupport.splash(new Intent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
