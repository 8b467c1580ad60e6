/*
 * Wraps a delegate adapter for a declared type and picks the adapter again at write time from the
 * value's runtime class. Reading always goes straight to the delegate. When writing, the runtime
 * adapter is used unless it is a reflective k adapter while the delegate is not.
 */
package com.google.gson.b.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class o<T> extends TypeAdapter<T>{
    private final Gson a;
    private final TypeAdapter<T> b;
    private final Type c;
    
    o(Gson gson, TypeAdapter<T> delegate, Type declaredType) {
        this.a = gson;
        this.b = delegate;
        this.c = declaredType;
    }
    
    @Override
    public final T read(JsonReader reader) throws IOException {
        return (T)this.b.read(reader);
    }
    
    @Override
    public final void write(JsonWriter writer, T value) throws IOException {
        TypeAdapter adapter = this.b;
        Type type = this.c;
        // Any Class, Object or type variable is replaced by the runtime class; for example,
        // declared Number with an Integer value looks up Integer's adapter. Parameterized or array
        // types keep the delegate.
        if ((value != null) && ((type == Object.class) || ((type instanceof TypeVariable)) || ((type instanceof Class)))) {
            type = value.getClass();
        }
        if (type != this.c) {
            adapter = this.a.getAdapter(TypeToken.get(type));
            // a reflective adapter for the runtime type loses to a custom adapter for the declared type
            if ((adapter instanceof k) && !(this.b instanceof k)) {
                adapter = this.b;
            }
        }
        adapter.write(writer, value);
    }
}
