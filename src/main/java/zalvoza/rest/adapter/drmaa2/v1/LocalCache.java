package zalvoza.rest.adapter.drmaa2.v1;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Cache local que guarda cada valor com o instante em que foi inserido e
 * descarta os valores mais antigos que o tempo de vida.
 */
public class LocalCache<K, V> {

  private record Entry<V>(V value, long time) {
  }

  private final Map<K, Entry<V>> entries = new HashMap<>();

  private final long timeToLiveMillis;

  public LocalCache(long timeToLiveMillis) {
    this.timeToLiveMillis = timeToLiveMillis;
  }

  private void removeExpired(long now) {
    entries.values().removeIf(e -> e.time() < now - timeToLiveMillis);
  }

  /**
   * Guarda o valor e retorna o valor substituido, se houver.
   */
  public synchronized V put(K key, V value) {
    long now = System.currentTimeMillis();
    removeExpired(now);
    Entry<V> old = entries.put(key, new Entry<>(value, now));
    return old == null ? null : old.value();
  }

  /**
   * Retorna os valores inseridos depois do instante dado.
   */
  public synchronized Collection<V> valuesAfter(long millis) {
    removeExpired(System.currentTimeMillis());
    return entries.values().stream()
      .filter(e -> e.time() > millis)
      .map(Entry::value)
      .collect(Collectors.toList());
  }
}
