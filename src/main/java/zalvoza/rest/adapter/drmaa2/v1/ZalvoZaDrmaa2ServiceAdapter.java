/*
 * Implements the DRMAA2 REST service on top of the scheduler, command persistence and project
 * services, and fetches the JobDAO anew on each call. A JobTemplate is checked by
 * JobTemplateValidator, turned into a CommandSubmission and sent to the scheduler; jobs and
 * sessions are read straight from the DAO. Two sources feed job listeners: a JobStateListener
 * registered as a command status listener, and a JobInfoMonitor that polls progress. The
 * constructor attaches a listener to the state source that copies each reported job into a
 * time-limited local cache. getLastJobs reads recent queries from that cache and falls back to the
 * DAO otherwise. Log access decodes a job's Base64 project id and reads its standard output files.
 */
package zalvoza.rest.adapter.drmaa2.v1;

import zalvoza.logic.ClientProjectFile;
import zalvoza.logic.CommandFinalizationInfo;
import zalvoza.logic.CommandFinalizationType;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.logic.CommandSubmission;
import zalvoza.logic.FailureFinalizationType;
import zalvoza.logic.Priority;
import zalvoza.logic.algorithms.AlgorithmConfigurator;
import zalvoza.logic.algorithms.parameters.FileURLValue;
import zalvoza.remote.ClientRemoteLocator;
import zalvoza.remote.CommandPersistenceServiceInterface;
import zalvoza.remote.ProjectServiceInterface;
import zalvoza.remote.SchedulerServiceInterface;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;
import zalvoza.server.services.projectservice.ProjectService;

import ibase.common.ServiceAdapter;
import ibase.common.ServiceUtil;
import ibase.exception.InternalServiceException;
import ibase.rest.api.drmaa2.v1.adapter.Drmaa2ServiceAdapter;
import ibase.rest.api.drmaa2.v1.adapter.JobDAO;
import ibase.rest.api.drmaa2.v1.adapter.JobMonitorListener;
import ibase.rest.api.drmaa2.v1.factories.Drmaa2DAOFactory;
import ibase.rest.model.drmaa2.v1.Job;
import ibase.rest.model.drmaa2.v1.Job.ExitStatusEnum;
import ibase.rest.model.drmaa2.v1.JobSession;
import ibase.rest.model.drmaa2.v1.JobTemplate;
import ibase.rest.model.drmaa2.v1.StatusType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import tecgraf.javautils.core.timestamp.TStamp32;

/**
 * Adaptador de servicos para a API do Drmaa2 para o ZALVOZA
 */
public class ZalvoZaDrmaa2ServiceAdapter implements Drmaa2ServiceAdapter {

  /**
   * Base name of the message bundle that getBundle loads for localized error texts.
   */
  public static final String RESOURCE_BUNDLE = "CSBaseDrmaa2ServiceAdapter";

  private final JobStateListener jobStateListener;

  private final JobInfoMonitor jobInfoMonitor;

  /**
   * Keyed by job id and filled only by the listener attached in the constructor.
   */
  private final LocalCache<String, Job> localCache;

  /**
   * 300000 ms, or five minutes; it sets both the cache lifetime and the age limit that sends
   * getLastJobs to the cache.
   */
  private final long cacheTime = 5 * 60 * 1000;

  /**
   * Looks up the factory on every call. With no Drmaa2DAOFactory registered, it throws
   * InternalServiceException with the localized job.dao.not.found message.
   */
  private JobDAO getJobDAO() {
    Drmaa2DAOFactory daoFactory =
      ServiceAdapter.getDAOFactory(Drmaa2DAOFactory.class);
    if (daoFactory == null) {
      String message =
          ServiceUtil.getTranslator(getBundle(ClientRemoteLocator.administrationService.getCurrentLocale()))
          .message("job.dao.not.found");
      throw new InternalServiceException(message);
    }

    return daoFactory.getJobDAO();
  }

  /**
   * True when the DAO holds no session under this name.
   */
  private boolean isUnique(String sessionName) {
    return (!getJobDAO().containsJobSession(sessionName));
  }

  /**
   * Gera um nome de sessao a partir do usuario e de um timestamp.
   *
   * @param userId
   * @return sessionName
   */
  private String generateUniqueSessionName(String userId) {
    // The result is the user id, an @, then the TStamp32 text.
    return String.format("%s@%s", userId, new TStamp32().toString());
  }

  private ResourceBundle getBundle(Locale locale) {
    // Uses this class's loader. If no bundle is found, ResourceBundle throws
    // MissingResourceException.
    return ResourceBundle.getBundle(RESOURCE_BUNDLE,
        locale, getClass().getClassLoader());
  }

