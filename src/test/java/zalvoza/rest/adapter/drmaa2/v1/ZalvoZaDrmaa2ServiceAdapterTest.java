/*
 * Runs the DRMAA2 adapter end to end with real shell commands. A one-time setup makes a temporary
 * projects folder holding a demo project, points the projects property at it, registers the
 * in-memory DAO factory and builds one shared adapter. Each test submits through
 * Drmaa2Console.runJob, which also stores the job in that DAO, and then polls with a bounded wait
 * until the job finishes. Because the adapter and store are shared across tests, each test uses
 * its own session names and filters by them.
 */
package zalvoza.rest.adapter.drmaa2.v1;

import static org.junit.Assert.*;

import ibase.common.ServiceAdapter;
import ibase.exception.InternalServiceException;
import ibase.rest.api.drmaa2.v1.Drmaa2Console;
import ibase.rest.api.drmaa2.v1.adapter.*;
import ibase.rest.api.drmaa2.v1.factories.Drmaa2DAOFactory;
import ibase.rest.model.drmaa2.v1.*;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import zalvoza.logic.ProgressData;
import zalvoza.server.services.sgaservice.SGAService;
import org.junit.*;

public class ZalvoZaDrmaa2ServiceAdapterTest {
  /**
   * Registered with ServiceAdapter in setUp and also passed to runJob, so both use the one job
   * store.
   */
  static final Drmaa2DAOFactory daoFactory = new Drmaa2DAOFactory();
  static File projects;
  static Drmaa2ServiceAdapter adapter;

  @BeforeClass
  public static void setUp() throws IOException {
    projects = Files.createTempDirectory("projects").toFile();
    new File(projects, "demo").mkdir();
    // Set before the adapter is built; the log test expects logs under this folder's demo project.
    System.setProperty("zalvoza.projects", projects.getPath());
    ServiceAdapter.setDAOFactory(Drmaa2DAOFactory.class, daoFactory);
    adapter = new Drmaa2ServiceAdapterFactory().provide();
  }

  static String run(String session, String template) throws IOException {
    // A template starting with a brace is sent as JSON unchanged; any other text becomes the
    // argument of sh -c in the fixed project, so echo hello gives remoteCommand sh with args [-c,
    // echo hello]. The text is put in unescaped, so it must not contain a double quote.
    return Drmaa2Console.runJob(adapter, daoFactory.getJobDAO(), session, template.startsWith("{") ? template
      : "{\"remoteCommand\":\"sh\",\"args\":[\"-c\",\"" + template + "\"],\"projectId\":\"ZGVtbw==\"}");
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Polls at most 100 times at 100 ms, about ten seconds, and returns quietly on timeout,
    // leaving the caller's assertions to fail.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
  }

  static Job finished(String id) throws InterruptedException {
    // The job is fetched again after the wait, so the caller gets its final state, or the last
    // state seen if the wait ran out.
    waitFor(() -> adapter.getJob(id).getState() == StatusType.FINISHED);
    return adapter.getJob(id);
  }

  static List<String> ids(Collection<Job> jobs) {
    return jobs.stream().map(Job::getJobId).collect(Collectors.toList());
  }

  @Test
  public void sessions() {
    adapter.createJobSession("named");
    assertTrue(adapter.getAllJobSessions().contains(adapter.getJobSession("named")));
    String generated = adapter.createJobSession(null).getSessionName();
    // A null name makes the adapter generate one made of the current user, then @ and more text.
    assertTrue(generated.startsWith(ServiceAdapter.getCurrenUser() + "@"));
    // Creating a session whose name already exists must be refused.
    assertThrows(InternalServiceException.class, () -> adapter.createJobSession("named"));
  }

  @Test
  public void runJobEndsAsItsCommand() throws Exception {
    // A zero exit and an exit 3 show that the exit status and the exit code follow how the shell
    // command ended.
    Job ok = finished(run("run", "echo hello")), failed = finished(run("run", "exit 3"));
    assertEquals(Job.ExitStatusEnum.SUCCESS, ok.getExitStatus());
    assertEquals(0, (int) ok.getExitCode());
    assertEquals(Job.ExitStatusEnum.EXECUTION_ERROR, failed.getExitStatus());
    assertEquals(3, (int) failed.getExitCode());
    // A JSON template with no remoteCommand must fail validation.
    assertThrows(InternalServiceException.class, () -> run("run", "{\"projectId\":\"ZGVtbw==\"}"));
  }

