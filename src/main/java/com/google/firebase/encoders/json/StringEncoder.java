/*
 * Stateless singleton value encoder that passes each String straight to the context's add; the
 * JSON builder registers it for String by default.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

final class StringEncoder implements ValueEncoder<String> {
  private static final StringEncoder INSTANCE = new StringEncoder();

  private StringEncoder() {
  }

  public static ValueEncoder<String> getInstance() {
    return INSTANCE;
  }

  @Override
  public void encode(String value, ValueEncoderContext context) throws IOException {
    context.add(value);
  }
}
