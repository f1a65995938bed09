/*
 * Turns command status changes into job updates. Each call looks up the job stored under the
 * command's id and leaves commands with no stored job alone. For a stored job it copies the
 * command's state into the job through ZalvoZaDrmaa2ServiceAdapter.updateJobInfo, stamps the time
 * and writes the job back through the DAO. Last, it passes the updated job to each registered
 * JobMonitorListener.
 */
package zalvoza.rest.adapter.drmaa2.v1;

import zalvoza.logic.CommandInfo;
import zalvoza.server.Server;
import zalvoza.server.services.commandpersistenceservice.CommandStatusListener;

import ibase.rest.api.drmaa2.v1.adapter.JobDAO;
import ibase.rest.api.drmaa2.v1.adapter.JobMonitorListener;
import ibase.rest.model.drmaa2.v1.Job;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listener das mudancas de status dos comandos: atualiza o job de cada
 * comando e notifica os listeners dos jobs.
 */
public class JobStateListener implements CommandStatusListener {

  private final JobDAO jobDAO;

  /**
   * A copy-on-write list lets listeners be added or removed while statusChanged is iterating on
   * another thread; each loop walks a snapshot and never throws ConcurrentModificationException.
   */
  private final Collection<JobMonitorListener> jobsListener =
      new CopyOnWriteArrayList<>();

  public JobStateListener(JobDAO jobDAO) {
    this.jobDAO = jobDAO;
  }

  public void addJobMonitorListener(JobMonitorListener listener) {
    jobsListener.add(listener);
  }

  public void removeJobMonitorListener(JobMonitorListener listener) {
    jobsListener.remove(listener);
  }

  @Override
  public void statusChanged(CommandInfo cmdInfo) {
    // The lookup uses the command id as the job id, so a job is found only if it was stored under
    // its command's id.
    Job job = jobDAO.findJobById(cmdInfo.getId());
    if (job == null) {
      // Comando nao submetido por esta API
      return;
    }

    ZalvoZaDrmaa2ServiceAdapter.updateJobInfo(cmdInfo, job);
    // The stamp is taken after the command data is copied and before the save, so the stored job
    // carries the time of this change, in ISO local form without a zone.
    job.setLastModifiedTime(LocalDateTime.now().toString());
    jobDAO.updateJob(job);

    // Notificar os listeners
    for (JobMonitorListener l : jobsListener) {
      // Each listener is guarded on its own, so one that throws is logged and the listeners after
      // it still get the job.
      try {
        l.statusChanged(job);
      }
      catch (Exception e) {
        Server.logSevereMessage("Erro na notificação do statusChanged", e);
      }
    }
  }
}
