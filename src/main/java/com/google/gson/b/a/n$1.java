/*
 * Gives out an n adapter when asked for java.sql.Time and returns null for every other type.
 */
package com.google.gson.b.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.sql.Time;

final class n$1
  implements TypeAdapterFactory
{
  @Override
  public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken)
  {
    // Returning null lets Gson ask its other factories for that type.
    return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new n() : null;
  }
}
