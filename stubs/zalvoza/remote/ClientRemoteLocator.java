// Job server stand-in: its services.
package zalvoza.remote;

import zalvoza.server.services.administrationservice.AdministrationService;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;
import zalvoza.server.services.projectservice.ProjectService;
import zalvoza.server.services.sgaservice.SGAService;

public class ClientRemoteLocator {
  public static final SchedulerServiceInterface schedulerService = SGAService.getInstance();
  public static final CommandPersistenceServiceInterface commandPersistenceService =
    CommandPersistenceService.getInstance();
  public static final ProjectServiceInterface projectService = ProjectService.getInstance();
  public static final AdministrationService administrationService = new AdministrationService();
}
