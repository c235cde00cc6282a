package net.meltavio.aroundcitywizard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start, run by {@link StartApp} (its name matches no test pattern): starts the server
 * stand-in, opens SplashActivity as the launcher does, hands its intent on to MainActivity, and prints and saves
 * each screen. The user's part (allowing location) and a position for the location manager are given as a phone
 * would give them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartRun {
    @Test
    public void start() throws Exception {
        TestSupport.server();
        TestSupport.allowLocation();
        TestSupport.givePosition(TestSupport.LATITUDE, TestSupport.LONGITUDE);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("splash", splash);
        Intent[] next = new Intent[1];
        TestSupport.waitFor("SplashActivity to open the next screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        System.out.println("[start] SplashActivity opens " + next[0].getComponent().getShortClassName() + " with "
                + ((java.util.List<?>) next[0].getSerializableExtra("WEB_CATS")).size() + " categories");
        Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idle(3000);
        show("main", main);
    }

    /** Runs the main looper for about ms milliseconds, so replies from the io threads arrive. */
    static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("[start] " + activity.getClass().getSimpleName() + " shows:");
        print(decor, "  ");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String file = "target/start-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot " + file);
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start] " + indent + view.getClass().getSimpleName() + ": \"" + ((TextView) view).getText().toString().trim() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + " ");
            }
        }
    }
}
