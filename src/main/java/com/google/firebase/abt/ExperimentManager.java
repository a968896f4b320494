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
  private final Provider<AnalyticsConnector> conditionalProperties;
  private final String origin;
  private Integer maxUserProperties;

  public ExperimentManager(Context context, Provider<AnalyticsConnector> conditionalProperties, String origin) {
    this.conditionalProperties = conditionalProperties;
    this.origin = origin;
    this.maxUserProperties = null;
  }

  private ArrayList<AbtExperimentInfo> excludeExperimentsByName(List<AbtExperimentInfo> list, Set<String> set) {
    ArrayList<AbtExperimentInfo> arrayList = new ArrayList<>();
    for (AbtExperimentInfo next : list) {
      if (!set.contains(next.getExperimentId())) {
        arrayList.add(next);
      }
    }
    return arrayList;
  }

  private void setExperiment(AnalyticsConnector.ConditionalUserProperty property) {
    this.conditionalProperties.get().setConditionalUserProperty(property);
  }

  private void clearExperiment(String str) {
    this.conditionalProperties.get().clearConditionalUserProperty(str, null, null);
  }

  private void clearExperiments(Collection<AnalyticsConnector.ConditionalUserProperty> collection) {
    for (AnalyticsConnector.ConditionalUserProperty next : collection) {
      clearExperiment(next.name);
    }
  }

  private ArrayList<AnalyticsConnector.ConditionalUserProperty> excludeExperimentsByKey(List<AnalyticsConnector.ConditionalUserProperty> existingExperiments, Set<String> set) {
    ArrayList<AnalyticsConnector.ConditionalUserProperty> arrayList = new ArrayList<>();
    for (AnalyticsConnector.ConditionalUserProperty next : existingExperiments) {
      if (!set.contains(next.name)) {
        arrayList.add(next);
      }
    }
    return arrayList;
  }

  private List<AnalyticsConnector.ConditionalUserProperty> getExistingExperiments() {
    return this.conditionalProperties.get().getConditionalUserProperties(this.origin, "");
  }

  private void replaceExperiments(List<AbtExperimentInfo> list) {
    Deque<AnalyticsConnector.ConditionalUserProperty> arrayDeque = new ArrayDeque<>(getExistingExperiments());
    int maxUserProperties = getMaxUserProperties();
    for (AbtExperimentInfo experiment : list) {
      // Drop the oldest experiments until there is room for a new one
      while (arrayDeque.size() >= maxUserProperties) {
        clearExperiment((arrayDeque.pollFirst()).name);
      }
      AnalyticsConnector.ConditionalUserProperty property = experiment.toConditionalUserProperty(this.origin);
      setExperiment(property);
      arrayDeque.offer(property);
    }
  }

  private int getMaxUserProperties() {
    if (this.maxUserProperties == null) {
      this.maxUserProperties = this.conditionalProperties.get().getMaxUserProperties(this.origin);
    }
    return this.maxUserProperties;
  }

  private static List<AbtExperimentInfo> parseExperiments(List<Map<String, String>> list) throws AbtException {
    ArrayList arrayList = new ArrayList();
    for (Map<String, String> map : list) {
      AbtExperimentInfo experiment = AbtExperimentInfo.fromMap(map);
      arrayList.add(experiment);
    }
    return arrayList;
  }

  private void checkAnalyticsAvailable() throws AbtException {
    if (this.conditionalProperties.get() == null) {
      throw new AbtException("The Analytics SDK is not available. Please check that the Analytics SDK is included in your app dependencies.");
    }
  }

  private void applyExperiments(List<AbtExperimentInfo> list) throws AbtException {
    if (list.isEmpty()) {
      clearAllExperiments();
      return;
    }
    Set hashSet = new HashSet();
    for (AbtExperimentInfo experiment : list) {
      hashSet.add(experiment.getExperimentId());
    }
    List<AnalyticsConnector.ConditionalUserProperty> existingExperiments = getExistingExperiments();
    Set hashSet2 = new HashSet();
    for (AnalyticsConnector.ConditionalUserProperty obj : existingExperiments) {
      hashSet2.add(obj.name);
    }
    clearExperiments(excludeExperimentsByKey(existingExperiments, hashSet));
    replaceExperiments(excludeExperimentsByName(list, hashSet2));
  }

  public void clearAllExperiments() throws AbtException {
    checkAnalyticsAvailable();
    clearExperiments(getExistingExperiments());
  }

  public void updateExperiments(List<Map<String, String>> list) throws AbtException {
    checkAnalyticsAvailable();
    if (list != null) {
      applyExperiments(parseExperiments(list));
      return;
    }
    throw new IllegalArgumentException("The replacementExperiments list is null.");
  }
}
