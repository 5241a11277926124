package com.syvebex.rajeshdaikojokes.data;

import com.orm.SugarRecord;

/**
 * A joke as the jokes API sends it and the detail screen receives it (Gson), and as a favourite
 * stored locally by Sugar in the table joke.
 */
public class Joke extends SugarRecord {
    private long jokeId;
    private String title;
    private String content;
    private String image;
    private String imageUrl;
    private String avatarUrl;
    private String name;
    private String timeAgo;
    private String updatedAt;
    private boolean favourite;

    public long getJokeId() {
        return jokeId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
