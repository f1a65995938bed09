// REST server stand-in: calls the adapter, one command a line.
package ibase.rest.api.drmaa2.v1;

import ibase.common.ServiceAdapter;
import ibase.rest.api.drmaa2.v1.adapter.*;
import ibase.rest.api.drmaa2.v1.factories.Drmaa2DAOFactory;
import ibase.rest.model.drmaa2.v1.*;
import zalvoza.rest.adapter.drmaa2.v1.Drmaa2ServiceAdapterFactory;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.*;
import java.time.LocalDateTime;
import java.util.*;

public class Drmaa2Console {
  private static final ObjectMapper json =
    new ObjectMapper().setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

  private static synchronized void print(String label, Object value) {
    try {
      System.out.println(label + json.writeValueAsString(value));
    } catch (IOException e) {
      System.out.println("error: " + e.getMessage());
    }
  }

  private static String arg(String[] words, int i) {
    return words.length > i && !words[i].equals("-") ? words[i] : null;
  }

  public static String runJob(Drmaa2ServiceAdapter adapter, JobDAO jobDAO, String session, String template)
    throws IOException {
    JobTemplate jt = template == null ? null : json.readValue(template, JobTemplate.class);
    String id = adapter.runJob(session, jt);
    Job job = new Job();
    job.setJobId(id);
    job.setSessionName(session);
    job.setProjectId(jt.getProjectId());
    job.setLastModifiedTime(LocalDateTime.now().toString());
    jobDAO.insertJob(job);
    return id;
  }

  public static void main(String[] args) throws IOException {
    Drmaa2DAOFactory daoFactory = new Drmaa2DAOFactory();
    ServiceAdapter.setDAOFactory(Drmaa2DAOFactory.class, daoFactory);
    Drmaa2ServiceAdapter adapter = new Drmaa2ServiceAdapterFactory().provide();
    JobMonitorListener listener = new JobMonitorListener() {
      public void statusChanged(Job job) {
        print("statusChanged: ", job);
      }

      public void infoChanged(List<Job> jobs) {
        print("infoChanged: ", jobs);
      }
    };
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      String[] w = line.trim().split("\\s+", line.trim().startsWith("runJob") ? 3 : 4);
      try {
        Object result = "ok";
        switch (w[0]) {
          case "": continue;
          case "setLocale": adapter.setLocale(Locale.forLanguageTag(w[1])); break;
          case "createJobSession": result = adapter.createJobSession(arg(w, 1)); break;
          case "getJobSession": result = adapter.getJobSession(w[1]); break;
          case "getAllJobSessions": result = adapter.getAllJobSessions(); break;
          case "runJob": result = runJob(adapter, daoFactory.getJobDAO(), w[1], arg(w, 2)); break;
          case "getJob": result = adapter.getJob(w[1]); break;
          case "getJobs": result = adapter.getJobs(arg(w, 1), w.length > 2 ? Long.valueOf(w[2]) : null); break;
          case "getLastJobs": result = adapter.getLastJobs(Long.valueOf(w[1]), arg(w, 2), arg(w, 3)); break;
          case "getLogDir": result = adapter.getLogDir(w[1]); break;
          case "getLogFile": result = adapter.getLogFile(w[1]); break;
          case "addJobMonitorListener": adapter.addJobMonitorListener(listener); break;
          case "removeJobMonitorListener": adapter.removeJobMonitorListener(listener); break;
          default: throw new IllegalArgumentException("unknown command " + w[0]);
        }
        print("", result);
      } catch (Exception e) {
        System.out.println("error: " + e.getMessage());
      }
    }
    System.exit(0);
  }
}
