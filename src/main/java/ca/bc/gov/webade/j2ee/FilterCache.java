package ca.bc.gov.webade.j2ee;

import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;

/**
 * Manages a HashMap of Filter instances for the framework, keyed by
 * the filter configuration object that each Filter was created with.
 *
 *
 */
final class FilterCache
{

  /** The HashMap of cached Filter instances. */
  private HashMap filterMap = new HashMap();

  /**
   * Adds a Filter instance to the cache
   *
   * @param config The filter configuration that the Filter was created with
   * @param filter The Filter instance to be registered in the cache
   */
  void addFilter(final FilterConfig config, final Filter filter)
  {
    // An existing entry for an equal config is replaced, and lookups depend on the config's equals
    // and hashCode. The map is not synchronized.
    filterMap.put(config, filter);
  }

  /**
   * Removes a Filter instance from the cache
   *
   * @param config The filter configuration that the Filter was created with
   */
  void removeFilter(final FilterConfig config)
  {
    // Removing a config that was never registered does nothing.
    filterMap.remove(config);
  }

  /**
   * Returns a Filter instance from the cache.
   *
   * @param config The filter configuration that the Filter was created with
   * @return The cached Filter instance, or null if none is registered
   */
  Filter getFilter(final FilterConfig config)
  {
    // Returns null when nothing is registered for the config.
    return (Filter)filterMap.get(config);
  }

}
