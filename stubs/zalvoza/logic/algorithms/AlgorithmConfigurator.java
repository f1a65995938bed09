// Job server stand-in: a command line.
package zalvoza.logic.algorithms;

import zalvoza.logic.algorithms.parameters.FileURLValue;
import java.util.*;

public class AlgorithmConfigurator {
  public final List<String> commandLine;
  private final Set<FileURLValue> standardOutputFiles = new LinkedHashSet<>();
  public AlgorithmConfigurator(List<String> commandLine) { this.commandLine = commandLine; }
  public Set<FileURLValue> getStandardOutputFiles() { return standardOutputFiles; }
}
