package net.meltavio.aroundcitywizard;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (README, "Start"): lets {@link StartRun} start the server stand-in and run the app from its
 * launcher under Robolectric, the app's host here. The server starts inside Robolectric's sandbox, as in the tests:
 * started out here, its TLS classes would load only after Robolectric has put Conscrypt first, and fail. Not a test.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[start] failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
