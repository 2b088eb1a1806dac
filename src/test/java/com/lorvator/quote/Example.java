/*
 * Drives APIService the way the screens do, against the backend named by the endpoint system
 * property. It first loads categories and waits until they appear in the provider. It then runs
 * each remaining call in turn, waits for its success or error broadcast and dumps the stored
 * jokes. Asynchronous work moves forward only through MainLooper, which runs main-looper work
 * until a condition or broadcast shows up.
 */
package com.lorvator.quote;

import static com.lorvator.quote.MainLooper.idleUntil;
import static com.lorvator.quote.MainLooper.nextBroadcast;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.lorvator.quote.actions.NotifyErrorAction;
import com.lorvator.quote.io.APIService;
import com.lorvator.quote.model.Quote;
import com.lorvator.quote.provider.JokesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The README's example, not part of the test run: does what the app's screens do with the backend
 * stand-in (stubs/server.js) at -Dendpoint, by default http://127.0.0.1:8080, and prints each
 * call's notification and the jokes then stored.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the endpoint is stored before any call is made.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_api_endpoint", System.getProperty("endpoint", "http://127.0.0.1:8080"))
                .commit();
        APIService service = APIService.createService(app);

        service.getAllCategories();
        // Completion of this fetch is detected by polling the table rather than by taking a
        // broadcast.
        idleUntil(() -> {
            try (Cursor categories = categories(app)) {
                return categories.getCount() > 0;
            }
        });
        try (Cursor categories = categories(app)) {
            System.out.println("getAllCategories: stored " + categories.getCount() + " categories");
            while (categories.moveToNext()) {
                // With no projection, the columns come in table order, so index 0 is _id and index
                // 1 is name.
                System.out.println("  " + categories.getLong(0) + " " + categories.getString(1));
            }
        }

        // A LinkedHashMap keeps insertion order, so the calls run and print in the order listed.
        Map<String, Runnable> calls = new LinkedHashMap<>();
        calls.put("getFirstJokesByCategoryId(1, rating)", () -> service.getFirstJokesByCategoryId(1, "rating"));
        calls.put("getJokesByCategoryId(1, 1, rating)", () -> service.getJokesByCategoryId(1, 1, "rating"));
        calls.put("getFirstJokesFeed(likes_count)", () -> service.getFirstJokesFeed("likes_count"));
        calls.put("getJokesFeed(1, likes_count)", () -> service.getJokesFeed(1, "likes_count"));
        calls.put("likeJoke(2)", () -> service.likeJoke(2));
        calls.put("dislikeJoke(3)", () -> service.dislikeJoke(3));
        calls.put("sendAppComment(ann@jokes.test, Funny, 5)", () -> service.sendAppComment("ann@jokes.test", "Funny", 5));
        for (Map.Entry<String, Runnable> call : calls.entrySet()) {
            call.getValue().run();
            // Each call is expected to broadcast once. If none arrives, nextBroadcast fails with a
            // timeout after about five seconds of polling.
            Intent notification = nextBroadcast();
            String message = notification.getStringExtra(NotifyErrorAction.EXTRA_MESSAGE);
            // Only error broadcasts carry the message extra, so success lines show just the
            // action.
            System.out.println(call.getKey() + ": " + notification.getAction() + (message == null ? "" : " " + message));
            try (Cursor jokes = app.getContentResolver().query(JokesContract.Jokes.CONTENT_URI, null, null, null, "rating DESC")) {
                while (jokes.moveToNext()) {
                    // A default Gson prints Quote's own field names, not the snake_case keys used
                    // by JobsTest.
                    System.out.println("  " + new Gson().toJson(Quote.fromCursor(jokes)));
                }
            }
        }
    }

    private static Cursor categories(Application app) {
        return app.getContentResolver().query(JokesContract.Categories.CONTENT_URI, null, null, null, "_id");
    }
}