  /**
   * Converte o tipo de finalizacao do comando no status de saida do job.
   */
  static ExitStatusEnum getExitStatus(CommandFinalizationType status,
    FailureFinalizationType cause) {
    ExitStatusEnum exitStatus;

    // The finalization type decides first. The failure cause is consulted only for FAILED: both
    // SGA-unavailable causes become NO_MACHINE_AVAILABLE and any unlisted cause becomes KILLED.
    // END and NO_EXIT_CODE give UNKNOWN, and any unlisted type gives UNDEFINED.
    switch (status) {
    case SUCCESS:
      exitStatus = ExitStatusEnum.SUCCESS;
      break;
    case EXECUTION_ERROR:
      exitStatus = ExitStatusEnum.EXECUTION_ERROR;
      break;
    case FAILED:
      switch (cause) {
      case UNKNOWN:
        exitStatus = ExitStatusEnum.UNKNOWN;
        break;
      case COMMAND_IDENTIFIER_NOT_FOUND:
        exitStatus = ExitStatusEnum.JOB_IDENTIFIER_NOT_FOUND;
        break;
      case FAILED_SETUP_EXECUTION_ENVIRONMENT:
        exitStatus = ExitStatusEnum.FAILED_SETUP_EXECUTION_ENVIRONMENT;
        break;
      case NO_SGA_AVAILABLE_TO_ROOT_COMMAND:
      case SGA_IS_NOT_AVAILABLE:
        exitStatus = ExitStatusEnum.NO_MACHINE_AVAILABLE;
        break;
      case SGA_EXECUTION_ERROR:
        exitStatus = ExitStatusEnum.UNEXPECTED_MACHINE_ERROR;
        break;
      case USER_WITHOUT_PERMISSION_FOR_EXECUTION:
        exitStatus = ExitStatusEnum.NO_PERMISSION;
        break;
      case PROJECT_NOT_FOUND:
        exitStatus = ExitStatusEnum.PROJECT_NOT_FOUND;
        break;
      default:
        exitStatus = ExitStatusEnum.KILLED;
        break;
      }

      break;
    case LOST:
      exitStatus = ExitStatusEnum.LOST;
      break;
    case END:
    case NO_EXIT_CODE:
      exitStatus = ExitStatusEnum.UNKNOWN;
      break;
    case KILLED:
      exitStatus = ExitStatusEnum.KILLED;
      break;
    default:
      exitStatus = ExitStatusEnum.UNDEFINED;
    }

    return exitStatus;
  }

  /**
   * Atualiza as informacacoes de um job a partir das Informacoes coletadas do
   * comando executado
   * 
   * @param cmdInfo
   * @param job
   * @return job
   */
  static Job updateJobInfo(CommandInfo cmdInfo, Job job) {
    // Changes and returns the same job. State and attempt count are always refreshed. Exit code,
    // exit status, CPU and wall time, machine and RAM are written only once finalization info
    // exists, so until then they keep whatever the job held.
    job.setState(getJobState(cmdInfo));
    job.setNumberOfAttempts(cmdInfo.getSubmissionAttempts());

    CommandFinalizationInfo info = cmdInfo.getFinalizationInfo();
    if (info != null) {
      // Preenchido somente após a finalização da execução do job
      job.setExitCode(info.getExitCode());

      job.setExitStatus(getExitStatus(info.getFinalizationType(),
        info.getFailureCause()));

      job.setCpuTime(cmdInfo.getCpuTimeSec());
      job.setWallclockTime(cmdInfo.getWallTimeSec());
      // A missing SGA name is stored as an empty string rather than null.
      job.setExecutionMachine(cmdInfo.getSGAName() != null ? cmdInfo.getSGAName() : "");
      job.setRamMemory(cmdInfo.getRAMMemoryMB());
    }

    return job;
  }

  private void printDetailedJobInfo(CommandInfo cmdInfo) {
    System.out.println("---- DADOS DETALHADOS DO JOB " + cmdInfo.getId() + " ----");
    System.out.println("---- CpuTimeSec: " + cmdInfo.getCpuTimeSec());
    System.out.println("---- CpuPerc: " + cmdInfo.getCpuPerc());
    System.out.println("---- WallTimeSec: " + cmdInfo.getWallTimeSec());
    System.out.println("---- BytesInKB: " + cmdInfo.getBytesInKB());
    System.out.println("---- BytesOutKB: " + cmdInfo.getBytesOutKB());
    System.out.println("---- DiskBytesReadKB: " + cmdInfo.getDiskBytesReadKB());
    System.out.println("---- DiskBytesWriteKB: " + cmdInfo.getDiskBytesWriteKB());
    System.out.println("---- GlobalPosition: " + cmdInfo.getGlobalPosition());
    System.out.println("---- Priority: " + cmdInfo.getPriority());
    System.out.println("---- RAMMemoryMB: " + cmdInfo.getRAMMemoryMB());
    System.out.println("---- RAMMemoryPerc: " + cmdInfo.getRAMMemoryPerc());
    System.out.println("---- SwapMemoryMB: " + cmdInfo.getSwapMemoryMB());
    System.out.println("---- SwapMemoryPerc: " + cmdInfo.getSwapMemoryPerc());
    System.out.println("---- UserTimeSec: " + cmdInfo.getUserTimeSec());
  }

