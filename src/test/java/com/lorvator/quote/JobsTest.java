/*
 * Exercises the data layer end to end under Robolectric. APIService calls go to a local
 * MockWebServer that answers with queued bodies in order, results land in JokesProvider, and the
 * test reads them back through the content resolver. Each test queues responses, triggers calls
 * and waits on MainLooper for the broadcast that ends each call. It then checks the stored rows
 * and, afterwards, the recorded requests in arrival order. The API interface is also built
 * directly with the same Gson, so its endpoints can be checked without storage.
 */
package com.lorvator.quote;

import static com.lorvator.quote.MainLooper.idleUntil;
import static com.lorvator.quote.MainLooper.nextBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvator.quote.actions.NotifyErrorAction;
import com.lorvator.quote.actions.NotifySuccessAction;
import com.lorvator.quote.io.API;
import com.lorvator.quote.io.APIService;
import com.lorvator.quote.io.DateTypeAdapter;
import com.lorvator.quote.model.Payment;
import com.lorvator.quote.model.Quote;
import com.lorvator.quote.provider.JokesContract;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

/**
 * The data layer's calls as the app's screens run them, against a MockWebServer on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Matches the backend's JSON: camelCase fields map to snake_case keys, and times go through
     * DateTypeAdapter.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .create();

    private final MockWebServer server = new MockWebServer();

    private final Application app = RuntimeEnvironment.getApplication();

    private APIService service;

    private API api;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which getPort then reports for the endpoint.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String endpoint = "http://127.0.0.1:" + server.getPort();
        // Both preferences are committed before the service is created. The language preference is
        // what requests send as Accept-Language, checked as uk in the category test.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_api_endpoint", endpoint).putString("pref_key_choose_lang", "uk").commit();
        service = APIService.createService(app);
        // A RestAdapter on the same endpoint and Gson calls the raw API, with no storing or
        // broadcasting.
        api = new RestAdapter.Builder().setEndpoint(endpoint).setConverter(new GsonConverter(GSON)).build()
                .create(API.class);
    }

    @After
    public void tearDown() throws Exception {
        // Releases the server's socket; every test builds its own server.
        server.shutdown();
    }

    /** A joke as the backend sends it, in the order and form that GSON writes a Quote. */
    private static String joke(long id, long likes, boolean liked, boolean disliked) {
        // Only the id, likes and the two flags vary. For example, joke(2, 9, true, false) has
        // likes_count 9 and liked_by_current_user true, while dislikes_count is always 2 and
        // category_id always 7.
        return "{\"id\":" + id + ",\"category_id\":7,\"created_at\":\"2015-06-01T12:30:00Z\",\"likes_count\":"
                + likes + ",\"dislikes_count\":2,\"liked_by_current_user\":" + liked + ",\"disliked_by_current_user\":"
                + disliked + ",\"content\":\"Joke " + id + "\",\"author\":\"Ann\",\"website_url\":\"http://jokes.test/" + id + "\"}";
    }

    private void enqueue(String... bodies) {
        for (String body : bodies) {
            // MockWebServer answers requests with these bodies in queue order, each with status
            // 200.
            server.enqueue(new MockResponse().setBody(body));
        }
    }

    /** The next request the server took, as "METHOD path". */
    private String request() throws InterruptedException {
        // takeRequest blocks until a request has arrived, so checks made after the calls still see
        // every request, oldest first.
        RecordedRequest request = server.takeRequest();
        return request.getMethod() + " " + request.getPath();
    }

    /** The stored jokes, best rated first, read as the screens read them and written by GSON. */
    private List<String> stored(Uri uri) {
        List<String> jokes = new ArrayList<>();
        // Both directory and item URIs work here; an item URI limits the result to one _id.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, "rating DESC")) {
            while (cursor.moveToNext()) {
                jokes.add(GSON.toJson(Quote.fromCursor(cursor)));
            }
        }
        return jokes;
    }

    @Test
    public void categoriesAreStoredAndAFailureIsNotified() throws Exception {
        enqueue("[{\"id\":3,\"name\":\"Puns\"}]");
        service.getAllCategories();
        assertEquals("GET /categories", request());
        // Polls the item URI until the row with _id 3 holds the name, letting the main looper
        // deliver the stored result meanwhile.
        idleUntil(() -> {
            try (Cursor cursor = app.getContentResolver()
                    .query(JokesContract.Categories.buildCategoryUri(3), null, null, null, null)) {
                return cursor.moveToFirst() && cursor.getString(1).equals("Puns");
            }
        });
        // The oldest broadcast taken must be the error, so the successful fetch above is expected
        // to have broadcast nothing.
        server.enqueue(new MockResponse().setResponseCode(500));
        service.getAllCategories();
        assertEquals(NotifyErrorAction.ACTION, nextBroadcast().getAction());
    }

    @Test
    public void firstPageOfCategoryReplacesStoredJokesAndNextPageAdds() throws Exception {
        // Three bodies for three calls: joke 1, then jokes 2 and 3, then joke 4.
        enqueue("[" + joke(1, 5, false, false) + "]", "[" + joke(2, 9, true, false) + "," + joke(3, 1, false, true) + "]",
                "[" + joke(4, 7, false, false) + "]");
        service.getFirstJokesByCategoryId(7, "rating");
        assertEquals(NotifySuccessAction.ACTION, nextBroadcast().getAction());
        service.getFirstJokesByCategoryId(7, "rating");
        nextBroadcast();
        // The second first-page load replaced rather than added, so joke 1 is gone and only jokes
        // 2 and 3 remain.
        assertEquals(List.of(joke(2, 9, true, false), joke(3, 1, false, true)), stored(JokesContract.Jokes.CONTENT_URI));
        // Page index 1 asks the server for page=2, as the request checks below show, and this page
        // is added to what is stored.
        service.getJokesByCategoryId(7, 1, "rating");
        nextBroadcast();

        // Stored jokes come back sorted by the rating column, which places joke 4 between jokes 2
        // and 3.
        assertEquals(List.of(joke(2, 9, true, false), joke(4, 7, false, false), joke(3, 1, false, true)),
                stored(JokesContract.Jokes.CONTENT_URI));
        assertEquals(List.of(joke(4, 7, false, false)), stored(JokesContract.Jokes.buildJokeUri(4)));
        // The first request is taken here only for its header, so the next two are the second
        // first-page load and the next page.
        assertEquals("uk", server.takeRequest().getHeader("Accept-Language"));
        assertEquals("GET /categories/7/items?per=90&page=1&order=rating", request());
        assertEquals("GET /categories/7/items?per=90&page=2&order=rating", request());
    }

    @Test
    public void firstPageOfFeedReplacesStoredJokesAndNextPageAdds() throws Exception {
        enqueue("[" + joke(1, 5, false, false) + "]", "[" + joke(2, 9, false, false) + "]", "[" + joke(3, 1, false, false) + "]");
        // Index 0 becomes page=1 and adds joke 1. The first-page call that follows clears the
        // table, so joke 1 does not survive.
        service.getJokesFeed(0, "likes_count");
        nextBroadcast();
        service.getFirstJokesFeed("likes_count");
        nextBroadcast();
        service.getJokesFeed(2, "likes_count");
        nextBroadcast();

        // Index 2 became page=3, and that page was added after joke 2, leaving jokes 2 and 3.
        assertEquals(List.of(joke(2, 9, false, false), joke(3, 1, false, false)), stored(JokesContract.Jokes.CONTENT_URI));
        assertEquals("GET /items?per=90&page=1&order=likes_count", request());
        assertEquals("GET /items?per=90&page=1&order=likes_count", request());
        assertEquals("GET /items?per=90&page=3&order=likes_count", request());
    }

    @Test
    public void likeAndDislikeStoreTheReturnedJokeAndMarkIt() throws Exception {
        enqueue(joke(1, 6, false, false), joke(1, 5, false, false));
        service.likeJoke(1);
        assertEquals(NotifySuccessAction.ACTION, nextBroadcast().getAction());
        // The server returned joke 1 as not liked, yet the stored row is liked. The returned joke
        // is stored first, and then its liked flag is set.
        assertEquals(List.of(joke(1, 6, true, false)), stored(JokesContract.Jokes.CONTENT_URI));
        service.dislikeJoke(1);
        nextBroadcast();
        // The dislike's returned joke replaced the whole row, so the earlier liked flag is back to
        // false and only disliked is set.
        assertEquals(List.of(joke(1, 5, false, true)), stored(JokesContract.Jokes.CONTENT_URI));
        assertEquals("POST /items/1/like", request());
        assertEquals("POST /items/1/dislike", request());
    }

    @Test
    public void appCommentIsSentAsJsonWithTheDeviceLanguageWhenNoneIsChosen() throws Exception {
        // With the language preference removed, the header falls back to the language of the
        // device locale.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("pref_key_choose_lang").commit();
        enqueue("{}");
        service.sendAppComment("ann@jokes.test", "Funny", 5);
        assertEquals(NotifySuccessAction.ACTION, nextBroadcast().getAction());
        RecordedRequest request = server.takeRequest();
        // Path and body are compared together; the body is the JSON of AppComment's fields in
        // declaration order.
        assertEquals("/app_rates {\"email\":\"ann@jokes.test\",\"comment\":\"Funny\",\"rating\":5}",
                request.getPath() + " " + request.getUtf8Body());
        assertEquals(Locale.getDefault().getLanguage(), request.getHeader("Accept-Language"));
    }

    @Test
    public void failedRequestNotifiesTheErrorAndKeepsStoredJokes() throws Exception {
        enqueue("[" + joke(1, 5, false, false) + "]");
        // A custom status line makes the error message the code plus the reason text, as asserted
        // below.
        server.enqueue(new MockResponse().setStatus("HTTP/1.1 500 Server Error"));
        service.getFirstJokesFeed("rating");
        nextBroadcast();
        service.getFirstJokesFeed("rating");
        Intent error = nextBroadcast();
        assertEquals(NotifyErrorAction.ACTION, error.getAction());
        assertEquals("500 Server Error", error.getStringExtra(NotifyErrorAction.EXTRA_MESSAGE));
        // The failed first-page load never reached the delete step, so joke 1 is still stored.
        assertEquals(List.of(joke(1, 5, false, false)), stored(JokesContract.Jokes.CONTENT_URI));
    }

    @Test
    public void quoteComesBackFromAParcelEqualWithOrWithoutCreatedAt() {
        String dated = joke(1, 5, true, false);
        // Runs once with the time and once with created_at removed. A null date must therefore
        // survive the parcel and be left out of the JSON again.
        for (String json : new String[]{dated, dated.replace("\"created_at\":\"2015-06-01T12:30:00Z\",", "")}) {
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(GSON.fromJson(json, Quote.class), 0);
            parcel.setDataPosition(0);
            assertEquals(json, GSON.toJson(parcel.readParcelable(Quote.class.getClassLoader(), Quote.class)));
        }
    }

    @Test
    public void backendTimesWithAnOffsetAreRead() {
        // The +02:00 offset is subtracted to reach the same instant, and the .250 fraction is kept
        // as milliseconds.
        Quote quote = GSON.fromJson("{\"created_at\":\"2015-06-01T14:30:00.250+02:00\"}", Quote.class);
        assertEquals(new Date(1433161800250L), quote.getCreatedAt());
    }

    @Test
    public void quotesArePagedByCategoryAndInTheFeed() throws Exception {
        enqueue("[" + joke(5, 3, false, false) + "]", "[]");
        // The page number goes to the request unchanged here, unlike APIService's index.
        // toBlocking().single() waits for the one list emitted.
        assertEquals(5, api.getQuoteByCategoryId(4, 90, 2, "rating").toBlocking().single().get(0).getId());
        assertEquals(0, api.getQuotesFeed(90, 1).toBlocking().single().size());
        assertEquals("GET /categories/4/quotes?per=90&page=2&order=rating", request());
        assertEquals("GET /quotes?per=90&page=1", request());
    }

    @Test
    public void likeAndUnlikeQuoteAnswerWithTheUpdatedQuote() throws Exception {
        enqueue(joke(5, 4, true, false), joke(5, 3, false, false));
        assertEquals(4, api.likeQuote(5).toBlocking().single().getLikesCount());
        assertEquals(3, api.unlikeQuote(5).toBlocking().single().getLikesCount());
        assertEquals("POST /quotes/5/like", request());
        assertEquals("POST /quotes/5/unlike", request());
    }

    @Test
    public void paymentsArePagedAndAnUnpaidPurchaseIsRefused() throws Exception {
        enqueue("[{\"id\":2,\"sku\":\"com.lorvator.quote.donate_1\"}]");
        // A 402 makes Retrofit fail the purchase with a RetrofitError, which toBlocking().single()
        // rethrows.
        server.enqueue(new MockResponse().setResponseCode(402));
        Payment payment = api.getPayments(10, 1).toBlocking().single().get(0);
        assertEquals("com.lorvator.quote.donate_1", payment.getSku());
        RetrofitError unpaid = assertThrows(RetrofitError.class,
                () -> api.purchaseItem(payment.getId(), "token-1").toBlocking().single());
        assertEquals(402, unpaid.getResponse().getStatus());
        assertEquals("GET /payments?per=10&page=1", request());
        RecordedRequest purchase = server.takeRequest();
        // The purchase goes to the payment's id, with the token sent as a form-encoded field.
        assertEquals("/payments/2 purchase_token=token-1", purchase.getPath() + " " + purchase.getUtf8Body());
    }
}
