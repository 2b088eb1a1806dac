/*
 * Holds the three values Gson writes as the request body, in declaration order; the test expects
 * email, comment, rating.
 */
package com.lorvator.quote.model;

/**
 * A user's comment and rating of the app, sent as the JSON body of POST /app_rates.
 */
public class AppComment {

    private String email;
    private String comment;
    private int rating;

    public AppComment(String email, String comment, int rating) {
        this.email = email;
        this.comment = comment;
        this.rating = rating;
    }
}
