/*
 * Announces a finished request with a bare broadcast and drops the result itself.
 */
package com.lorvator.quote.actions;

import android.content.Context;
import android.content.Intent;

import rx.functions.Action1;

/**
 * Broadcasts ACTION when a request has succeeded and its result is stored.
 */
public class NotifySuccessAction implements Action1<Object> {

    public static final String ACTION = "com.lorvator.quote.action.REQUEST_SUCCEEDED";

    private final Context mContext;

    public NotifySuccessAction(Context context) {
        mContext = context;
    }

    @Override
    public void call(Object result) {
        // Typed Object so that one instance can follow results of any type, since nothing of the
        // result is sent.
        mContext.sendBroadcast(new Intent(ACTION));
    }
}
