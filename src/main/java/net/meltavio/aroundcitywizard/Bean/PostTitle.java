/*
 * Serializable wrapper around one rendered string, returned as stored. PostJson holds one as its
 * title.
 */
package net.meltavio.aroundcitywizard.Bean;

import java.io.Serializable;

public class PostTitle implements Serializable {
    private static final long serialVersionUID = 7382351359868556985L;
    /**
     * Starts empty, so GetRendered returns null only after SetRendered(null).
     */
    private String rendered = "";

    public PostTitle() {
    }

    public String GetRendered() {
        return this.rendered;
    }

    public void SetRendered(String rendered) {
        this.rendered = rendered;
    }
}
