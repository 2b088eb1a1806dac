/*
 * Reuses AddListAction without its delete step by wrapping the one model in a single-element list,
 * so the other stored rows stay.
 */
package com.lorvator.quote.actions;

import android.content.ContentResolver;

import com.lorvator.quote.model.PersistableModel;

import java.util.Collections;

import rx.functions.Action1;

/**
 * Stores the one model returned, replacing its row.
 */
public class CacheAction<T extends PersistableModel> implements Action1<T> {

    private final AddListAction<T> mAddListAction;

    public CacheAction(ContentResolver contentResolver) {
        mAddListAction = new AddListAction<>(contentResolver);
    }

    @Override
    public void call(T model) {
        mAddListAction.call(Collections.singletonList(model));
    }
}
