// Job server stand-in: a project file.
package zalvoza.logic;

import java.io.*;

public class ClientProjectFile {
  private final File file;
  public ClientProjectFile(File file) { this.file = file; }
  public InputStream getInputStream() throws IOException { return new FileInputStream(file); }
}
