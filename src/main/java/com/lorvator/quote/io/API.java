/*
 * Declares the Retrofit REST interface that APIService turns into a working client. Each method
 * maps to one HTTP call and returns an RxJava Observable that emits the Gson-parsed response body.
 * List endpoints page through results with "per" (page size) and "page" query parameters.
 */
package com.lorvator.quote.io;

import com.lorvator.quote.model.AppComment;
import com.lorvator.quote.model.Category;
import com.lorvator.quote.model.Payment;
import com.lorvator.quote.model.Quote;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface API {

    @GET("/categories")
    Observable<List<Category>> getAllCategories();

    /**
     * Jokes are served from the "items" path, not "quotes". APIService always passes
     * Config.ITEMS_PER_PAGE as per, and sends page 1 for the first load.
     */
    @GET("/categories/{id}/items")
    Observable<List<Quote>> getJokesByCategoryId(@Path("id") long id, @Query("per") long per, @Query("page") long page, @Query("order") String order);

    @GET("/categories/{id}/quotes")
    Observable<List<Quote>> getQuoteByCategoryId(@Path("id") int id, @Query("per") long perPage, @Query("page") long pageNumber, @Query("order") String order);

    @GET("/items")
    Observable<List<Quote>> getJokesFeed(@Query("per") long per, @Query("page") long page, @Query("order") String order);

    @GET("/quotes")
    Observable<List<Quote>> getQuotesFeed(@Query("per") long per, @Query("page") long page);

    /**
     * The fixed header is sent because the POST carries no body.
     */
    @POST("/items/{id}/like")
    @Headers("Content-lenght: 0")
    Observable<Quote> likeJoke(@Path("id") long id);

    /**
     * The like and unlike responses are parsed as a single Quote.
     */
    @POST("/quotes/{id}/like")
    Observable<Quote> likeQuote(@Path("id") long id);

    @POST("/quotes/{id}/unlike")
    Observable<Quote> unlikeQuote(@Path("id") long id);

    @POST("/items/{id}/dislike")
    @Headers("Content-lenght: 0")
    Observable<Quote> dislikeJoke(@Path("id") long id);

    /**
     * The comment object is serialized into the JSON request body by the Gson converter.
     */
    @POST("/app_rates")
    Observable<Quote> sendAppComment(@Body AppComment appComment);

    @GET("/payments")
    Observable<List<Payment>> getPayments(@Query("per") long per, @Query("page") long page);

    /**
     * Sends purchase_token as a form-encoded field. It returns the raw Retrofit Response, so the
     * body is not converted.
     */
    @FormUrlEncoded
    @POST("/payments/{id}")
    Observable<Response> purchaseItem(@Path("id") int productId, @Field("purchase_token") String purchaseToken);
}
