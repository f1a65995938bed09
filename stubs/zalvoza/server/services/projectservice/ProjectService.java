// Job server stand-in: projects are folders.
package zalvoza.server.services.projectservice;

import zalvoza.logic.ClientProjectFile;
import zalvoza.remote.ProjectServiceInterface;
import java.io.File;

public class ProjectService implements ProjectServiceInterface {
  private static final ProjectService instance = new ProjectService();
  public static ProjectService getInstance() { return instance; }

  public String getProjectRepositoryPath() {
    return new File(System.getProperty("zalvoza.projects", "projects")).getAbsolutePath();
  }

  public String[] getProjectPath(Object projectId) { return new String[] { projectId.toString() }; }

  private File getFile(Object projectId, String[] path) {
    return new File(getProjectRepositoryPath(), projectId + File.separator + String.join(File.separator, path));
  }

  public boolean existsFile(Object projectId, String[] path) { return getFile(projectId, path).exists(); }

  public ClientProjectFile getChild(Object projectId, String[] path) {
    return new ClientProjectFile(getFile(projectId, path));
  }
}
