package com.google.firebase.encoders.json;

import com.google.firebase.l.f_2;
import com.google.firebase.l.g_2;

import java.io.IOException;

final class StringEncoder implements f_2 {
  private static final StringEncoder INSTANCE = new StringEncoder();

  private StringEncoder() {
  }

  public static f_2 getInstance() {
    return INSTANCE;
  }

  public void a(Object str, Object obj) throws IOException {
    ((g_2) obj).a((String) str);
  }
}
