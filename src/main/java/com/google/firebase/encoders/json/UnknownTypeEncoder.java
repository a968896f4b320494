package com.google.firebase.encoders.json;

final class UnknownTypeEncoder implements com.google.firebase.l.d_2 {
  private static final UnknownTypeEncoder INSTANCE = new UnknownTypeEncoder();

  private UnknownTypeEncoder() {
  }

  public static com.google.firebase.l.d_2 getInstance() {
    return INSTANCE;
  }

  @Override
  public void a(Object obj, Object context) {
    throw new com.google.firebase.l.b("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
  }
}
