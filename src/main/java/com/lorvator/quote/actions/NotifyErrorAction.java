/*
 * Turns a failed request into an app-wide broadcast, which receivers pick out by its action
 * string.
 */
package com.lorvator.quote.actions;

import android.content.Context;
import android.content.Intent;

import rx.functions.Action1;

/**
 * Broadcasts ACTION, with the error's message as EXTRA_MESSAGE, when a request has failed.
 */
public class NotifyErrorAction implements Action1<Throwable> {

    public static final String ACTION = "com.lorvator.quote.action.REQUEST_FAILED";

    public static final String EXTRA_MESSAGE = "message";

    private final Context mContext;

    public NotifyErrorAction(Context context) {
        mContext = context;
    }

    @Override
    public void call(Throwable error) {
        // getMessage may be null, and the extra then reads back as null; Example prints no message
        // in that case.
        mContext.sendBroadcast(new Intent(ACTION).putExtra(EXTRA_MESSAGE, error.getMessage()));
    }
}
