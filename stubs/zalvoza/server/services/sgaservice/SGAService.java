// Job server stand-in: scheduler and SGA, running local processes.
package zalvoza.server.services.sgaservice;

import static zalvoza.logic.CommandFinalizationType.*;
import static zalvoza.logic.FailureFinalizationType.*;

import zalvoza.logic.*;
import zalvoza.logic.algorithms.parameters.FileURLValue;
import zalvoza.remote.SchedulerServiceInterface;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;
import zalvoza.server.services.projectservice.ProjectService;
import java.io.*;
import java.net.InetAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;

public class SGAService implements SchedulerServiceInterface {
  private static final SGAService instance = new SGAService();
  private final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());
  private final Executor queue =
    CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS, Executors.newCachedThreadPool());
  private final Map<String, CommandInfo> executing = new ConcurrentHashMap<>();
  private final CommandPersistenceService persistence = CommandPersistenceService.getInstance();
  public static SGAService getInstance() { return instance; }

  public Set<CommandInfo> submitCommand(CommandSubmission submission) {
    CommandInfo info = new CommandInfo(Long.toString(lastId.incrementAndGet()), submission);
    String stdout = String.join("/", persistence.getLogDirectory(info.getId())) + "/stdout.log";
    info.getConfigurator().getStandardOutputFiles().add(new FileURLValue(stdout));
    persistence.saveCommandInfo(info);
    queue.execute(() -> execute(info, new File(ProjectService.getInstance().getProjectRepositoryPath(),
      submission.projectId.toString()), stdout));
    return Collections.singleton(info);
  }

  private void execute(CommandInfo info, File projectDir, String stdout) {
    long start = System.currentTimeMillis();
    info.queued = false;
    info.submissionAttempts++;
    try {
      if (info.sgaName == null) {
        info.sgaName = InetAddress.getLocalHost().getHostName();
      }
      if (!projectDir.isDirectory()) {
        finish(info, FAILED, PROJECT_NOT_FOUND, null);
        return;
      }
      File log = new File(projectDir, stdout);
      log.getParentFile().mkdirs();
      Process process = new ProcessBuilder(info.getConfigurator().commandLine).directory(projectDir)
        .redirectErrorStream(true).start();
      info.status = CommandStatus.EXECUTING;
      executing.put(info.getId(), info);
      persistence.saveCommandInfo(info);
      try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
        PrintWriter out = new PrintWriter(new FileWriter(log), true)) {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
          out.println(line);
          info.progressData = new ProgressData(line);
        }
      }
      int exitCode = process.waitFor();
      info.wallTimeSec = (int) ((System.currentTimeMillis() - start) / 1000);
      finish(info, exitCode == 0 ? SUCCESS : EXECUTION_ERROR, null, exitCode);
    } catch (Exception e) {
      finish(info, FAILED, FAILED_SETUP_EXECUTION_ENVIRONMENT, null);
    }
  }

  private void finish(CommandInfo info, CommandFinalizationType type, FailureFinalizationType cause,
    Integer exitCode) {
    info.status = CommandStatus.FINISHED;
    info.finalizationInfo = new CommandFinalizationInfo(type, cause, exitCode);
    executing.remove(info.getId());
    persistence.saveCommandInfo(info);
  }

  public Vector<CommandInfo> getAllSGACommands() { return new Vector<>(executing.values()); }
}
