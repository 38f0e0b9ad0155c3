/*
 * Runs the Session class through JUnit's runner, prints the stack trace of each failure it
 * reports, and exits with status 0 when the run succeeded or 1 when it did not.
 */
package com.lz.console;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the app's MainActivity under Robolectric (see Session) and drives it
 * from standard input. It is not a test and asserts nothing.
 */
public class AppConsole {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
