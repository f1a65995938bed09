// Job server stand-in: keeps commands, tells status changes.
package zalvoza.server.services.commandpersistenceservice;

import zalvoza.logic.CommandInfo;
import zalvoza.remote.CommandPersistenceServiceInterface;
import java.util.*;
import java.util.concurrent.*;

public class CommandPersistenceService implements CommandPersistenceServiceInterface {
  private static final CommandPersistenceService instance = new CommandPersistenceService();
  private final Map<String, CommandInfo> commands = new ConcurrentHashMap<>();
  private final List<CommandStatusListener> listeners = new CopyOnWriteArrayList<>();
  public static CommandPersistenceService getInstance() { return instance; }
  public void addCommandStatusListener(CommandStatusListener listener) { listeners.add(listener); }

  public void saveCommandInfo(CommandInfo cmdInfo) {
    commands.put(cmdInfo.getId(), cmdInfo);
    listeners.forEach(l -> l.statusChanged(cmdInfo));
  }

  public CommandInfo getCommandInfo(Object projectId, String commandId) { return commands.get(commandId); }
  public String[] getLogDirectory(String commandId) { return new String[] { "logs", commandId }; }
}
