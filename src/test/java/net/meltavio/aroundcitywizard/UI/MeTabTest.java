package net.meltavio.aroundcitywizard.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private static String shownName(ActivityController<MainActivity> main) {
        main.pause().resume();
        return ((TextView) main.get().findViewById(R.id.name)).getText().toString();
    }

    @Before
    public void loggedOut() {
        AppSession.currentUser = new WebUser();
    }

    @Test
    public void loginFromTheProfileShowsTheName() throws Exception {
        ActivityController<MainActivity> main = TestSupport.profileTab();
        assertEquals("请登录", shownName(main));
        main.get().findViewById(R.id.headerImage).performClick();
        assertEquals(LogonActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        Activity logon = TestSupport.logIn("123456");
        assertEquals(Activity.RESULT_OK, shadowOf(logon).getResultCode());
        assertEquals("张三", shownName(main));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Activity logon = TestSupport.logIn("654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(logon.isFinishing());
    }

    @Test
    public void logoutEmptiesTheProfile() throws Exception {
        ActivityController<MainActivity> main = TestSupport.profileTab();
        TestSupport.logIn("123456");
        assertTrue(new File(AppSession.userFileName).exists());
        main.get().findViewById(R.id.settings).performClick();
        Activity settings = Robolectric.buildActivity(AppSettingActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.mBtnLogout).performClick();
        TestSupport.waitFor("the logout", settings::isFinishing);
        assertEquals("请登录", shownName(main));
        assertFalse(new File(AppSession.userFileName).exists());
    }

    @Test
    public void updateCheckDownloadsTheNewerVersion() throws Exception {
        TestSupport.server().setNewestVersion("1.1", 2);
        try {
            Activity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
            // off: not only on Wi-Fi
            settings.findViewById(R.id.mSwitchAutoUpdate).performClick();
            settings.findViewById(R.id.layout_check_update).performClick();
            TestSupport.waitFor("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor("the download", () -> ((ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progress)).getProgress() == 100);
        } finally {
            TestSupport.server().setNewestVersion("1.0", 1);
        }
    }
}