  /**
   * Converte o status do comando no estado do job.
   */
  static StatusType getJobState(CommandInfo cmdInfo) {
    CommandStatus cmdStatus = cmdInfo.getStatus();

    // Checked before the status switch, so a queued command reports QUEUED whatever its
    // CommandStatus; INIT and SCHEDULED both map to SCHEDULED, and unlisted statuses to UNKNOWN.
    if (cmdInfo.isQueued()) {
      return StatusType.QUEUED;
    }

    switch (cmdStatus) {
    case INIT:
    case SCHEDULED:
      return StatusType.SCHEDULED;
    case UPLOADING:
      return StatusType.UPLOADING;
    case EXECUTING:
      return StatusType.EXECUTING;
    case DOWNLOADING:
      return StatusType.DOWNLOADING;
    case FINISHED:
      return StatusType.FINISHED;
    default:
      return StatusType.UNKNOWN;
    }
  }

  ZalvoZaDrmaa2ServiceAdapter() {
    // The cache and the state listener must exist before the cache-filling listener is attached.
    // That listener is attached before the state listener is registered with the persistence
    // service, so reported changes can reach the cache from the start.
    var persistenceService = CommandPersistenceService.getInstance();

    // Inicializacao do listener das mudancas de status dos jobs;
    jobStateListener = new JobStateListener(getJobDAO());
    localCache = new LocalCache<>(cacheTime);
    // Copies every job the state listener reports, one at a time or as a list, into localCache
    // under its job id.
    jobStateListener.addJobMonitorListener(new JobMonitorListener() {
      public void statusChanged(Job job) {
        localCache.put(job.getJobId(), job);
      }

      @Override
      public void infoChanged(List<Job> jobs) {
        jobs.stream().forEach(job -> {
          localCache.put(job.getJobId(), job);
        });
      }
    });
    persistenceService.addCommandStatusListener(jobStateListener);

    // Inicializacao do listener das mudancas de informacoes dos jobs;
    jobInfoMonitor = new JobInfoMonitor(getJobDAO());
  }

  /**
   * {@inheritDoc}
   */
  public void setLocale(Locale locale) {
    ClientRemoteLocator.administrationService.setLocale(locale);
  }

  /**
   * {@inheritDoc}
   */
  public JobSession createJobSession(String sessionName) {
    // create a job session
    if (!isUnique(sessionName)) {
      // A name the DAO already holds is rejected with a localized error that includes the name.
      String message = ServiceUtil
        .getTranslator(getBundle(ClientRemoteLocator.administrationService.getCurrentLocale()))
          .message("createJobSession.name.exists.error", sessionName);
      throw new InternalServiceException(message);
    } else {
      // A null name is replaced by one generated from the current user; a given name is kept.
      String currentUser = ServiceAdapter.getCurrenUser();

      sessionName =
          sessionName == null ? generateUniqueSessionName(currentUser)
            : sessionName;
    }

    JobSession jobSession = new JobSession();
    jobSession.setSessionName(sessionName);

    // The session is stored in the DAO before it is returned.
    getJobDAO().insertJobSession(jobSession);

    return jobSession;
  }

  /**
   * {@inheritDoc}
   */
  public JobSession getJobSession(String name) {
    return getJobDAO().findJobSessionById(name);
  }

  /**
   * {@inheritDoc}
   */
  public List<JobSession> getAllJobSessions() {
    return getJobDAO().findAllJobSessions();
  }

