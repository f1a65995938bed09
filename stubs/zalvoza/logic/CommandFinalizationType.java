// Job server stand-in: end types.
package zalvoza.logic;

public enum CommandFinalizationType {
  SUCCESS, EXECUTION_ERROR, FAILED, LOST, END, NO_EXIT_CODE, KILLED
}
