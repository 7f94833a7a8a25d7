package host;

import java.io.File;
import java.net.URI;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: launches the backend stand-in on loopback, then runs the app from its launcher under
 * Robolectric (its host here) through AppDriver for a few seconds, printing each activity that comes to
 * the front with the texts of its visible views, and writes a PNG of the front window.
 *
 * Settings (system properties): billions.side (publisher|subscriber), billions.seconds (default 8),
 * billions.png (default target/front.png), billions.backend=false to use a server already running at
 * billions.server.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        if (!"false".equals(System.getProperty("billions.backend"))) {
            URI server = URI.create(System.getProperty("billions.server", "http://127.0.0.1:8765/"));
            System.out.println("== backend stand-in at " + BackendServer.start(server.getPort()).getUrl());
        }
        AppDriver driver = new AppDriver();
        driver.verbose = true;
        // Seconds become milliseconds: the default 8 gives run(8000), which is 80 steps of 100 ms.
        driver.launch().run(Long.getLong("billions.seconds", 8) * 1000);
        if (driver.front() == null) {
            System.out.println("== the app closed");
        } else {
            System.out.println("== front window written to "
                    + driver.snapshot(new File(System.getProperty("billions.png", "target/front.png"))).getAbsolutePath());
        }
    }
}
