/*
 * Builds components that contribute LibraryVersion entries to a set. libraryVersionComponent wraps
 * a fixed name and version. contextComponent declares a required Context dependency and computes
 * the version only when the factory runs, by passing the container's Context to the supplied
 * extractor.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent {

  public interface VersionExtractor<T> {
    String extract(T t);
  }

  public static Component<?> contextComponent(final String sdkName, final VersionExtractor<Context> versionExtractor) {
    Component.Builder<LibraryVersion> builder = Component.intoSetBuilder(LibraryVersion.class);
    builder.add(Dependency.required(Context.class));
    builder.factory(container -> LibraryVersion.create(sdkName, versionExtractor.extract(container.get(Context.class))));
    return builder.build();
  }

  public static Component<?> libraryVersionComponent(String sdkName, String version) {
    return Component.intoSet(LibraryVersion.create(sdkName, version), LibraryVersion.class);
  }
}
