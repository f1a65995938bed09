// Job server stand-in: a submission.
package zalvoza.logic;

import zalvoza.logic.algorithms.AlgorithmConfigurator;
import java.util.*;

public class CommandSubmission {
  public final AlgorithmConfigurator configurator;
  public final Object projectId;
  public final Map<String, String> extraInfo = new LinkedHashMap<>();
  public String description, sgaName;
  public Priority priority;
  public String[] emailList;
  public boolean mailAtEnd;

  public CommandSubmission(AlgorithmConfigurator configurator, Object projectId) {
    this.configurator = configurator;
    this.projectId = projectId;
  }

  public void setDescription(String description) { this.description = description; }
  public void setPriority(Priority priority) { this.priority = priority; }
  public void setEmailList(String[] emailList) { this.emailList = emailList; }
  public void setMailAtEnd(boolean mailAtEnd) { this.mailAtEnd = mailAtEnd; }
  public void configureSimpleExecution(String sgaName) { this.sgaName = sgaName; }
  public void addExtraInfo(String key, String value) { extraInfo.put(key, value); }
}
