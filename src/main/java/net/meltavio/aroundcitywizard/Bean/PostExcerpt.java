/*
 * Serializable wrapper around one rendered string, returned exactly as stored. PostJson holds one
 * as its excerpt.
 */
package net.meltavio.aroundcitywizard.Bean;

import java.io.Serializable;

public class PostExcerpt implements Serializable {
    private static final long serialVersionUID = 7382351359868556983L;
    /**
     * Starts empty, so GetRendered returns null only after SetRendered(null).
     */
    private String rendered = "";

    public PostExcerpt() {
    }

    public String GetRendered() {
        return this.rendered;
    }

    public void SetRendered(String rendered) {
        this.rendered = rendered;
    }
}