  /**
   * {@inheritDoc}
   */
  public String runJob(String jobSessionId, JobTemplate jt) {
    // A missing template fails at once with a localized error, before any validation or
    // submission.
    if (jt == null) {
      String message =
          ServiceUtil.getTranslator(getBundle(ClientRemoteLocator.administrationService.getCurrentLocale()))
            .message("runJob.jobtemplate.missing.error");
      throw new InternalServiceException(message);
    }

    JobTemplateValidator validator =
      new JobTemplateValidator(ServiceAdapter.getCurrenUser(), jt, ClientRemoteLocator.administrationService.getCurrentLocale());

    AlgorithmConfigurator config = validator.getAlgorithmConfigurator();
    CommandSubmission submission =
      new CommandSubmission(config, validator.getProjectId());
    submission.setDescription(jt.getDescription());
    // The template priority is used as an index into Priority.values(), so 0 picks the first
    // constant; an index outside the enum's range throws ArrayIndexOutOfBoundsException.
    submission.setPriority(Priority.values()[jt.getPriority()]);

    List<String> mails = jt.getEmail();
    if (mails != null) {
      submission.setEmailList(mails.toArray(new String[]{}));
    }

    Boolean mailAtEnd = jt.getEmailOnTerminated();
    if (mailAtEnd != null) {
      submission.setMailAtEnd(mailAtEnd);
    }

    List<String> requestedSgas = jt.getCandidateMachines();
    if (requestedSgas != null && requestedSgas.size() > 0) {
      // Only the first candidate machine is used. A null or empty list leaves the submission
      // without a configured machine.
      submission.configureSimpleExecution(requestedSgas.get(0));
    }
    
    // Extra properties
    Object extraPropsObj = jt.getExtraProperties();
    if (extraPropsObj != null) {
      @SuppressWarnings("unchecked")
      LinkedHashMap<String, Object> extraProperties = (LinkedHashMap<String, Object>) extraPropsObj;
      extraProperties.forEach((k, v) -> submission.addExtraInfo(k, v == null ? null : v.toString()));
    }

    Set<CommandInfo> info = null;
    SchedulerServiceInterface schedService = ClientRemoteLocator.schedulerService;
    try {
      // Any Throwable from submission, including RemoteException, is rethrown as
      // InternalServiceException.
      info = schedService.submitCommand(submission);
    } catch (Throwable e) {
      throw new InternalServiceException(e);
    }

    // Returns the id of the first element the returned set gives when iterated.
    CommandInfo cmdInfo = info.toArray(new CommandInfo[] {})[0];
    return cmdInfo.getId();
  }

  /**
   * {@inheritDoc}
   */
  public Job getJob(String id) {
    return getJobDAO().findJobById(id);
  }

  /**
   * {@inheritDoc}
   */
  public List<Job> getJobs(String sessionName, Long lastModifiedTime) {
    List<Job> jobs = null;
    // The filtered DAO query runs when a non-empty session name or a time is given; otherwise
    // every job is returned.
    if ((sessionName != null && !sessionName.isEmpty())
      || lastModifiedTime != null) {
      jobs = getJobDAO().findJobs(sessionName, lastModifiedTime);
    } else {
      jobs = getJobDAO().findAllJobs();
    }

    return jobs;
  }

