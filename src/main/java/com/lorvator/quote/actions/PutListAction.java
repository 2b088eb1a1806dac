/*
 * Turns on AddListAction's delete step, so the directory is cleared and refilled from the list in
 * one batch.
 */
package com.lorvator.quote.actions;

import android.content.ContentResolver;

import com.lorvator.quote.model.PersistableModel;

/**
 * Makes what the provider stores under the models' directory equal to the list.
 */
public class PutListAction<T extends PersistableModel> extends AddListAction<T> {

    public PutListAction(ContentResolver contentResolver) {
        super(contentResolver, true);
    }
}
