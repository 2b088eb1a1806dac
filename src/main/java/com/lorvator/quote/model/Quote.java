/*
 * Model for both quotes and jokes, filled in three ways. Gson builds it from JSON, fromCursor
 * builds it from a provider row, and the private constructor builds it from a Parcel. It is
 * written back out through buildContentProviderOperation and writeToParcel. The column names in
 * fromCursor and buildContentProviderOperation must stay the same for a row to round-trip. rating
 * is derived on write and never read back. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.lorvator.quote.model;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorvator.quote.provider.JokesContract;
import com.lorvator.quote.utils.LogUtils;

import java.util.Date;

/**
 * Class presenting quotes and jokes.
 */
public class Quote implements Parcelable, PersistableModel {

    private static final String TAG = LogUtils.makeLogTag(Quote.class);
    /**
     * Parcelable requires this static CREATOR. It delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<Quote> CREATOR = new Parcelable.Creator<Quote>() {
        public Quote createFromParcel(Parcel source) {
            return new Quote(source);
        }

        public Quote[] newArray(int size) {
            return new Quote[size];
        }
    };

    private long id;
    @SerializedName("category_id")
    private long categoryId;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("likes_count")
    private long likesCount;

    @SerializedName("dislikes_count")
    private long dislikesCount;

    private boolean likedByCurrentUser;
    private boolean dislikedByCurrentUser;

    private String content;
    private String author;
    @SerializedName("website_url")
    private String websiteUrl;

    public Quote() {
    }

    /**
     * Reads four longs, three strings, the date and two ints, in the same order writeToParcel
     * uses. Reordering either side misassigns fields.
     */
    private Quote(Parcel in) {
        id = in.readLong();
        categoryId = in.readLong();
        likesCount = in.readLong();
        dislikesCount = in.readLong();
        content = in.readString();
        author = in.readString();
        websiteUrl = in.readString();
        long tmpCreatedAt = in.readLong();
        // -1 is the marker writeToParcel uses for a null createdAt.
        createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        likedByCurrentUser = in.readInt() > 0;
        dislikedByCurrentUser = in.readInt() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(categoryId);
        dest.writeLong(likesCount);
        dest.writeLong(dislikesCount);
        dest.writeString(content);
        dest.writeString(author);
        dest.writeString(websiteUrl);
        // A null createdAt is written as -1 so the reader can restore null.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        // Booleans travel as 1 or 0, and the reader treats any value above 0 as true.
        dest.writeInt(likedByCurrentUser ? 1 : 0);
        dest.writeInt(dislikedByCurrentUser ? 1 : 0);
    }

    /**
     * Factory for creating quotes/jokes from cursor.
     *
     * @param cursor cursor for creating quote/joke
     *
     * @return constructed quote/joke
     */
    public static Quote fromCursor(Cursor cursor) {
        // The cursor must project all ten columns read here. The category is stored under
        // catalog_category_id, not the JSON key category_id.
        Quote result = new Quote();
        result.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // created_at is held as epoch milliseconds, matching the getTime() value
        // buildContentProviderOperation stores.
        result.setCreatedAt(new Date(cursor.getLong(cursor.getColumnIndex("created_at"))));
        result.setContent(cursor.getString(cursor.getColumnIndex("content")));
        result.setCategoryId(cursor.getLong(cursor.getColumnIndex("catalog_category_id")));
        result.setLikesCount(cursor.getLong(cursor.getColumnIndex("likes_count")));
        result.setDislikesCount(cursor.getLong(cursor.getColumnIndex("dislikes_count")));
        result.setLikedByCurrentUser(cursor.getInt(cursor.getColumnIndex("liked_by_current_user")) > 0);
        result.setDislikedByCurrentUser(cursor.getInt(cursor.getColumnIndex("disliked_by_current_user")) > 0);
        result.setWebsiteUrl(cursor.getString(cursor.getColumnIndex("website_url")));
        result.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        return result;
    }

    @Override
    public void buildContentProviderOperation(ContentProviderOperation.Builder builder) {
        builder.withValue("_id", id);
        builder.withValue("created_at", createdAt.getTime());
        builder.withValue("content", content);
        builder.withValue("catalog_category_id", categoryId);
        builder.withValue("likes_count", likesCount);
        builder.withValue("dislikes_count", dislikesCount);
        // Stored score is likes minus dislikes, for example 10 likes and 3 dislikes give rating 7.
        builder.withValue("rating", (likesCount - dislikesCount));
        builder.withValue("liked_by_current_user", likedByCurrentUser);
        builder.withValue("disliked_by_current_user", dislikedByCurrentUser);
        builder.withValue("website_url", websiteUrl);
        builder.withValue("author", author);
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public Uri getContentItemUri() {
        // Built from id, so id must be set before the URI is requested.
        return JokesContract.Jokes.buildJokeUri(id);
    }

    @Override
    public Uri getContentDirUri() {
        return JokesContract.Jokes.CONTENT_URI;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(long likesCount) {
        this.likesCount = likesCount;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isLikedByCurrentUser() {
        return likedByCurrentUser;
    }

    public void setLikedByCurrentUser(boolean likedByCurrentUser) {
        this.likedByCurrentUser = likedByCurrentUser;
    }

    public boolean isDislikedByCurrentUser() {
        return dislikedByCurrentUser;
    }

    public void setDislikedByCurrentUser(boolean dislikedByCurrentUser) {
        this.dislikedByCurrentUser = dislikedByCurrentUser;
    }

    public long getDislikesCount() {
        return dislikesCount;
    }

    public void setDislikesCount(long dislikesCount) {
        this.dislikesCount = dislikesCount;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
