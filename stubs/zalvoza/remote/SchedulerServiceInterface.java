// Job server stand-in: scheduler.
package zalvoza.remote;

import zalvoza.logic.*;
import java.rmi.RemoteException;
import java.util.Set;

public interface SchedulerServiceInterface {
  Set<CommandInfo> submitCommand(CommandSubmission submission) throws RemoteException;
}
