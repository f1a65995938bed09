// REST server stand-in: JobTemplate model.
package ibase.rest.model.drmaa2.v1;

import java.util.List;

public class JobTemplate {
  private String remoteCommand, projectId, description;
  private List<String> args, email, candidateMachines;
  private int priority;
  private Boolean emailOnTerminated;
  private Object extraProperties;
  public String getRemoteCommand() { return remoteCommand; }
  public List<String> getArgs() { return args; }
  public String getProjectId() { return projectId; }
  public String getDescription() { return description; }
  public int getPriority() { return priority; }
  public List<String> getEmail() { return email; }
  public Boolean getEmailOnTerminated() { return emailOnTerminated; }
  public List<String> getCandidateMachines() { return candidateMachines; }
  public Object getExtraProperties() { return extraProperties; }
}
