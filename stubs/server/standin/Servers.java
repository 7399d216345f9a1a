// Stand-in servers for the app: starts the site's API server stand-in (ApiServer, 127.0.0.1:8765)
// and the messenger server stand-in (MessengerServer, socket.io on 127.0.0.1:8766).
// main() starts both and blocks; start() is for tests in the same JVM.
package standin;

import java.util.concurrent.CountDownLatch;

public final class Servers {

    private Servers() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in API server on " + ApiServer.BASE_URL + ", messenger on " + MessengerServer.URL);
        new CountDownLatch(1).await();
    }

    /** Starts both servers once per JVM (a system property also covers copies of this class in other class loaders). */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.started") != null) {
            return;
        }
        ApiServer.start();
        MessengerServer.start();
        System.setProperty("standin.started", "true");
    }
}
