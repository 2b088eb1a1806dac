/*
 * A Gson adapter that maps Date to and from ISO 8601 text through java.time.
 */
package com.lorvator.quote.io;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.Date;

/**
 * Reads and writes the backend's ISO 8601 times, such as 2015-06-01T12:30:00.000Z; null stays null.
 */
public class DateTypeAdapter extends TypeAdapter<Date> {

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        // Instant.toString writes UTC with a trailing Z and omits a zero fraction, so a
        // whole-second time ends in :00Z.
        out.value(value == null ? null : value.toInstant().toString());
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            // The null token must still be consumed so that the reader moves on to the next field.
            in.nextNull();
            return null;
        }
        // OffsetDateTime.parse needs an offset such as Z or +02:00. Date.from keeps only
        // milliseconds.
        return Date.from(OffsetDateTime.parse(in.nextString()).toInstant());
    }
}
