// REST server stand-in: messages and Base64.
package ibase.common;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.*;

public class ServiceUtil {
  public interface Translator {
    String message(String key, Object... args);
  }

  public static Translator getTranslator(ResourceBundle bundle) {
    return (key, args) -> MessageFormat.format(bundle.getString(key), args);
  }

  public static String decodeFromBase64(String value) {
    return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
  }
}
