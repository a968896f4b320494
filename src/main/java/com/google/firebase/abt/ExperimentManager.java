/*
 * Keeps the analytics connector's conditional user properties for one origin in step with a list
 * of experiment maps. updateExperiments parses the maps into AbtExperimentInfo objects and hands
 * them to applyExperiments. That method clears properties whose names are not among the new
 * experiment IDs and sets only experiments not already present. The setting is done by
 * replaceExperiments, which evicts the oldest active properties whenever the per-origin limit is
 * reached. The limit is fetched once and cached, and clearAllExperiments and updateExperiments
 * both start by checking that the provider yields a non-null connector.
 */
package com.google.firebase.abt;

import android.content.Context;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Provider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentManager {
  /**
   * Resolved through get() on every use; a null result means analytics is absent, which
   * checkAnalyticsAvailable turns into an AbtException.
   */
  private final Provider<AnalyticsConnector> analyticsConnector;
  private final String origin;
  /**
   * Null until the first getMaxUserProperties call, then fixed for the life of this manager.
   */
  private Integer maxUserProperties;

  /**
   * The context argument is not stored or used.
   */
  public ExperimentManager(Context context, Provider<AnalyticsConnector> analyticsConnector, String origin) {
    this.analyticsConnector = analyticsConnector;
    this.origin = origin;
    this.maxUserProperties = null;
  }

  /**
   * Keeps input order. For example, IDs [a, b, c] with the set {b} give [a, c].
   */
  private ArrayList<AbtExperimentInfo> excludeExperimentsByName(List<AbtExperimentInfo> experiments, Set<String> experimentIds) {
    ArrayList<AbtExperimentInfo> result = new ArrayList<>();
    for (AbtExperimentInfo experiment : experiments) {
      if (!experimentIds.contains(experiment.getExperimentId())) {
        result.add(experiment);
      }
    }
    return result;
  }

  private void setExperiment(AnalyticsConnector.ConditionalUserProperty property) {
    this.analyticsConnector.get().setConditionalUserProperty(property);
  }

  /**
   * Clears by property name alone; the two other arguments are passed as null.
   */
  private void clearExperiment(String experimentId) {
    this.analyticsConnector.get().clearConditionalUserProperty(experimentId, null, null);
  }

  private void clearExperiments(Collection<AnalyticsConnector.ConditionalUserProperty> experiments) {
    for (AnalyticsConnector.ConditionalUserProperty experiment : experiments) {
      clearExperiment(experiment.name);
    }
  }

  /**
   * Same filter as excludeExperimentsByName, but matched on the property name instead of the
   * experiment ID.
   */
  private ArrayList<AnalyticsConnector.ConditionalUserProperty> excludeExperimentsByKey(List<AnalyticsConnector.ConditionalUserProperty> existingExperiments, Set<String> experimentIds) {
    ArrayList<AnalyticsConnector.ConditionalUserProperty> result = new ArrayList<>();
    for (AnalyticsConnector.ConditionalUserProperty experiment : existingExperiments) {
      if (!experimentIds.contains(experiment.name)) {
        result.add(experiment);
      }
    }
    return result;
  }

  private List<AnalyticsConnector.ConditionalUserProperty> getExistingExperiments() {
    return this.analyticsConnector.get().getConditionalUserProperties(this.origin, "");
  }

  private void replaceExperiments(List<AbtExperimentInfo> experiments) {
    // Kept in the order the connector returns them; the front is treated as oldest and is evicted
    // first.
    Deque<AnalyticsConnector.ConditionalUserProperty> activeExperiments = new ArrayDeque<>(getExistingExperiments());
    int maxUserProperties = getMaxUserProperties();
    for (AbtExperimentInfo experiment : experiments) {
      // Drop the oldest experiments until there is room for a new one
      while (activeExperiments.size() >= maxUserProperties) {
        // With a limit of 3 and 3 active properties, the first one is cleared before the new one
        // is set, so the count stays at 3 after offer.
        clearExperiment(activeExperiments.pollFirst().name);
      }
      AnalyticsConnector.ConditionalUserProperty property = experiment.toConditionalUserProperty(this.origin);
      setExperiment(property);
      // The new property is counted toward the limit for the rest of this loop, so a long list
      // keeps evicting its own earlier entries.
      activeExperiments.offer(property);
    }
  }

  private int getMaxUserProperties() {
    if (this.maxUserProperties == null) {
      // Queried only once; later calls reuse the cached value.
      this.maxUserProperties = this.analyticsConnector.get().getMaxUserProperties(this.origin);
    }
    return this.maxUserProperties;
  }

  private static List<AbtExperimentInfo> parseExperiments(List<Map<String, String>> maps) throws AbtException {
    List<AbtExperimentInfo> experiments = new ArrayList<>();
    for (Map<String, String> map : maps) {
      // fromMap may throw AbtException, which aborts the whole update before any analytics
      // property is touched.
      experiments.add(AbtExperimentInfo.fromMap(map));
    }
    return experiments;
  }

  private void checkAnalyticsAvailable() throws AbtException {
    if (this.analyticsConnector.get() == null) {
      throw new AbtException("The Analytics SDK is not available. Please check that the Analytics SDK is included in your app dependencies.");
    }
  }

  private void applyExperiments(List<AbtExperimentInfo> experiments) throws AbtException {
    // An empty replacement list removes every existing experiment for this origin.
    if (experiments.isEmpty()) {
      clearAllExperiments();
      return;
    }
    Set<String> newExperimentIds = new HashSet<>();
    for (AbtExperimentInfo experiment : experiments) {
      newExperimentIds.add(experiment.getExperimentId());
    }
    List<AnalyticsConnector.ConditionalUserProperty> existingExperiments = getExistingExperiments();
    Set<String> existingExperimentIds = new HashSet<>();
    for (AnalyticsConnector.ConditionalUserProperty property : existingExperiments) {
      existingExperimentIds.add(property.name);
    }
    // Stale properties are cleared before new ones are set, so freed slots are available and
    // eviction removes fewer. Existing {a, b} with new [b, c] clears a and sets only c; b is left
    // untouched.
    clearExperiments(excludeExperimentsByKey(existingExperiments, newExperimentIds));
    replaceExperiments(excludeExperimentsByName(experiments, existingExperimentIds));
  }

  public void clearAllExperiments() throws AbtException {
    checkAnalyticsAvailable();
    clearExperiments(getExistingExperiments());
  }

  public void updateExperiments(List<Map<String, String>> replacementExperiments) throws AbtException {
    checkAnalyticsAvailable();
    // Availability is checked first, so a missing connector is reported before a null list would
    // raise IllegalArgumentException.
    if (replacementExperiments != null) {
      applyExperiments(parseExperiments(replacementExperiments));
      return;
    }
    throw new IllegalArgumentException("The replacementExperiments list is null.");
  }
}
