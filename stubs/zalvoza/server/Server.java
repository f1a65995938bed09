// Job server stand-in: its log.
package zalvoza.server;

import java.util.logging.*;

public class Server {
  public static void logSevereMessage(String message, Throwable error) {
    Logger.getLogger(Server.class.getName()).log(Level.SEVERE, message, error);
  }
}
