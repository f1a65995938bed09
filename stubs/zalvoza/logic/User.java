// Job server stand-in: the admin id.
package zalvoza.logic;

public class User {
  public static Object getAdminId() { return "admin"; }
}
