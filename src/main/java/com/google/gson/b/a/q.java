/*
 * Maps enum constants to JSON strings and back, using each constant's name unless its field
 * carries @SerializedName. The constructor builds both lookup maps once, a from string to constant
 * and b from constant to string.
 */
package com.google.gson.b.a;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class q<T extends Enum<T>>
  extends TypeAdapter
{
  private final Map<String, T> a = new HashMap();
  private final Map<T, String> b = new HashMap();
  
  @Override
  public final Object read(JsonReader reader) throws IOException
  {
    Enum constant = null;
    if (reader.peek() == JsonToken.NULL)
    {
      reader.nextNull();
    }
    else
    {
      String str = reader.nextString();
      // An unknown string yields null instead of an error; with @SerializedName("red") on RED,
      // reading "RED" gives null.
      constant = (Enum)this.a.get(str);
    }
    return constant;
  }
  
  @Override
  public final void write(JsonWriter writer, Object value) throws IOException
  {
    Enum constant = (Enum)value;
    writer.value(constant == null ? null : (String)this.b.get(constant));
  }
  
  public q(Class<T> enumClass)
  {
    try
    {
      Enum[] constants = enumClass.getEnumConstants();
      int i = 0;
      int j = constants.length;
      while (i < j)
      {
        Enum constant = constants[i];
        String str = constant.name();
        // Each constant is an enum field, so getField finds it; a NoSuchFieldException is treated
        // as impossible and becomes an AssertionError.
        SerializedName annotation = enumClass.getField(str).getAnnotation(SerializedName.class);
        if (annotation != null) {
          str = annotation.value();
        }
        ((Map)this.a).put(str, constant);
        ((Map)this.b).put(constant, str);
        i++;
      }
    }
    catch (NoSuchFieldException e)
    {
      throw new AssertionError();
    }
  }
}
