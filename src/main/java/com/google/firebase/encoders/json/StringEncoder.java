package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

final class StringEncoder implements ValueEncoder {
  private static final StringEncoder INSTANCE = new StringEncoder();

  private StringEncoder() {
  }

  public static ValueEncoder getInstance() {
    return INSTANCE;
  }

  public void encode(Object str, Object obj) throws IOException {
    ((ValueEncoderContext) obj).add((String) str);
  }
}
