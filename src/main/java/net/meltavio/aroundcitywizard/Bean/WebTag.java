/*
 * Serializable value for one site tag, matched on all three fields.
 */
package net.meltavio.aroundcitywizard.Bean;

import java.io.Serializable;

/**
 * A site tag as the server's JSON gives it: {id, name, slug}.
 */
public class WebTag implements Serializable {
    private static final long serialVersionUID = 7382351359868556991L;
    private int id;
    private String name = "";
    private String slug = "";

    public int GetId() {
        return id;
    }

    public String GetName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * Equal only when id, name and slug all agree, so a renamed tag counts as different.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof WebTag)) {
            return false;
        }
        WebTag other = (WebTag) object;
        return id == other.id && name.equals(other.name) && slug.equals(other.slug);
    }

    /**
     * Hashes on id alone, which equal tags always share.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
