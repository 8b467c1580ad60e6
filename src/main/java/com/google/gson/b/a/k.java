/*
 * Reads and writes JSON objects field by field, using the constructor in a and the name-to-entry
 * map in b. Reading builds an empty instance first, then looks up each JSON name in b and either
 * hands the value to that entry or skips it. Writing emits an object holding only the entries
 * whose h flag is set, each under the name held in g. A JSON null maps to null in both directions.
 */
package com.google.gson.b.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public final class k<T>
  extends TypeAdapter<T>
{
  private final ObjectConstructor<T> a;
  private final Map<String, l> b;
  
  k(ObjectConstructor constructor, Map boundFields, byte unused)
  {
    this(constructor, boundFields);
  }
  
  private k(ObjectConstructor<T> constructor, Map<String, l> boundFields)
  {
    this.a = constructor;
    this.b = boundFields;
  }
  
  @Override
  public final T read(JsonReader reader) throws IOException
  {
    Object instance;
    if (reader.peek() == JsonToken.NULL)
    {
      reader.nextNull();
      instance = null;
    }
    else
    {
      // The instance is created before any field is read, so JSON names with no match in b still
      // give an object built only by the constructor.
      instance = this.a.construct();
      try
      {
        reader.beginObject();
        String name;
        l field;
        while (reader.hasNext())
        {
          name = reader.nextName();
          field = (l)this.b.get(name);
          if (field != null)
          {
            // A name found in b is passed on only when its entry's i flag is set; otherwise its
            // value is skipped.
            if (field.i)
            {
              field.a(reader, instance);
            }
            else
            {
              reader.skipValue();
            }
          }
          else {
            reader.skipValue();
          }
        }
      }
      catch (IllegalStateException e)
      {
        throw new JsonSyntaxException(e);
      }
      catch (IllegalAccessException e)
      {
        throw new AssertionError(e);
      }
      reader.endObject();
    }
    return (T)instance;
  }
  
  @Override
  public final void write(JsonWriter writer, T value) throws IOException
  {
    if (value == null)
    {
      writer.nullValue();
    }
    else
    {
      writer.beginObject();
      try
      {
        // Fields are written in the iteration order of the map in b.
        Iterator<l> iterator = this.b.values().iterator();
        while (iterator.hasNext())
        {
          l field = (l)iterator.next();
          if (field.h)
          {
            writer.name(field.g);
            field.a(writer, value);
          }
        }
      }
      catch (IllegalAccessException e)
      {
        throw new AssertionError();
      }
      writer.endObject();
    }
  }
}
