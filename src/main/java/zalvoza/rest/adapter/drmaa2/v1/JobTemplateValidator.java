/*
 * Checks a job template before anything is submitted, then derives a command line and a project id
 * from it. The constructor stops a template whose remote command or project id is null or empty by
 * throwing an InternalServiceException, with the message translated for the given locale. The
 * getters are meant to be called only after that check passes.
 */
package zalvoza.rest.adapter.drmaa2.v1;

import zalvoza.logic.algorithms.AlgorithmConfigurator;

import ibase.common.ServiceUtil;
import ibase.exception.InternalServiceException;
import ibase.rest.model.drmaa2.v1.JobTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Valida um job template e obtem dele a linha de comando e o projeto.
 */
public class JobTemplateValidator {

  private final JobTemplate jt;

  public JobTemplateValidator(String user, JobTemplate jt, Locale locale) {
    this.jt = jt;

    // Holds the bundle key of the first missing field; the remote command is checked first, so a
    // template lacking both reports only the command.
    String missing = null;
    if (jt.getRemoteCommand() == null || jt.getRemoteCommand().isEmpty()) {
      missing = "runJob.remoteCommand.missing.error";
    } else if (jt.getProjectId() == null || jt.getProjectId().isEmpty()) {
      missing = "runJob.projectId.missing.error";
    }
    if (missing != null) {
      // The bundle is loaded with this class's class loader, in the locale passed in, and the key
      // is translated only once a field is found missing.
      ResourceBundle bundle = ResourceBundle.getBundle(
        ZalvoZaDrmaa2ServiceAdapter.RESOURCE_BUNDLE, locale, getClass().getClassLoader());
      throw new InternalServiceException(
        ServiceUtil.getTranslator(bundle).message(missing));
    }
  }

  /**
   * Linha de comando: o comando remoto seguido dos seus argumentos.
   */
  public AlgorithmConfigurator getAlgorithmConfigurator() {
    List<String> commandLine = new ArrayList<>();
    commandLine.add(jt.getRemoteCommand());
    // Args may be null; the line is then just the remote command, while sh with args [-c, echo
    // hello] gives [sh, -c, echo hello].
    if (jt.getArgs() != null) {
      commandLine.addAll(jt.getArgs());
    }
    return new AlgorithmConfigurator(commandLine);
  }

  /**
   * Identificador do projeto, decodificado de Base64.
   */
  public String getProjectId() {
    // The template carries the id in Base64 and this returns the decoded text; the constructor has
    // already rejected a null or empty id.
    return ServiceUtil.decodeFromBase64(jt.getProjectId());
  }
}
