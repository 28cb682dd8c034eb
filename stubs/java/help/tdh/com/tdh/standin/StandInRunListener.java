package help.tdh.com.tdh.standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.nio.file.Paths;

/**
 * Brings the backend stand-in up once per test JVM, outside the Robolectric sandbox, and down when
 * the run ends. The flag is a system property because each sandbox has its own class loader.
 */
public class StandInRunListener extends RunListener {

    private static StandInServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("standin.started") == null) {
            server = new StandInServer(Paths.get(System.getProperty("standin.data")));
            server.start(System.getProperty("standin.keystore"), 443);
            System.setProperty("standin.started", "true");
        }
    }

    @Override
    public void testRunFinished(org.junit.runner.Result result) {
        if (server != null) {
            server.stop();
        }
    }
}
