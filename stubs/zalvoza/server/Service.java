// Job server stand-in: the thread's user.
package zalvoza.server;

public class Service {
  private static final ThreadLocal<Object> userId = new ThreadLocal<>();
  public static void setUserId(Object id) { userId.set(id); }
}
