/*
 * Persists as a row of the categories table. Its item URI is the directory plus its id, and its
 * insert fills _id and name, so a stored row with that id is replaced.
 */
package com.lorvator.quote.model;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.lorvator.quote.provider.JokesContract;

/**
 * A category of quotes/jokes.
 */
public class Category implements PersistableModel {

    private long id;
    private String name;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Uri getContentItemUri() {
        return JokesContract.Categories.buildCategoryUri(id);
    }

    @Override
    public Uri getContentDirUri() {
        return JokesContract.Categories.CONTENT_URI;
    }

    @Override
    public void buildContentProviderOperation(ContentProviderOperation.Builder builder) {
        builder.withValue("_id", id);
        builder.withValue("name", name);
    }
}
