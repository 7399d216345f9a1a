package com.daldelia.swingers.app;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in servers in a process of their own, and waiting for the
 * app's network answers while the main looper runs.
 */
public class TestSupport {

    private static Process standIns;

    /** Starts stubs/server's servers unless they already listen on 127.0.0.1:8765. */
    public static synchronized void startStandIns() throws Exception {
        if (listening()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        standIns = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "standin.Servers")
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIns::destroy));
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
        if (!listening()) {
            fail("the stand-in servers did not start");
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive on it. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
