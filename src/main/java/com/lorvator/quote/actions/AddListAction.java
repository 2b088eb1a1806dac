/*
 * Builds one batch of provider operations from a list of models: an optional delete of the whole
 * directory, then one insert per model. Each model fills its own insert's values. The batch goes
 * to the authority of the first model's directory URI.
 */
package com.lorvator.quote.actions;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.lorvator.quote.model.PersistableModel;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Adds the models to what the provider stores, replacing rows with the same id and keeping the
 * others. An empty list names no directory, so it changes nothing.
 */
public class AddListAction<T extends PersistableModel> implements Action1<List<T>> {

    private final ContentResolver mContentResolver;

    /**
     * This is true only through the package constructor, which PutListAction uses. The delete is
     * then added first, so it runs before every insert of the batch.
     */
    private final boolean mReplaceAll;

    public AddListAction(ContentResolver contentResolver) {
        this(contentResolver, false);
    }

    AddListAction(ContentResolver contentResolver, boolean replaceAll) {
        mContentResolver = contentResolver;
        mReplaceAll = replaceAll;
    }

    @Override
    public void call(List<T> models) {
        if (models.isEmpty()) {
            return;
        }
        // Every insert targets the first model's directory, so one list must hold models of a
        // single table.
        Uri dirUri = models.get(0).getContentDirUri();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (mReplaceAll) {
            operations.add(ContentProviderOperation.newDelete(dirUri).build());
        }
        for (T model : models) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(dirUri);
            model.buildContentProviderOperation(builder);
            operations.add(builder.build());
        }
        try {
            // Action1.call cannot throw checked exceptions, so batch failures reach the caller
            // wrapped in an unchecked one.
            mContentResolver.applyBatch(dirUri.getAuthority(), operations);
        } catch (RemoteException | OperationApplicationException e) {
            throw new RuntimeException(e);
        }
    }
}
