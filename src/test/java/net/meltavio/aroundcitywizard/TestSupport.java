package net.meltavio.aroundcitywizard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.UI.LogonActivity;
import net.meltavio.aroundcitywizard.network.ApiClient;
import net.meltavio.aroundcitywizard.network.WebApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * What several tests need: the server stand-in, waiting on the main looper while replies arrive on
 * worker threads, the app's start, a position, and the seeded user logged in.
 */
public final class TestSupport {
    /** Near the stand-in server's posts. */
    public static final double LATITUDE = 34.26;
    public static final double LONGITUDE = 108.94;

    private TestSupport() {
    }

    /**
     * Starts the server stand-in (once per JVM). Call it before anything uses Retrofit: on a device
     * Retrofit hands Call callbacks to the main thread, and it picks that platform by the VM's name
     * when its Platform class loads, once per Robolectric sandbox.
     */
    public static StubServer server() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        return StubServer.start();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The post as the server stand-in gives it to the app. */
    public static PostJson post(int id) {
        return ApiClient.createServiceWithToken(WebApi.class, null, true).getPostById(id).blockingFirst();
    }

    /** Opens SplashActivity as the launcher does; returns the intent it opens the next screen with. */
    public static Intent splash(Intent launch) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        waitFor("SplashActivity to open the next screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The app from its launcher against the server stand-in: SplashActivity, then MainActivity as Splash opens it. */
    public static MainActivity startApp(Intent launch) throws Exception {
        server();
        return Robolectric.buildActivity(MainActivity.class, splash(launch)).setup().get();
    }

    /** The titles of Home's category tabs. */
    public static List<String> homeTabs(Activity main) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.simple_tab_layout)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** MainActivity on its profile tab. */
    public static ActivityController<MainActivity> profileTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().onTabSelected(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The user's part: location allowed. */
    public static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Gives the platform's location manager a last known network position (the app's own fallback reads it). */
    public static void givePosition(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * The host's part of AMap's location client, which never answers on a JVM: on a device without
     * a fix it calls the activity's listener with an error, and the app falls back on the
     * platform's position.
     */
    public static void amapReportsNoFix(MainActivity main) {
        AMapLocation noFix = new AMapLocation("lbs");
        noFix.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_CONNECTION);
        main.locationListener.onLocationChanged(noFix);
    }

    /** Logs the seeded user in through LogonActivity; returns it once the server has answered the login. */
    public static Activity logIn(String password) throws Exception {
        StubServer server = server();
        Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        ((EditText) logon.findViewById(R.id.editText_mobile)).setText("13800138000");
        logon.findViewById(R.id.btn_request_code).performClick();
        waitFor("the SMS code", () -> !logon.findViewById(R.id.btn_request_code).isEnabled());
        ((EditText) logon.findViewById(R.id.editText_code)).setText(server.smsCode("13800138000"));
        ((EditText) logon.findViewById(R.id.editText_password)).setText(password);
        ShadowToast.reset();
        logon.findViewById(R.id.button_login).performClick();
        waitFor("the login reply", () -> logon.isFinishing() || ShadowToast.getLatestToast() != null);
        return logon;
    }

    /** The first TextView under root that shows exactly this text, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
