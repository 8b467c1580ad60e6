/*
 * Converts java.sql.Time to and from JSON strings in the 12-hour "hh:mm:ss a" pattern, and handles
 * JSON null as null. The factory in a returns this adapter for that type.
 */
package com.google.gson.b.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class n
        extends TypeAdapter
{
    public static final TypeAdapterFactory a = new n$1();
    /**
     * The formatter is shared and SimpleDateFormat is not thread-safe, so both conversions are
     * synchronized; the AM/PM marker follows the default locale.
     */
    private final DateFormat b = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public final Object read(JsonReader reader) throws IOException
    {
        return b(reader);
    }

    @Override
    public final void write(JsonWriter writer, Object value) throws IOException
    {
        a(writer, (Time)value);
    }

    private synchronized Time b(JsonReader reader) throws IOException
    {
        Time time = null;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
        } else {
            try {
                // The parsed value keeps only its millisecond count, wrapped as a Time; unparsable
                // text becomes a JsonSyntaxException.
                time = new Time(this.b.parse(reader.nextString()).getTime());
            } catch (ParseException e) {
                throw new JsonSyntaxException(e);
            }
        }
        return time;
    }

    private synchronized void a(JsonWriter writer, Time time) throws IOException {
        String str = time == null ? null : this.b.format(time);
        writer.value(str);
    }
}
