// Job server stand-in: a command; unmeasured figures stay null.
package zalvoza.logic;

import zalvoza.logic.algorithms.AlgorithmConfigurator;

public class CommandInfo {
  public final String id;
  public final CommandSubmission submission;
  public volatile CommandStatus status = CommandStatus.INIT;
  public volatile boolean queued = true;
  public volatile ProgressData progressData;
  public volatile CommandFinalizationInfo finalizationInfo;
  public volatile Integer submissionAttempts = 0, wallTimeSec;
  public volatile String sgaName;

  public CommandInfo(String id, CommandSubmission submission) {
    this.id = id;
    this.submission = submission;
    this.sgaName = submission.sgaName;
  }

  public String getId() { return id; }
  public CommandStatus getStatus() { return status; }
  public boolean isQueued() { return queued; }
  public ProgressData getProgressData() { return progressData; }
  public CommandFinalizationInfo getFinalizationInfo() { return finalizationInfo; }
  public Integer getSubmissionAttempts() { return submissionAttempts; }
  public Integer getWallTimeSec() { return wallTimeSec; }
  public String getSGAName() { return sgaName; }
  public AlgorithmConfigurator getConfigurator() { return submission.configurator; }
  public Priority getPriority() { return submission.priority; }
  public Integer getGlobalPosition() { return null; }
  public Double getCpuTimeSec() { return null; }
  public Double getCpuPerc() { return null; }
  public Double getUserTimeSec() { return null; }
  public Double getRAMMemoryMB() { return null; }
  public Double getRAMMemoryPerc() { return null; }
  public Double getSwapMemoryMB() { return null; }
  public Double getSwapMemoryPerc() { return null; }
  public Double getBytesInKB() { return null; }
  public Double getBytesOutKB() { return null; }
  public Double getDiskBytesReadKB() { return null; }
  public Double getDiskBytesWriteKB() { return null; }
}
