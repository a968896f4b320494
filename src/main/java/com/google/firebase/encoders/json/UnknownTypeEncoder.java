package com.google.firebase.encoders.json;

final class UnknownTypeEncoder implements com.google.firebase.encoders.ObjectEncoder {
  private static final UnknownTypeEncoder INSTANCE = new UnknownTypeEncoder();

  private UnknownTypeEncoder() {
  }

  public static com.google.firebase.encoders.ObjectEncoder getInstance() {
    return INSTANCE;
  }

  @Override
  public void encode(Object obj, Object context) {
    throw new com.google.firebase.encoders.EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
  }
}
