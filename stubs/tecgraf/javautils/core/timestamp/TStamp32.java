// Timestamp stand-in: the time it was made.
package tecgraf.javautils.core.timestamp;

import java.time.Instant;

public class TStamp32 {
  private final Instant time = Instant.now();

  @Override
  public String toString() { return time.toString(); }
}
