package com.google.gson.b.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Stand-in for Gson's ReflectiveTypeAdapterFactory.BoundField (obfuscated as l): one bound field of
 * the reflective adapter {@link k}: its JSON name g, whether it is written (h) and whether it is
 * read (i).
 */
abstract class l
{
  String g;
  boolean h;
  boolean i;

  /**
   * Reads the next JSON value from the reader into this field of instance.
   */
  abstract void a(JsonReader reader, Object instance) throws IOException, IllegalAccessException;

  /**
   * Writes this field of instance as the next JSON value.
   */
  abstract void a(JsonWriter writer, Object instance) throws IOException, IllegalAccessException;
}
