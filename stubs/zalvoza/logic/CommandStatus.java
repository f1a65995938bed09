// Job server stand-in: command states.
package zalvoza.logic;

public enum CommandStatus {
  INIT, SCHEDULED, UPLOADING, EXECUTING, DOWNLOADING, FINISHED
}
