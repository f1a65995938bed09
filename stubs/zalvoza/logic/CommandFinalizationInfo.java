// Job server stand-in: how a command ended.
package zalvoza.logic;

public class CommandFinalizationInfo {
  private final CommandFinalizationType type;
  private final FailureFinalizationType cause;
  private final Integer exitCode;

  public CommandFinalizationInfo(CommandFinalizationType type, FailureFinalizationType cause, Integer exitCode) {
    this.type = type;
    this.cause = cause;
    this.exitCode = exitCode;
  }

  public CommandFinalizationType getFinalizationType() { return type; }
  public FailureFinalizationType getFailureCause() { return cause; }
  public Integer getExitCode() { return exitCode; }
}
