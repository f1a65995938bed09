// Job server stand-in: status listener.
package zalvoza.server.services.commandpersistenceservice;

import zalvoza.logic.CommandInfo;

public interface CommandStatusListener {
  void statusChanged(CommandInfo cmdInfo);
}
