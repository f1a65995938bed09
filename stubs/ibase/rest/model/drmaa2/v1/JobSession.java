// REST server stand-in: JobSession model.
package ibase.rest.model.drmaa2.v1;

public class JobSession {
  private String sessionName;
  public String getSessionName() { return sessionName; }
  public void setSessionName(String sessionName) { this.sessionName = sessionName; }
}
