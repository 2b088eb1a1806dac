/*
 * Contract for models that can be stored in a content provider: their id, item and directory URIs,
 * and column values.
 */
package com.lorvator.quote.model;

import android.content.ContentProviderOperation;
import android.net.Uri;

public interface PersistableModel {

    long getId();

    Uri getContentItemUri();

    Uri getContentDirUri();

    void buildContentProviderOperation(ContentProviderOperation.Builder builder);
}
