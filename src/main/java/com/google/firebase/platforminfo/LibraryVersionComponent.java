package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.m;
import com.google.firebase.components.t;
import com.google.firebase.platforminfo.g_2;

public class LibraryVersionComponent {

  public interface VersionExtractor<T> {
    String extract(T t);
  }

  public static com.google.firebase.components.m<?> contextComponent(final String str, final VersionExtractor<Context> versionExtractor) {
    m.b builder = com.google.firebase.components.m.b(g_2.class);
    builder.a(t.c(Context.class));
    builder.a(container -> g_2.a(str, versionExtractor.extract(container.a(Context.class))));
    return builder.b();
  }

  public static com.google.firebase.components.m<?> libraryVersionComponent(String str, String str2) {
    return com.google.firebase.components.m.a(g_2.a(str, str2), g_2.class);
  }
}
