// Job server stand-in: progress line.
package zalvoza.logic;

public class ProgressData {
  private final String description;
  public ProgressData(String description) { this.description = description; }
  public String getDescription() { return description; }
}
