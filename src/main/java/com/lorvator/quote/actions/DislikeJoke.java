/*
 * Reuses LikeJoke's single-column update, aimed at the disliked column instead of the liked one.
 */
package com.lorvator.quote.actions;

import android.content.ContentResolver;

/**
 * Marks the returned joke's row as disliked by the current user.
 */
public class DislikeJoke extends LikeJoke {

    public DislikeJoke(ContentResolver contentResolver) {
        super(contentResolver, "disliked_by_current_user");
    }
}
