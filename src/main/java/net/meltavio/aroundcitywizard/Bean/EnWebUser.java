/*
 * Serializable user response holding raw result, error and data strings plus a header image
 * string. It is turned into a WebUser on demand.
 */
package net.meltavio.aroundcitywizard.Bean;

import java.io.Serializable;

public class EnWebUser implements Serializable {
    private static final long serialVersionUID = 7382351399868556990L;

    private String image_header = "";
    private String data = "";
    private String error = "";
    private String result = "";

    public String getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public String getImage_header() {
        return image_header;
    }

    public String getResult() {
        return result;
    }

    /**
     * Builds a new WebUser on every call and ignores the boolean from readJson. Bad JSON in data
     * therefore yields a user holding whatever fields were read before the failure. image_header
     * is applied afterward because readJson does not touch it.
     */
    public WebUser getUser() {
        WebUser user = new WebUser();
        user.readJson(data);
        user.setImgHeader(this.image_header);
        return user;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setImage_header(String image_header) {
        this.image_header = image_header;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
