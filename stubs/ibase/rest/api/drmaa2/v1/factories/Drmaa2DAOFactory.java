// REST server stand-in: an in-memory JobDAO.
package ibase.rest.api.drmaa2.v1.factories;

import ibase.rest.api.drmaa2.v1.adapter.JobDAO;
import ibase.rest.model.drmaa2.v1.*;
import java.time.*;
import java.util.*;
import java.util.stream.Collectors;

public class Drmaa2DAOFactory {
  private final JobDAO jobDAO = new JobDAO() {
    private final Map<String, JobSession> sessions = new LinkedHashMap<>();
    private final Map<String, Job> jobs = new LinkedHashMap<>();

    public synchronized boolean containsJobSession(String sessionName) { return sessions.containsKey(sessionName); }
    public synchronized void insertJobSession(JobSession session) { sessions.put(session.getSessionName(), session); }
    public synchronized JobSession findJobSessionById(String sessionName) { return sessions.get(sessionName); }
    public synchronized List<JobSession> findAllJobSessions() { return new ArrayList<>(sessions.values()); }
    public synchronized void insertJob(Job job) { jobs.put(job.getJobId(), job); }
    public synchronized Job findJobById(String jobId) { return jobs.get(jobId); }
    public synchronized List<Job> findAllJobs() { return new ArrayList<>(jobs.values()); }
    public synchronized void updateJob(Job job) { jobs.replace(job.getJobId(), job); }

    public synchronized List<Job> findJobs(String sessionName, Long lastModifiedMillis) {
      LocalDateTime after = lastModifiedMillis == null ? null
        : LocalDateTime.ofInstant(Instant.ofEpochMilli(lastModifiedMillis), ZoneId.systemDefault());
      return jobs.values().stream()
        .filter(j -> sessionName == null || sessionName.isEmpty() || sessionName.equals(j.getSessionName()))
        .filter(j -> after == null || LocalDateTime.parse(j.getLastModifiedTime()).isAfter(after))
        .collect(Collectors.toList());
    }
  };

  public JobDAO getJobDAO() { return jobDAO; }
}