  @Test
  public void jobsBySessionAndTime() throws Exception {
    // One millisecond earlier, because the time filter keeps only jobs modified strictly after the
    // bound.
    long since = System.currentTimeMillis() - 1;
    // Session jobsB gets its own job b, so a stays the only job of session jobsA; both are
    // finished before the queries run.
    String a = run("jobsA", "true"), b = finished(run("jobsB", "true")).getJobId();
    finished(a);
    assertTrue(ids(adapter.getJobs(null, null)).containsAll(List.of(a, b)));
    assertEquals(List.of(a), ids(adapter.getJobs("jobsA", null)));
    assertTrue(ids(adapter.getJobs(null, since)).containsAll(List.of(a, b)));
    // A bound a minute in the future excludes every job just made.
    assertTrue(adapter.getJobs(null, since + 60000).isEmpty());
    assertEquals(List.of(a), ids(adapter.getLastJobs(since, "jobsA", null)));
    assertEquals(List.of(b), ids(adapter.getLastJobs(since, null, b)));
    // Moving the bound six minutes further back must still return b alone when filtering by its
    // id.
    assertEquals(List.of(b), ids(adapter.getLastJobs(since - 6 * 60 * 1000, null, b)));
  }

  @Test
  public void logDirAndFile() throws Exception {
    // Standard output and standard error are expected together in one log file, hello before
    // world.
    String id = finished(run("log", "echo hello; echo world >&2")).getJobId();
    // The log dir is the demo project's logs folder with the job id appended.
    assertEquals(new File(projects, "demo/logs/" + id).getAbsolutePath(), adapter.getLogDir(id));
    assertEquals("hello\nworld\n", adapter.getLogFile(id).toString());
  }

  @Test
  public void monitorHearsUntilRemoved() throws Exception {
    // Synchronized because the callbacks may append from other threads while the test reads the
    // list.
    List<String> events = Collections.synchronizedList(new ArrayList<>());
    JobMonitorListener listener = new JobMonitorListener() {
      public void statusChanged(Job job) {
        events.add(job.getState().toString());
      }

      public void infoChanged(List<Job> jobs) {
        jobs.forEach(job -> events.add(job.getProgressInfo()));
      }
    };
    adapter.addJobMonitorListener(listener);
    run("monitor", "sleep 2; echo step; sleep 2");
    waitFor(() -> events.contains("EXECUTING"));
    // A progress without description must not stop the monitor
    SGAService.getInstance().getAllSGACommands().forEach(info -> info.progressData = new ProgressData(null));
    waitFor(() -> events.contains("FINISHED"));
    // Only the EXECUTING and FINISHED states and the single echoed step may reach the listener, in
    // that order.
    assertEquals(List.of("EXECUTING", "step", "FINISHED"), events);
    adapter.removeJobMonitorListener(listener);
    finished(run("monitor", "echo again"));
    // After removal a second job runs to the end and adds nothing, so the count stays at three.
    assertEquals(3, events.size());
  }

  @Test
  public void refusalFollowsLocale() {
    // The same refusal of a null template must come out in Portuguese, then in English, following
    // the adapter's current locale.
    adapter.setLocale(new Locale("pt", "BR"));
    assertEquals("O job template não foi informado.",
      assertThrows(InternalServiceException.class, () -> adapter.runJob("s", null)).getMessage());
    adapter.setLocale(Locale.ENGLISH);
    assertEquals("The job template is missing.",
      assertThrows(InternalServiceException.class, () -> adapter.runJob("s", null)).getMessage());
  }

  @Test
  public void cacheDropsExpiredEntries() throws Exception {
    // Time to live of 100 ms; after the 150 ms sleep the entry is older than that, so
    // valuesAfter(0) comes back empty.
    LocalCache<String, String> cache = new LocalCache<>(100);
    cache.put("a", "1");
    // put returns the value it replaced, here the first one.
    assertEquals("1", cache.put("a", "2"));
    Thread.sleep(150);
    assertTrue(cache.valuesAfter(0).isEmpty());
  }
}
