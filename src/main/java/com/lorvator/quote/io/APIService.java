/*
 * Builds a Retrofit client for API and wraps each call in a fire-and-forget request. Each request
 * method takes the response off the network thread onto the computation scheduler, then writes it
 * into the content provider through action objects. It then returns to the main thread to run
 * NotifySuccessAction or NotifyErrorAction. Nothing is returned to callers, and no subscription is
 * kept. Results reach the UI only through the provider and those notifications. Every method uses
 * mService and mContext, which configure sets. An instance must therefore come from createService.
 */
package com.lorvator.quote.io;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvator.quote.actions.AddListAction;
import com.lorvator.quote.actions.CacheAction;
import com.lorvator.quote.actions.DislikeJoke;
import com.lorvator.quote.actions.LikeJoke;
import com.lorvator.quote.actions.NotifyErrorAction;
import com.lorvator.quote.actions.NotifySuccessAction;
import com.lorvator.quote.actions.PutListAction;
import com.lorvator.quote.model.AppComment;
import com.lorvator.quote.model.Category;
import com.lorvator.quote.model.Quote;
import com.lorvator.quote.utils.Config;
import com.squareup.okhttp.OkHttpClient;

import java.util.Date;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class APIService {

    /**
     * Retrofit-generated proxy for API. It is assigned only in configure.
     */
    private API mService;

    /**
     * Used both for the ContentResolver given to the write actions and for building the notify
     * actions.
     */
    private Context mContext;

    /**
     * The implicit constructor leaves mService null, so a service built with new would throw on
     * its first request. This factory configures the instance before returning it.
     */
    public static APIService createService(Context context) {
        final APIService service = new APIService();
        service.configure(context);
        return service;
    }

    private void configure(final Context context) {

        // The naming policy maps camelCase fields to snake_case keys, so Quote.likedByCurrentUser
        // reads "liked_by_current_user". Fields with @SerializedName keep their explicit key
        // instead.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();

        RequestInterceptor interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                // The interceptor runs for every request. Config.getJokesLocale is therefore read
                // again each time, and a locale change applies from the next call on.
                request.addHeader("Accept", "application/json");
                request.addHeader("Accept-Language", Config.getJokesLocale(context));
            }
        };

        // The endpoint is read once here. A changed endpoint takes effect only for a service
        // created after the change.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.getApiEndpoint(context))
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(new OkHttpClient()))
                .setRequestInterceptor(interceptor)
                .build();

        mService = restAdapter.create(API.class);
        mContext = context;
    }


    public void getAllCategories() {
        // Categories are only written to the provider. No success action is attached.
        mService
                .getAllCategories()
                .observeOn(Schedulers.computation())
                .doOnNext(new PutListAction<Category>(mContext.getContentResolver()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Actions.empty(),
                        new NotifyErrorAction(mContext)
                );
    }

    /**
     * Always requests page 1. It writes through PutListAction, whereas the paging methods below
     * use AddListAction.
     */
    public void getFirstJokesByCategoryId(long categoryId, String sortOrder) {
        mService
                .getJokesByCategoryId(categoryId, Config.ITEMS_PER_PAGE, 1, sortOrder)
                .observeOn(Schedulers.computation())
                .doOnNext(new PutListAction<Quote>(mContext.getContentResolver()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new NotifySuccessAction(mContext),
                        new NotifyErrorAction(mContext)
                );
    }

    /**
     * The server page is requestedPageNumber + 1. Passing 1 therefore fetches page 2, the page
     * after the one loaded by getFirstJokesByCategoryId.
     */
    public void getJokesByCategoryId(long categoryId, long requestedPageNumber, String sortOrder) {
        mService
                .getJokesByCategoryId(categoryId, Config.ITEMS_PER_PAGE, requestedPageNumber + 1, sortOrder)
                .observeOn(Schedulers.computation())
                .doOnNext(new AddListAction<Quote>(mContext.getContentResolver()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new NotifySuccessAction(mContext),
                        new NotifyErrorAction(mContext)
                );
    }

    public void getFirstJokesFeed(String sortOrder) {
        mService
                .getJokesFeed(Config.ITEMS_PER_PAGE, 1, sortOrder)
                .observeOn(Schedulers.computation())
                .doOnNext(new PutListAction<Quote>(mContext.getContentResolver()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new NotifySuccessAction(mContext),
                        new NotifyErrorAction(mContext)
                );
    }

    /**
     * Same offset as getJokesByCategoryId: requestedPageNumber 2 sends page=3.
     */
    public void getJokesFeed(long requestedPageNumber, String sortOrder) {
        mService
                .getJokesFeed(Config.ITEMS_PER_PAGE, 1 + requestedPageNumber, sortOrder)
                .observeOn(Schedulers.computation())
                .doOnNext(new AddListAction<Quote>(mContext.getContentResolver()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new NotifySuccessAction(mContext),
                        new NotifyErrorAction(mContext)
                );
    }

    /**
     * Both doOnNext actions run in order on the computation thread for the returned Quote:
     * CacheAction first, then LikeJoke. An exception in either one becomes onError.
     * NotifyErrorAction then runs, and NotifySuccessAction does not.
     */
    public void likeJoke(long jokeId) {
        mService
                .likeJoke(jokeId)
                .observeOn(Schedulers.computation())
                .doOnNext(new CacheAction<Quote>(mContext.getContentResolver()))
                .doOnNext(new LikeJoke(mContext.getContentResolver()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new NotifySuccessAction(mContext),
                        new NotifyErrorAction(mContext)
                );
    }

    public void dislikeJoke(long jokeId) {
        mService
                .dislikeJoke(jokeId)
                .observeOn(Schedulers.computation())
                .doOnNext(new CacheAction<Quote>(mContext.getContentResolver()))
                .doOnNext(new DislikeJoke(mContext.getContentResolver()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new NotifySuccessAction(mContext),
                        new NotifyErrorAction(mContext)
                );

    }

    /**
     * The reply is not stored anywhere. The computation hop is followed directly by the
     * main-thread hop, so only the main-thread observation affects where the subscriber runs.
     */
    public void sendAppComment(String email, String comment, int rating) {
        AppComment appComment = new AppComment(email, comment, rating);
        mService
                .sendAppComment(appComment)
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new NotifySuccessAction(mContext),
                        new NotifyErrorAction(mContext)
                );
    }
}
