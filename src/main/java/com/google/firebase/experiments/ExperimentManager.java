package com.google.firebase.experiments;

import android.content.Context;

import com.google.firebase.experiments.a;
import com.google.firebase.experiments.b;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentManager {
  private final com.google.firebase.o.b<com.google.firebase.analytics.a.a> conditionalProperties;
  private final String origin;
  private Integer maxUserProperties;

  public ExperimentManager(Context context, com.google.firebase.o.b<com.google.firebase.analytics.a.a> conditionalProperties, String origin) {
    this.conditionalProperties = conditionalProperties;
    this.origin = origin;
    this.maxUserProperties = null;
  }

  private ArrayList<b> excludeExperimentsByName(List<b> list, Set<String> set) {
    ArrayList<b> arrayList = new ArrayList<>();
    for (b next : list) {
      if (!set.contains(next.a())) {
        arrayList.add(next);
      }
    }
    return arrayList;
  }

  private void setExperiment(com.google.firebase.analytics.a.a.a_2 property) {
    this.conditionalProperties.get().a(property);
  }

  private void clearExperiment(String str) {
    this.conditionalProperties.get().clearConditionalUserProperty(str, null, null);
  }

  private void clearExperiments(Collection<com.google.firebase.analytics.a.a.a_2> collection) {
    for (com.google.firebase.analytics.a.a.a_2 next : collection) {
      clearExperiment(next.b);
    }
  }

  private ArrayList<com.google.firebase.analytics.a.a.a_2> excludeExperimentsByKey(List<com.google.firebase.analytics.a.a.a_2> existingExperiments, Set<String> set) {
    ArrayList<com.google.firebase.analytics.a.a.a_2> arrayList = new ArrayList<>();
    for (com.google.firebase.analytics.a.a.a_2 next : existingExperiments) {
      if (!set.contains(next.b)) {
        arrayList.add(next);
      }
    }
    return arrayList;
  }

  private List<com.google.firebase.analytics.a.a.a_2> getExistingExperiments() {
    return this.conditionalProperties.get().a(this.origin, "");
  }

  private void replaceExperiments(List<b> list) {
    Deque<com.google.firebase.analytics.a.a.a_2> arrayDeque = new ArrayDeque<>(getExistingExperiments());
    int maxUserProperties = getMaxUserProperties();
    for (b experiment : list) {
      // Drop the oldest experiments until there is room for a new one
      while (arrayDeque.size() >= maxUserProperties) {
        clearExperiment((arrayDeque.pollFirst()).b);
      }
      com.google.firebase.analytics.a.a.a_2 property = experiment.a(this.origin);
      setExperiment(property);
      arrayDeque.offer(property);
    }
  }

  private int getMaxUserProperties() {
    if (this.maxUserProperties == null) {
      this.maxUserProperties = this.conditionalProperties.get().a(this.origin);
    }
    return this.maxUserProperties;
  }

  private static List<b> parseExperiments(List<Map<String, String>> list) throws a {
    ArrayList arrayList = new ArrayList();
    for (Map<String, String> map : list) {
      b experiment = b.a(map);
      arrayList.add(experiment);
    }
    return arrayList;
  }

  private void checkAnalyticsAvailable() throws a {
    if (this.conditionalProperties.get() == null) {
      throw new a("The Analytics SDK is not available. Please check that the Analytics SDK is included in your app dependencies.");
    }
  }

  private void applyExperiments(List<b> list) throws a {
    if (list.isEmpty()) {
      clearAllExperiments();
      return;
    }
    Set hashSet = new HashSet();
    for (b experiment : list) {
      hashSet.add(experiment.a());
    }
    List<com.google.firebase.analytics.a.a.a_2> existingExperiments = getExistingExperiments();
    Set hashSet2 = new HashSet();
    for (com.google.firebase.analytics.a.a.a_2 obj : existingExperiments) {
      hashSet2.add(obj.b);
    }
    clearExperiments(excludeExperimentsByKey(existingExperiments, hashSet));
    replaceExperiments(excludeExperimentsByName(list, hashSet2));
  }

  public void clearAllExperiments() throws a {
    checkAnalyticsAvailable();
    clearExperiments(getExistingExperiments());
  }

  public void updateExperiments(List<Map<String, String>> list) throws a {
    checkAnalyticsAvailable();
    if (list != null) {
      applyExperiments(parseExperiments(list));
      return;
    }
    throw new IllegalArgumentException("The replacementExperiments list is null.");
  }
}
