// REST server stand-in: DAO factory registry and current user.
package ibase.common;

import java.util.*;
import java.util.concurrent.*;

public class ServiceAdapter {
  private static final Map<Class<?>, Object> daoFactories = new ConcurrentHashMap<>();
  public static <T> void setDAOFactory(Class<T> type, T factory) { daoFactories.put(type, factory); }
  public static <T> T getDAOFactory(Class<T> type) { return type.cast(daoFactories.get(type)); }
  public static String getCurrenUser() { return System.getProperty("user.name"); }
}
