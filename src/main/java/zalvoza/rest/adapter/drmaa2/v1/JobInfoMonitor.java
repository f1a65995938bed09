/*
 * Pushes job progress changes to listeners from a background thread that the constructor starts
 * and that loops forever. The thread runs only while at least one listener is registered; with
 * none, it waits on listenerLock until addJobMonitorListener calls notify. Each pass reads all SGA
 * commands. For each command with progress data whose job the DAO knows, it compares the progress
 * description with the stored one. If they differ, it writes the new text and a current timestamp
 * back through the DAO. The changed jobs go as one list to a copy of the listeners taken under the
 * lock, so adding or removing listeners never disturbs the iteration.
 */
package zalvoza.rest.adapter.drmaa2.v1;

import zalvoza.logic.CommandInfo;
import zalvoza.logic.User;
import zalvoza.server.Server;
import zalvoza.server.Service;
import zalvoza.server.services.sgaservice.SGAService;

import ibase.rest.api.drmaa2.v1.adapter.JobDAO;
import ibase.rest.api.drmaa2.v1.adapter.JobMonitorListener;
import ibase.rest.model.drmaa2.v1.Job;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.Executors;

public class JobInfoMonitor {

  private JobDAO jobDAO = null;

  private Collection<JobMonitorListener> jobsListener =
      Collections.synchronizedList(new ArrayList<>());

  /**
   * Guards changes to jobsListener and is the monitor the update thread waits on.
   */
  private final Object listenerLock = new Object();

  public JobInfoMonitor(JobDAO jobDAO) {
    this.jobDAO = jobDAO;

    // Executar process especializado para checar se existe alguma mudanca no
    // progresso dos Jobs em execucao
    Executors.newSingleThreadExecutor().execute(updateJobInfoTask);
  }

  public void addJobMonitorListener(JobMonitorListener listener) {
    // Notifica o lock para executar o Thread de Update
    synchronized (listenerLock) {
      jobsListener.add(listener);
      // Wakes the single update thread if it is waiting because the list was empty.
      listenerLock.notify();
    }
  }

  public void removeJobMonitorListener(JobMonitorListener listener) {
    synchronized (listenerLock) {
      jobsListener.remove(listener);
    }
  }

  private Runnable updateJobInfoTask = new Runnable() {
    // Thread que atualiza o progresso dos jobs enquanto houver listeners
    @Override
    public void run() {

      while (true) {

        // Entrar em espera
        synchronized (JobInfoMonitor.this.listenerLock) {
          // A loop rather than an if, so emptiness is checked again after every wakeup or
          // interrupt.
          while (JobInfoMonitor.this.jobsListener.isEmpty()) {
            try {
              JobInfoMonitor.this.listenerLock.wait();
            } catch (InterruptedException e) {
              Server.logSevereMessage("Erro no wait", e);
            }
          }
        }

        try {
          // Coletar todos os jobs novamente
          Service.setUserId(User.getAdminId());

          Vector<CommandInfo> infos = SGAService.getInstance()
              .getAllSGACommands();

          List<Job> jobs = new LinkedList<>();
          for (CommandInfo info : infos) {
            if (info.getProgressData() != null) {
              Job job = JobInfoMonitor.this.jobDAO.findJobById(info.getId());
              if (job != null) {
                // Objects.equals tolerates null on either side; an unchanged description causes no
                // DAO write and no notification.
                if (!Objects.equals(info.getProgressData().getDescription(),
                    job.getProgressInfo())) {

                  job.setProgressInfo(info.getProgressData().getDescription());
                  // Stores the ISO text from LocalDateTime.toString, which getLastJobs later reads
                  // back with LocalDateTime.parse.
                  job.setLastModifiedTime(LocalDateTime.now().toString());
                
                  JobInfoMonitor.this.jobDAO.updateJob(job);
                  jobs.add(job);

                }
              }
            }
          }

          // Notificar o Listeners de mudanca nos dados dos Jobs;
          if (!jobs.isEmpty()) {
            List<JobMonitorListener> copy = new ArrayList<>();
            synchronized (JobInfoMonitor.this.listenerLock) {
              copy.addAll(JobInfoMonitor.this.jobsListener);
            }

            // Notificar os listeners
            for (JobMonitorListener l : copy) {
              try {
                // A failure in one listener is logged and the rest are still notified.
                l.infoChanged(jobs);
              }
              catch (Exception e) {
                Server.logSevereMessage("Erro na notificação do infoChanged", e);
              }
            }
          }
        } catch (RuntimeException e) {
          Server.logSevereMessage("Erro na coleta do progresso dos jobs", e);
        }

        // Tempo para coletar mais mudanças
        try {
          // Waits one second between passes, including after a failed pass.
          Thread.sleep(1000);
        }catch (Exception e) {
        }
      }
    }
  };
}
