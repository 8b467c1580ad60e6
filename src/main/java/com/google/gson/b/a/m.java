/*
 * Converts java.sql.Date to and from JSON strings in the "MMM d, yyyy" pattern, and handles JSON
 * null as null. The factory in a returns this adapter for that type.
 */
package com.google.gson.b.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class m
  extends TypeAdapter {
    public static final TypeAdapterFactory a = new m$1();
    /**
     * SimpleDateFormat is not thread-safe, so the shared instance is only used inside the
     * synchronized methods; month names follow the default locale.
     */
    private final DateFormat b = new SimpleDateFormat("MMM d, yyyy");
    
    @Override
    public final Object read(JsonReader reader) throws IOException {
        return b(reader);
    }
    
    @Override
    public final void write(JsonWriter writer, Object value) throws IOException {
        a(writer, (Date) value);
    }
    
    private synchronized Date b(JsonReader reader) throws IOException {
        Date date = null;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
        } else {
            try {
                // The parsed java.util.Date is turned into a java.sql.Date through its millisecond
                // value; text that does not match the pattern becomes a JsonSyntaxException.
                date = new Date(this.b.parse(reader.nextString()).getTime());
            } catch (ParseException e) {
                throw new JsonSyntaxException(e);
            }
        }
        return date;
    }
    
    private synchronized void a(JsonWriter writer, Date date) throws IOException {
        // A null date is written as JSON null.
        writer.value(date == null ? null : this.b.format(date));
    }
}
