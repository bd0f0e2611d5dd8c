/*
 * Holds one news item about a major as plain fields, set through setters and read through getters,
 * with no logic. Every string may be null and every int starts at 0 when unset. It has the same
 * fields as NewsBean but is a separate type, so neither can stand in for the other.
 */
package com.rallavik.app.main.entity;

/**
 * A news item about a major (专业建议). content is HTML. hits is the number of views,
 * favorite_count the number of likes, and is_favorite is 1 when the user has liked it.
 */
public class MajorNewsBean {
    private int id;
    private String title;
    private String author;
    private String image;
    private String content;
    /**
     * Kept as text as given; nothing here parses or formats the time.
     */
    private String created_at;
    /**
     * These three ints start at 0, so an unset item reads as unviewed, with no likes, and not
     * liked by the user.
     */
    private int hits;
    private int favorite_count;
    private int is_favorite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public int getFavorite_count() {
        return favorite_count;
    }

    /**
     * Nothing here keeps favorite_count in step with is_favorite: a caller that toggles the like
     * must update both itself.
     */
    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public int getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }
}
