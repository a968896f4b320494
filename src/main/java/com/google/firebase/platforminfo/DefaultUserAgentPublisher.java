/*
 * Builds a user-agent string from library name/version pairs. The component runtime supplies every
 * LibraryVersion component through component(), and the constructor formats that set once. Each
 * getUserAgent call then appends whatever versions the global registrar holds at that moment, so
 * versions registered after construction still show up.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
  private final String userAgent;
  private final GlobalLibraryVersionRegistrar globalRegistrar;

  DefaultUserAgentPublisher(Set<LibraryVersion> libraryVersions, GlobalLibraryVersionRegistrar registrar) {
    this.userAgent = formatUserAgent(libraryVersions);
    this.globalRegistrar = registrar;
  }

  /**
   * Joins each entry as name/version with one space between entries and none at the end. For
   * example, {a/1, b/2} gives "a/1 b/2", and an empty set gives "".
   */
  private static String formatUserAgent(Set<LibraryVersion> libraryVersions) {
    StringBuilder sb = new StringBuilder();
    Iterator<LibraryVersion> iterator = libraryVersions.iterator();
    while (iterator.hasNext()) {
      LibraryVersion libraryVersion = iterator.next();
      sb.append(libraryVersion.getLibraryName());
      sb.append('/');
      sb.append(libraryVersion.getVersion());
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
    // When the registrar is empty, the cached string is returned alone, so no trailing space is
    // added.
    if (this.globalRegistrar.getRegisteredVersions().isEmpty()) {
      return this.userAgent;
    }
    return this.userAgent + " " + formatUserAgent(this.globalRegistrar.getRegisteredVersions());
  }
}
