/*
 * Sets one flag column to 1 on the row at the quote's item URI, which the provider narrows to that
 * _id.
 */
package com.lorvator.quote.actions;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.lorvator.quote.model.Quote;

import rx.functions.Action1;

/**
 * Marks the returned joke's row as liked by the current user.
 */
public class LikeJoke implements Action1<Quote> {

    private final ContentResolver mContentResolver;

    private final String mColumn;

    public LikeJoke(ContentResolver contentResolver) {
        this(contentResolver, "liked_by_current_user");
    }

    LikeJoke(ContentResolver contentResolver, String column) {
        mContentResolver = contentResolver;
        mColumn = column;
    }

    @Override
    public void call(Quote quote) {
        ContentValues values = new ContentValues();
        values.put(mColumn, 1);
        // An update only matches a stored row, so if the quote was not stored first, zero rows
        // change.
        mContentResolver.update(quote.getContentItemUri(), values, null, null);
    }
}
