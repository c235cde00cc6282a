/*
 * Drives the profile tab of MainActivity under Robolectric through login, a restored process,
 * logout, the about and contact screens, an avatar change and the update check, against the
 * StubServer that TestSupport hands out. loggedOut runs before every test: it replaces the static
 * AppSession.currentUser and empties FileProvider's static root cache, so each test starts logged
 * out whatever ran earlier in the process. shownName reads the name view only after a pause and
 * resume, and that is how the tests see the profile change. changeAvatar is shared by both avatar
 * tests and leaves an upload in flight. One test waits for that upload and the other destroys the
 * activity before the reply.
 */
package net.meltavio.aroundcitywizard.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.meltavio.aroundcitywizard.Bean.WebUser;
import net.meltavio.aroundcitywizard.MainActivity;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.TestSupport;
import net.meltavio.aroundcitywizard.core.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private static String shownName(ActivityController<MainActivity> main) {
        // The tests rely on this resume to bring the name view up to date with the session;
        // reading the view without it can give the text from before a login or logout.
        main.pause().resume();
        return ((TextView) main.get().findViewById(R.id.name)).getText().toString();
    }

    @Before
    public void loggedOut() throws Exception {
        // An empty WebUser in the static session means logged out, so no test inherits the account
        // an earlier test logged into.
        AppSession.currentUser = new WebUser();
        // FileProvider keeps the roots it read process-wide, with an earlier test's directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection has to lift the access check; get(null) reads it as a
        // static field, and clearing it makes FileProvider read its roots again for this test's
        // directories.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void loginFromTheProfileShowsTheName() throws Exception {
        ActivityController<MainActivity> main = TestSupport.profileTab();
        // Before any login the name view holds the logged-out text.
        assertEquals("请登录", shownName(main));
        // While logged out, a tap on the header image starts LogonActivity; changeAvatar makes the
        // same tap after logging in and gets the avatar dialog instead.
        main.get().findViewById(R.id.headerImage).performClick();
        assertEquals(LogonActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // logIn returns the logon activity; its RESULT_OK is what the profile acts on, and the
        // next shownName then shows the account's name.
        Activity logon = TestSupport.logIn("123456");
        assertEquals(Activity.RESULT_OK, shadowOf(logon).getResultCode());
        assertEquals("张三", shownName(main));
    }

    @Test
    public void aProcessTheSystemRestoresKeepsTheUserLoggedIn() throws Exception {
        TestSupport.startApp(new Intent()); // the splash stores the device id
        // A later step clears the device id that the splash stored, as a fresh process would have
        // none.
        ActivityController<MainActivity> main = TestSupport.profileTab();
        TestSupport.logIn("123456");
        Bundle saved = new Bundle();
        // saveInstanceState sits between pause and stop, as on a device, so the Bundle holds what
        // MainActivity writes before it stops.
        main.pause().saveInstanceState(saved).stop();
        // The system kills the process; the session starts empty, and MainActivity comes back from its state.
        AppSession.getInstance().setDeviceId("");
        AppSession.currentUser = new WebUser();
        // setup(saved) runs create, start, restore and resume with the saved Bundle, the path a
        // recreated activity takes.
        ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class).setup(saved);
        // Selects tab 3, the tab whose name view shownName reads.
        restored.get().onTabSelected(3);
        // The name is polled rather than asserted at once, since bringing the user back need not
        // finish inside setup.
        TestSupport.waitFor("the saved user", () -> "张三".equals(shownName(restored)));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Activity logon = TestSupport.logIn("654321");
        // The rejected password shows the server's message in a toast and leaves the logon screen
        // open.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(logon.isFinishing());
    }

    @Test
    public void logoutEmptiesTheProfileThroughItsErrorPath() throws Exception {
        ActivityController<MainActivity> main = TestSupport.profileTab();
        TestSupport.logIn("123456");
        // Logging in writes the user file, and the test takes its removal as the sign that the
        // logout has run.
        assertTrue(new File(AppSession.userFileName).exists());
        main.get().findViewById(R.id.settings).performClick();
        // Robolectric does not launch the next activity itself, so each screen here is built from
        // the intent the previous one started.
        Activity settings = Robolectric.buildActivity(AppSettingActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.mBtnLogout).performClick();
        // The first commit's result checks compare with its hidden (blank) text, so logout ends through its error path.
        TestSupport.waitFor("the logout", () -> !new File(AppSession.userFileName).exists());
        // The settings screen stays open because the logout ended through its error path.
        assertFalse(settings.isFinishing());
        // Back on the profile tab, the name shows the logged-out text again after the resume.
        assertEquals("请登录", shownName(main));
    }

    @Test
    public void aboutShowsTheVersionAndContactSendsAnSms() throws Exception {
        MainActivity main = TestSupport.profileTab().get();
        main.findViewById(R.id.about_layout).performClick();
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The about screen shows the app's own version string.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.mTvVersion)).getText().toString());

        main.findViewById(R.id.contact_layout).performClick();
        Activity contact = Robolectric.buildActivity(ContactActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The floating button starts an ACTION_SENDTO intent with an smsto: URI and a preset
        // sms_body, which the next three asserts check.
        contact.findViewById(R.id.fab).performClick();
        Intent sms = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals("给周边优荐的反馈:", sms.getStringExtra("sms_body"));
    }

    /**
     * Logged in, 设置头像 -> 选择本地照片: the gallery answers with a picture, the crop app writes a red
     * square where the app asks it to, and the app starts the upload.
     */
    private static void changeAvatar(ActivityController<MainActivity> main) throws Exception {
        TestSupport.logIn("123456");
        // Resuming after the login lets the tab see the logged-in user, so the header tap opens
        // the avatar dialog and not the logon screen.
        main.pause().resume();
        main.get().findViewById(R.id.headerImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // This feeds back the gallery's answer with a media content URI, and the app then starts
        // the crop request read on the next line.
        shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(main.get()).getNextStartedActivity();
        // EXTRA_OUTPUT is where the crop app has to write its result, and the app reads it back
        // from there.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // From Android 7 another app is handed a content URI (the app's FileProvider), not a file.
        assertEquals("content", output.getScheme());
        // A 320 by 320 solid red bitmap is written through the content resolver into that URI, so
        // the avatar test can check the centre pixel later.
        Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        try (OutputStream out = main.get().getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With old toasts cleared, the callers can take any new toast as the upload's outcome.
        ShadowToast.reset();
        // The crop result carries no data of its own, because the picture is already at the output
        // URI.
        shadowOf(main.get()).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /**
     * NATIVE graphics make bitmap compression and decoding produce real pixels, which the
     * centre-pixel check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarChangeReachesTheServerAndTheProfile() throws Exception {
        ActivityController<MainActivity> main = TestSupport.profileTab();
        changeAvatar(main);
        TestSupport.waitFor("the upload", () -> ShadowToast.getLatestToast() != null);
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        // The header URL stored in the session has to equal the one the server saved for the
        // account's mobile number.
        assertEquals(AppSession.currentUser.getImgHeader(), TestSupport.server().avatar("13800138000"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.get().findViewById(R.id.headerImage)).getDrawable()).getBitmap();
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // JPEG at quality 90 shifts the colours slightly, so red is checked against ranges (red
        // above 200, green and blue below 40) rather than for exact equality.
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 40 && Color.blue(centre) < 40);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leavingDuringTheAvatarUploadEndsQuietly() throws Exception {
        StubServer server = TestSupport.server();
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add); // where a failing reply on the main thread ends up
        try {
            ActivityController<MainActivity> main = TestSupport.profileTab();
            changeAvatar(main);
            main.pause().stop().destroy(); // the user leaves before the reply
            // The session's header URL matching the server's shows that the upload reply has been
            // sent.
            TestSupport.waitFor("the upload", () -> AppSession.currentUser.getImgHeader().equals(server.avatar("13800138000")));
            Thread.sleep(500); // the reply's turn on the main thread
            // Idling runs whatever the reply queued on the main looper, so any error it raises
            // reaches the handler before the assert.
            shadowOf(Looper.getMainLooper()).idle();
            // Comparing the list's text with "[]" puts the caught errors into the failure message.
            assertEquals("[]", crashes.toString());
        } finally {
            // Restoring the default handler in finally keeps later tests' errors out of this list.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void updateCheckDownloadsTheNewerVersion() throws Exception {
        // The server now offers version "1.1", build 2, which is newer than the app's "1.0"; the
        // finally block restores "1.0", 1 so that other tests are offered no update.
        TestSupport.server().setNewestVersion("1.1", 2);
        try {
            Activity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
            // Wi-Fi only (the default) holds back automatic updates; this one is asked for, on mobile data.
            settings.findViewById(R.id.layout_check_update).performClick();
            // The prompt appears only after the server's version reply, so it is polled for.
            TestSupport.waitFor("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // Accepting the prompt starts the download.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The download dialog's progress bar reaching 100 marks the file as fully fetched.
            TestSupport.waitFor("the download", () -> ((ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progress)).getProgress() == 100);
        } finally {
            TestSupport.server().setNewestVersion("1.0", 1);
        }
    }
}
