/*
 * Serializable post record that bundles title, excerpt and content wrappers, an ExtrasPostJson,
 * dates, slug, link, categories and an id. The constructor gives every field except categories and
 * id a non-null starting value. Setters replace whole objects, and getters hand back the stored
 * instances.
 */
package net.meltavio.aroundcitywizard.Bean;

import java.io.Serializable;

public class PostJson implements Serializable {
    /**
     * Left null by the constructor, so getCategories callers must handle null as well as an empty
     * array.
     */
    private int[] categories;
    private PostContent content;
    private String date;
    private PostExcerpt excerpt;
    private ExtrasPostJson extras_post_info;
    /**
     * Stays -1 until setId runs, so an unfilled post reports -1.
     */
    private int id = -1;
    private String link;
    private String modified;
    private String slug;
    private PostTitle title;
    /**
     * Fixes the serialized form's version. Changing it makes previously serialized PostJson data
     * fail to deserialize.
     */
    private static final long serialVersionUID = 7382351359868556984L;

    /**
     * Every nested object is created here, so getTitle, getExcerpt, getContent and
     * getExtras_post_info return non-null until a setter passes null.
     */
    public PostJson() {
        this.modified = "";
        this.date = "";
        this.slug = "";
        this.link = "";
        this.title = new PostTitle();
        this.excerpt = new PostExcerpt();
        this.content = new PostContent();
        this.extras_post_info = new ExtrasPostJson();
    }

    public int[] getCategories() {
        return this.categories;
    }

    /**
     * Returns the stored PostContent itself, so SetRendered on the result changes this post.
     */
    public PostContent getContent() {
        return this.content;
    }

    public String getDate() {
        return this.date;
    }

    public PostExcerpt getExcerpt() {
        return this.excerpt;
    }

    public ExtrasPostJson getExtras_post_info() {
        return this.extras_post_info;
    }

    public int getId() {
        return this.id;
    }

    public String getLink() {
        return this.link;
    }

    public String getModified() {
        return this.modified;
    }

    public String getSlug() {
        return this.slug;
    }

    public PostTitle getTitle() {
        return this.title;
    }

    public void setCategories(int[] categories) {
        this.categories = categories;
    }

    /**
     * Accepts null, which replaces the non-null default from the constructor.
     */
    public void setContent(PostContent content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExcerpt(PostExcerpt excerpt) {
        this.excerpt = excerpt;
    }

    public void setExtras_post_info(ExtrasPostJson extras_post_info) {
        this.extras_post_info = extras_post_info;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTitle(PostTitle title) {
        this.title = title;
    }
}
