/*
 * Serializable value for one banner page, compared by content so two banners match only when all
 * four fields agree.
 */
package net.meltavio.aroundcitywizard.Bean;

import java.io.Serializable;

/**
 * One banner page: the post it opens, its image, title and content.
 */
public class BannerBody implements Serializable {
    /**
     * Fixed, so a serialized banner still reads back after compatible changes to the class.
     */
    private static final long serialVersionUID = 7382351359868556992L;
    private int id;
    private String img = "";
    private String title = "";
    private String content = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Compares id, image, title and content; an instance of a subclass also passes the instanceof
     * check.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof BannerBody)) {
            return false;
        }
        BannerBody other = (BannerBody) object;
        return id == other.id && img.equals(other.img) && title.equals(other.title) && content.equals(other.content);
    }

    /**
     * Uses only id, which stays consistent with equals because equal banners always share an id.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
