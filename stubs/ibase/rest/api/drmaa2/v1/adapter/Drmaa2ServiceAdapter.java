// REST server stand-in: adapter interface.
package ibase.rest.api.drmaa2.v1.adapter;

import ibase.rest.model.drmaa2.v1.*;
import java.io.IOException;
import java.util.*;

public interface Drmaa2ServiceAdapter {
  void setLocale(Locale locale);
  JobSession createJobSession(String sessionName);
  JobSession getJobSession(String name);
  List<JobSession> getAllJobSessions();
  String runJob(String jobSessionId, JobTemplate jt);
  Job getJob(String id);
  List<Job> getJobs(String sessionName, Long lastModifiedTime);
  Collection<Job> getLastJobs(Long lastModifiedTime, String sessionName, String jobId);
  String getLogDir(String jobId) throws IOException;
  StringBuffer getLogFile(String jobId);
  void addJobMonitorListener(JobMonitorListener listener);
  void removeJobMonitorListener(JobMonitorListener listener);
}
