/*
 * Singleton fallback object encoder that always fails: encoding any value throws EncodingException
 * naming the value's canonical class name, so a type without a registered encoder is reported
 * instead of written.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class UnknownTypeEncoder implements ObjectEncoder<Object> {
  private static final UnknownTypeEncoder INSTANCE = new UnknownTypeEncoder();

  private UnknownTypeEncoder() {
  }

  public static ObjectEncoder<Object> getInstance() {
    return INSTANCE;
  }

  @Override
  public void encode(Object obj, ObjectEncoderContext context) {
    throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
  }
}
