package com.google.firebase.platforminfo;

import com.google.firebase.components.m;
import com.google.firebase.components.t;
import com.google.firebase.platforminfo.e_2;
import com.google.firebase.platforminfo.g_2;
import com.google.firebase.platforminfo.i;

import java.util.Iterator;
import java.util.Set;

public class UserAgentPublisher implements i {
  private final String userAgent;
  private final e_2 heartBeatInfo;

  UserAgentPublisher(Set<g_2> set, e_2 registrar) {
    this.userAgent = formatUserAgent(set);
    this.heartBeatInfo = registrar;
  }

  private static String formatUserAgent(Set<g_2> set) {
    StringBuilder sb = new StringBuilder();
    Iterator<g_2> iterator = set.iterator();
    while (iterator.hasNext()) {
      g_2 next = iterator.next();
      sb.append(next.a());
      sb.append('/');
      sb.append(next.b());
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  public static com.google.firebase.components.m<i> component() {
    m.b builder = com.google.firebase.components.m.a(i.class);
    builder.a(t.d(g_2.class));
    builder.a(container -> new UserAgentPublisher(container.c(g_2.class), e_2.b()));
    return builder.b();
  }

  @Override
  public String a() {
    if (this.heartBeatInfo.a().isEmpty()) {
      return this.userAgent;
    }
    return this.userAgent + " " + formatUserAgent(this.heartBeatInfo.a());
  }
}
