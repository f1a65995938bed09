// REST server stand-in: job states.
package ibase.rest.model.drmaa2.v1;

public enum StatusType {
  QUEUED, SCHEDULED, UPLOADING, EXECUTING, DOWNLOADING, FINISHED, UNKNOWN
}
