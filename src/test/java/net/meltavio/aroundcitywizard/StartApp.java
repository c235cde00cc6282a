package net.meltavio.aroundcitywizard;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.StubServer;

/**
 * The start command (README, "Start"): starts the server stand-in, then lets {@link StartRun} run the app
 * from its launcher under Robolectric, the app's host here. Not a test.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        StubServer.start();
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[start] failed: " + failure.getTrace());
        }
        StubServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
