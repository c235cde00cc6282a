package net.meltavio.aroundcitywizard.Bean;

import java.io.Serializable;

import net.meltavio.aroundcitywizard.core.AppSession;

public class PostContent implements Serializable {
    private static final long serialVersionUID = 7382351359868556982L;
    private String rendered = "";

    public PostContent() {
    }

    /**
     * While AppSession.useImageCdn is set (the default; ao.json's use_img_cdn can clear it), image
     * links under the https data path are rewritten to the http image host. Otherwise the HTML is
     * returned as stored. The stored copy is never changed.
     */
    public String GetRendered() {
        return !AppSession.useImageCdn ? this.rendered : this.rendered.replace("https://www.cityguide.example/data/images/", "http://img.cityguide.example/");
    }

    public void SetRendered(String rendered) {
        this.rendered = rendered;
    }

    /**
     * Equality compares only the rendered HTML.
     */
    @Override
    public boolean equals(Object object) {
        PostContent other = (PostContent)object;
        return this.rendered.equals(other.rendered);
    }
}
