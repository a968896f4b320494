package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
  private final String userAgent;
  private final GlobalLibraryVersionRegistrar heartBeatInfo;

  DefaultUserAgentPublisher(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar registrar) {
    this.userAgent = formatUserAgent(set);
    this.heartBeatInfo = registrar;
  }

  private static String formatUserAgent(Set<LibraryVersion> set) {
    StringBuilder sb = new StringBuilder();
    Iterator<LibraryVersion> iterator = set.iterator();
    while (iterator.hasNext()) {
      LibraryVersion next = iterator.next();
      sb.append(next.getLibraryName());
      sb.append('/');
      sb.append(next.getVersion());
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  public static Component<UserAgentPublisher> component() {
    Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
    builder.add(Dependency.setOf(LibraryVersion.class));
    builder.factory(container -> new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance()));
    return builder.build();
  }

  @Override
  public String getUserAgent() {
    if (this.heartBeatInfo.getRegisteredVersions().isEmpty()) {
      return this.userAgent;
    }
    return this.userAgent + " " + formatUserAgent(this.heartBeatInfo.getRegisteredVersions());
  }
}
