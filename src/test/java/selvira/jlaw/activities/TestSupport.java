package selvira.jlaw.activities;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: starts the stub server of stubs/ once per JVM, the way the start does, and
 * points the app's hosts at it; resets the controller singleton; waits for AsyncTasks.
 */
public final class TestSupport {
    private static Process server;

    private TestSupport() {
    }

    public static synchronized void startStubServer() throws Exception {
        if (server == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            File log = File.createTempFile("tracker", ".log");
            server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port), log.getPath())
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line = out.readLine();
            if (line == null || !line.contains("listening")) {
                fail("stub server did not start: " + line);
            }
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                        // keep the pipe empty
                    }
                } catch (Exception ignored) {
                }
            });
            drain.setDaemon(true);
            drain.start();
            System.setProperty("jlaw.trackerLog", log.getPath());
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            System.setProperty("jlaw.judgementDocsUrl", "http://www.rechtsprechung-im-internet.de/jportal/docs/bsjrs/");
        }
    }

    /**
     * Forgets the controller of an earlier test, as a new process would, and the crash handler an
     * earlier StandardActivity registered (it ends the process with System.exit).
     */
    public static void resetController() {
        ApplicationController.instance = null;
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Runs the main looper until the condition holds (AsyncTasks finish on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** Lets pending background work and its callbacks finish. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
