// REST server stand-in: job listener.
package ibase.rest.api.drmaa2.v1.adapter;

import ibase.rest.model.drmaa2.v1.Job;
import java.util.List;

public interface JobMonitorListener {
  void statusChanged(Job job);
  void infoChanged(List<Job> jobs);
}
