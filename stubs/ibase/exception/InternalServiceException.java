// REST server stand-in: its exception.
package ibase.exception;

public class InternalServiceException extends RuntimeException {
  public InternalServiceException(String message) { super(message); }
  public InternalServiceException(Throwable cause) { super(cause); }
}
