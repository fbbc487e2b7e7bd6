package app.risk.talratia;

import java.util.Map;

/**
 * Marker interface with two nested sources: one that takes a path and stores nothing, and one that
 * keeps the given integer map.
 */
public interface RiskSource {

  class StringSource implements RiskSource {
    public StringSource(String path) {

    }
  }

  public class MapSource implements RiskSource {
    public final Map<String, Integer> values;
    public MapSource(Map<String, Integer> values, Map<String, String> counter) {
      this.values = values;
    }
  }
}
