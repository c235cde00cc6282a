package net.meltavio.aroundcitywizard.Bean;

import java.io.Serializable;

/**
 * A site category as the server's JSON gives it: {id, name, parent, slug}. parent is 0 for a
 * top-level category.
 */
public class WebCategory implements Serializable {
    private static final long serialVersionUID = 7382351359868556990L;
    private int id;
    private String name = "";
    private int parent;
    private String slug = "";

    public int GetId() {
        return id;
    }

    public String GetName() {
        return name;
    }

    public int GetParent() {
        return parent;
    }

    public String GetSlug() {
        return slug;
    }

    /**
     * Two categories are equal when all four values are, so a changed name or parent counts as a
     * change of the list.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof WebCategory)) {
            return false;
        }
        WebCategory other = (WebCategory) object;
        return id == other.id && parent == other.parent && name.equals(other.name) && slug.equals(other.slug);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
