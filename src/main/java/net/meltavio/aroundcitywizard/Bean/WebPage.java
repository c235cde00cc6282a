/*
 * Serializable page holding a single PostContent, which is not created by the constructor.
 */
package net.meltavio.aroundcitywizard.Bean;

import java.io.Serializable;

public class WebPage implements Serializable {
    private static final long serialVersionUID = 7382351359868556988L;
    /**
     * Null until setContent runs, unlike PostJson, whose constructor creates its content.
     */
    private PostContent content;

    public WebPage() {
    }

    public PostContent getContent() {
        return this.content;
    }

    public void setContent(PostContent content) {
        this.content = content;
    }
}
