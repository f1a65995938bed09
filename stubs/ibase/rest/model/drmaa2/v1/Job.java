// REST server stand-in: Job model.
package ibase.rest.model.drmaa2.v1;

public class Job {
  public enum ExitStatusEnum {
    SUCCESS, EXECUTION_ERROR, UNKNOWN, JOB_IDENTIFIER_NOT_FOUND, FAILED_SETUP_EXECUTION_ENVIRONMENT,
    NO_MACHINE_AVAILABLE, UNEXPECTED_MACHINE_ERROR, NO_PERMISSION, PROJECT_NOT_FOUND, KILLED, LOST, UNDEFINED
  }

  private String jobId, sessionName, projectId, executionMachine, progressInfo, lastModifiedTime;
  private StatusType state;
  private ExitStatusEnum exitStatus;
  private Integer numberOfAttempts, exitCode, wallclockTime;
  private Double cpuTime, ramMemory;
  public String getJobId() { return jobId; }
  public void setJobId(String jobId) { this.jobId = jobId; }
  public String getSessionName() { return sessionName; }
  public void setSessionName(String sessionName) { this.sessionName = sessionName; }
  public String getProjectId() { return projectId; }
  public void setProjectId(String projectId) { this.projectId = projectId; }
  public StatusType getState() { return state; }
  public void setState(StatusType state) { this.state = state; }
  public ExitStatusEnum getExitStatus() { return exitStatus; }
  public void setExitStatus(ExitStatusEnum exitStatus) { this.exitStatus = exitStatus; }
  public Integer getExitCode() { return exitCode; }
  public void setExitCode(Integer exitCode) { this.exitCode = exitCode; }
  public void setNumberOfAttempts(Integer numberOfAttempts) { this.numberOfAttempts = numberOfAttempts; }
  public void setCpuTime(Double cpuTime) { this.cpuTime = cpuTime; }
  public void setWallclockTime(Integer wallclockTime) { this.wallclockTime = wallclockTime; }
  public void setExecutionMachine(String executionMachine) { this.executionMachine = executionMachine; }
  public void setRamMemory(Double ramMemory) { this.ramMemory = ramMemory; }
  public String getProgressInfo() { return progressInfo; }
  public void setProgressInfo(String progressInfo) { this.progressInfo = progressInfo; }
  public String getLastModifiedTime() { return lastModifiedTime; }
  public void setLastModifiedTime(String lastModifiedTime) { this.lastModifiedTime = lastModifiedTime; }
}
