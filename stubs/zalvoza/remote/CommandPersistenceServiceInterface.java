// Job server stand-in: command service.
package zalvoza.remote;

import zalvoza.logic.CommandInfo;
import java.rmi.RemoteException;

public interface CommandPersistenceServiceInterface {
  CommandInfo getCommandInfo(Object projectId, String commandId) throws RemoteException;
}
