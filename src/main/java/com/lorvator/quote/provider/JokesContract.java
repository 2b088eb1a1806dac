/*
 * Builds every provider URI from one authority: directories append the table name and items also
 * append the numeric id. For example, buildJokeUri(4) ends in /jokes/4.
 */
package com.lorvator.quote.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * URIs of the jokes and categories stored by JokesProvider.
 */
public class JokesContract {

    /**
     * AddListAction sends its batches to the authority it reads back from these URIs.
     */
    public static final String AUTHORITY = "com.lorvator.quote.provider";

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static class Jokes {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("jokes").build();

        public static Uri buildJokeUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static class Categories {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("categories").build();

        public static Uri buildCategoryUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
