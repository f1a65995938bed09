// Job server stand-in: a file path.
package zalvoza.logic.algorithms.parameters;

public class FileURLValue {
  private final String path;
  public FileURLValue(String path) { this.path = path; }
  public String getPath() { return path; }
  public String[] getPathAsArray() { return path.split("/"); }
}
