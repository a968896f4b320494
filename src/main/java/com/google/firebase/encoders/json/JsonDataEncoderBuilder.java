package com.google.firebase.encoders.json;

import com.google.firebase.l.f_2;
import com.google.firebase.l.g_2;
import com.google.firebase.encoders.json.c_2;
import com.google.firebase.encoders.json.e_2;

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

public final class JsonDataEncoderBuilder implements com.google.firebase.l.h.b {
  private static final com.google.firebase.l.d_2<Object> DEFAULT_OBJECT_ENCODER = UnknownTypeEncoder.getInstance();
  private static final f_2<String> STRING_ENCODER = StringEncoder.getInstance();
  private static final f_2<Boolean> BOOLEAN_ENCODER = c_2.a();
  private static final Rfc3339DateEncoder DATE_ENCODER = new Rfc3339DateEncoder();
  private final Map<Class<?>, com.google.firebase.l.d_2<?>> objectEncoders = new HashMap();
  private final Map<Class<?>, f_2<?>> valueEncoders = new HashMap();
  private com.google.firebase.l.d_2<Object> fallbackEncoder = DEFAULT_OBJECT_ENCODER;
  private boolean ignoreNullValues = false;

  private static final class Rfc3339DateEncoder implements f_2<Date> {
    private static final DateFormat formatter;

    static {
      DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      formatter = dateFormat;
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void a(Date date, g_2 context) throws IOException {
      context.a(formatter.format(date));
    }
  }

  public JsonDataEncoderBuilder() {
    registerValueEncoder(String.class, STRING_ENCODER);
    registerValueEncoder(Boolean.class, BOOLEAN_ENCODER);
    registerValueEncoder(Date.class, DATE_ENCODER);
  }

  public com.google.firebase.l.a build() {
    return new com.google.firebase.l.a() {
      @Override
      public String a(Object obj) {
        StringWriter stringWriter = new StringWriter();
        try {
          a(obj, stringWriter);
        } catch (IOException ignored) {
        }
        return stringWriter.toString();
      }

      @Override
      public void a(Object obj, Writer writer) throws IOException {
        e_2 context = new e_2(writer, JsonDataEncoderBuilder.this.objectEncoders, JsonDataEncoderBuilder.this.valueEncoders, JsonDataEncoderBuilder.this.fallbackEncoder, JsonDataEncoderBuilder.this.ignoreNullValues);
        context.a(obj, false);
        context.a();
      }
    };
  }

  @Override
  public com.google.firebase.l.h.b a(Class cls, com.google.firebase.l.d_2 encoder) {
    return registerObjectEncoder(cls, encoder);
  }

  public JsonDataEncoderBuilder configure(com.google.firebase.l.h.a configurator) {
    configurator.a(this);
    return this;
  }

  public <T> JsonDataEncoderBuilder registerObjectEncoder(Class<T> cls, com.google.firebase.l.d_2<? super T> encoder) {
    this.objectEncoders.put(cls, encoder);
    this.valueEncoders.remove(cls);
    return this;
  }

  public <T> JsonDataEncoderBuilder registerValueEncoder(Class<T> cls, f_2<? super T> encoder) {
    this.valueEncoders.put(cls, encoder);
    this.objectEncoders.remove(cls);
    return this;
  }

  public JsonDataEncoderBuilder setIgnoreNullValues(boolean ignore) {
    this.ignoreNullValues = ignore;
    return this;
  }
}
