// Job server stand-in: the locale.
package zalvoza.server.services.administrationservice;

import java.util.Locale;

public class AdministrationService {
  private volatile Locale locale = Locale.getDefault();
  public void setLocale(Locale locale) { this.locale = locale; }
  public Locale getCurrentLocale() { return locale; }
}
