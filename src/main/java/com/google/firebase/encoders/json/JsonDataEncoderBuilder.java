/*
 * Builds a DataEncoder that writes objects as JSON through JsonValueObjectEncoderContext, driven
 * by per-class encoder maps collected here. A class maps to an object encoder or a value encoder,
 * never both, because registering one kind removes the other. The constructor pre-registers value
 * encoders for String, Boolean and Date, and classes with no entry go to fallbackEncoder, which by
 * default throws. The built encoder reads this builder's fields on every encode call, so later
 * changes to the builder affect encoders already built.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonDataEncoderBuilder implements EncoderConfig<JsonDataEncoderBuilder> {
  private static final ObjectEncoder<Object> DEFAULT_OBJECT_ENCODER = UnknownTypeEncoder.getInstance();
  private static final ValueEncoder<String> STRING_ENCODER = StringEncoder.getInstance();
  private static final ValueEncoder<Boolean> BOOLEAN_ENCODER = (value, context) -> context.add(value);
  private static final Rfc3339DateEncoder DATE_ENCODER = new Rfc3339DateEncoder();
  private final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
  private final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
  private ObjectEncoder<Object> fallbackEncoder = DEFAULT_OBJECT_ENCODER;
  /**
   * False by default; its value is handed to each new encoding context.
   */
  private boolean ignoreNullValues = false;

  /**
   * Formats in UTC with millisecond precision and a literal Z. For example, epoch 0 becomes
   * 1970-01-01T00:00:00.000Z; Locale.US keeps the digits ASCII.
   */
  private static final class Rfc3339DateEncoder implements ValueEncoder<Date> {
    private static final DateFormat formatter;

    static {
      formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Date date, ValueEncoderContext context) throws IOException {
      context.add(formatter.format(date));
    }
  }

  public JsonDataEncoderBuilder() {
    registerValueEncoder(String.class, STRING_ENCODER);
    registerValueEncoder(Boolean.class, BOOLEAN_ENCODER);
    registerValueEncoder(Date.class, DATE_ENCODER);
  }

  public DataEncoder build() {
    return new DataEncoder() {
      @Override
      public String encode(Object obj) {
        StringWriter stringWriter = new StringWriter();
        // The String-returning variant swallows IOException and returns whatever was written
        // before the failure.
        try {
          encode(obj, stringWriter);
        } catch (IOException ignored) {
        }
        return stringWriter.toString();
      }

      @Override
      public void encode(Object obj, Writer writer) throws IOException {
        // A fresh context is made per call, using the builder's current maps, fallback and null
        // setting.
        JsonValueObjectEncoderContext context = new JsonValueObjectEncoderContext(writer, JsonDataEncoderBuilder.this.objectEncoders, JsonDataEncoderBuilder.this.valueEncoders, JsonDataEncoderBuilder.this.fallbackEncoder, JsonDataEncoderBuilder.this.ignoreNullValues);
        context.add(obj, false);
        context.close();
      }
    };
  }

  @Override
  public <U> JsonDataEncoderBuilder registerEncoder(Class<U> cls, ObjectEncoder<? super U> encoder) {
    // Delegates so that registrations made through EncoderConfig follow the same
    // one-kind-per-class rule.
    return registerObjectEncoder(cls, encoder);
  }

  @Override
  public <U> JsonDataEncoderBuilder registerEncoder(Class<U> cls, ValueEncoder<? super U> encoder) {
    return registerValueEncoder(cls, encoder);
  }

  public JsonDataEncoderBuilder configure(Configurator configurator) {
    // The configurator registers its encoders onto this builder; this is returned for chaining.
    configurator.configure(this);
    return this;
  }

  public <T> JsonDataEncoderBuilder registerObjectEncoder(Class<T> cls, ObjectEncoder<? super T> encoder) {
    this.objectEncoders.put(cls, encoder);
    // The last registration wins. Registering a Date value encoder and then a Date object encoder
    // leaves only the object encoder.
    this.valueEncoders.remove(cls);
    return this;
  }

  public <T> JsonDataEncoderBuilder registerValueEncoder(Class<T> cls, ValueEncoder<? super T> encoder) {
    this.valueEncoders.put(cls, encoder);
    // This lets a caller replace the constructor's String, Boolean or Date entry with an object
    // encoder, or the reverse.
    this.objectEncoders.remove(cls);
    return this;
  }

  public JsonDataEncoderBuilder setIgnoreNullValues(boolean ignore) {
    this.ignoreNullValues = ignore;
    return this;
  }
}
