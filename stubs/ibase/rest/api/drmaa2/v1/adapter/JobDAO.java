// REST server stand-in: job DAO.
package ibase.rest.api.drmaa2.v1.adapter;

import ibase.rest.model.drmaa2.v1.*;
import java.util.List;

public interface JobDAO {
  boolean containsJobSession(String sessionName);
  void insertJobSession(JobSession jobSession);
  JobSession findJobSessionById(String sessionName);
  List<JobSession> findAllJobSessions();
  void insertJob(Job job);
  Job findJobById(String jobId);
  List<Job> findJobs(String sessionName, Long lastModifiedMillis);
  List<Job> findAllJobs();
  void updateJob(Job job);
}