  // Obtém os jobs modificados recentemente
  @Override
  public Collection<Job> getLastJobs(Long lastModifiedTime, String sessionName, String jobId) {

    // lastModifiedTime is in epoch milliseconds and must be non-null, since it is unboxed below.
    // With lastModifiedTime two minutes ago, currentTime is below lastModifiedTime + 300000, so
    // the cache answers. Ten minutes ago falls through to the DAO.
    long currentTime = System.currentTimeMillis();

    //Determina de se é para acessar a cache ou não
    if(currentTime < lastModifiedTime + cacheTime){
      
      // Extrair os itens mais recentes
      return localCache.valuesAfter(lastModifiedTime)
        .stream()
        .filter(j -> {
          // Diferenciar o filtro
          if(jobId != null) {
            // jobId wins over sessionName when both are given; with neither, every cached job
            // newer than the time passes.
            return j.getJobId().equals(jobId);
          }
          else if(sessionName != null) {
            return j.getSessionName().equals(sessionName);
          }
          else {
            // Condição sempre verdadeira
            return true;
          }
        })
        .collect(Collectors.toList());
    }
    else {      
      // Case JobId
      if(jobId != null){
        // Converts the epoch time to local date-time in the system zone, to match the ISO text
        // that JobInfoMonitor stores from LocalDateTime.now(). isAfter is strict, so a job
        // modified exactly at that instant is left out.
        LocalDateTime lastModifiedDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(lastModifiedTime), ZoneId.systemDefault());
        Job job = getJobDAO().findJobById(jobId);
        if(job != null && LocalDateTime.parse(job.getLastModifiedTime()).isAfter(lastModifiedDateTime)) {
          return Collections.singletonList(job);
        }
        else {
          // Returned both when the job is unknown and when it is not newer than the given time.
          return new ArrayList<Job>();
        }
      }
      
      // Case SessionName
      return getJobDAO().findJobs(sessionName, lastModifiedTime);
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getLogDir(String jobId) throws IOException {

    // Obtendo os serviços
    var projectService = ProjectService.getInstance();
    // Unlike getLogFile, this uses the server-side service instances directly rather than
    // ClientRemoteLocator.
    var commandService = CommandPersistenceService.getInstance();

    // Obtendo o job
    Job job = getJobDAO().findJobById(jobId);
    if (job == null) {
      return null;
    }

    // Obtendo o path do projeto à partir do diretório de logDir
    String projectId = ServiceUtil.decodeFromBase64(job.getProjectId());
    // The path joins the repository root, the project path segments and the command's log
    // directory segments with File.separator. For example, root /repo, project [u, p] and log dir
    // [logs, j1] give /repo/u/p/logs/j1 on Unix.
    String path = projectService.getProjectRepositoryPath();
    path = path + File.separator +
      String.join(File.separator, projectService.getProjectPath(projectId));
    path = path + File.separator +
      String.join(File.separator, commandService.getLogDirectory(jobId));

    return path;
  }


  /**
   * {@inheritDoc}
   */
  public StringBuffer getLogFile(String jobId) {

    CommandPersistenceServiceInterface commandService =
        ClientRemoteLocator.commandPersistenceService;

    Job job = getJobDAO().findJobById(jobId);
    if (job == null) {
      return null;
    }
    // The stored project id is Base64-encoded and is decoded before the command lookup and the
    // file reads.
    String projectId = ServiceUtil.decodeFromBase64(job.getProjectId());
    CommandInfo commandInfo = null;
    try {
      commandInfo = commandService.getCommandInfo(projectId, job.getJobId());
      Set<FileURLValue> stdOutputFiles =
          commandInfo.getConfigurator().getStandardOutputFiles();

      // A service de projetos eh chamada diretamente dentro do metodo
      return logOutputFile(stdOutputFiles, projectId);

    } catch (RemoteException e) {
      // A RemoteException from the command lookup is rethrown as InternalServiceException.
      throw new InternalServiceException(e);
    }
  }

  /**
   * Le os arquivos de saida padrao do comando e retorna o seu conteudo.
   *
   * @param stdOutputFiles
   * @param projectId
   */
  private StringBuffer logOutputFile(Set<FileURLValue> stdOutputFiles, Object projectId) {
    // Writes the contents of each standard output file into one buffer. A header with the file
    // path goes before each file only when there is more than one, and files the project service
    // reports as absent are skipped.
    ProjectServiceInterface projectService = ClientRemoteLocator.projectService;
    StringWriter sw = new StringWriter();
    PrintWriter out = new PrintWriter(sw);

    for (FileURLValue stdOutputFile : stdOutputFiles) {
      String[] stdOutputFilePath = stdOutputFile.getPathAsArray();
      InputStream inputStream = null;

      try {
        // Imprimir o caminho completo do arquivo de saida padrao
        if (stdOutputFiles.size() > 1) {
          out.printf("\n---- %s ----\n", stdOutputFile.getPath());
        }
        if (projectService.existsFile(projectId, stdOutputFilePath)) {
          ClientProjectFile child =
              projectService.getChild(projectId, stdOutputFilePath);
          inputStream = child.getInputStream();
          // InputStreamReader without a charset decodes with the platform default encoding.
          BufferedReader in =
              new BufferedReader(new InputStreamReader(inputStream));
          for (String line = in.readLine(); line != null; line = in.readLine()) {
            out.println(line);
          }
          out.flush();
        }
      } catch (IOException e) {
        // Any failure ends the whole read, and text already gathered is dropped.
        throw new InternalServiceException(e);
      } catch (Exception e) {
        throw new InternalServiceException(e);
      } finally {
        // The stream is closed even after a failure; an error while closing is only printed.
        try {
          if (inputStream != null)
            inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    out.close();

    // Returns the StringWriter's own buffer holding all the text written.
    return sw.getBuffer();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addJobMonitorListener(JobMonitorListener listener) {
    // Registering with both sources gives the listener status and progress changes. Adding it to
    // the info monitor also wakes that monitor's polling thread.
    jobStateListener.addJobMonitorListener(listener);
    jobInfoMonitor.addJobMonitorListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeJobMonitorListener(JobMonitorListener listener) {
    // Once the info monitor has no listeners left, its thread waits again after finishing its
    // current pass.
    jobStateListener.removeJobMonitorListener(listener);
    jobInfoMonitor.removeJobMonitorListener(listener);
  }

}
