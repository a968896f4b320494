package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent {

  public interface VersionExtractor<T> {
    String extract(T t);
  }

  public static Component<?> contextComponent(final String str, final VersionExtractor<Context> versionExtractor) {
    Component.Builder<LibraryVersion> builder = Component.intoSetBuilder(LibraryVersion.class);
    builder.add(Dependency.required(Context.class));
    builder.factory(container -> LibraryVersion.create(str, versionExtractor.extract(container.get(Context.class))));
    return builder.build();
  }

  public static Component<?> libraryVersionComponent(String str, String str2) {
    return Component.intoSet(LibraryVersion.create(str, str2), LibraryVersion.class);
  }
}
