// Job server stand-in: priorities.
package zalvoza.logic;

public enum Priority {
  LOWEST, LOW, NORMAL, HIGH, HIGHEST
}
