package net.meltavio.aroundcitywizard.Bean;

/**
 * The plugin endpoints' generic reply: result is "ok" on success; msg a message for the user;
 * value the payload (often AES-encrypted); time the server time.
 */
public class WebResult {
    private String result = "";
    private String msg = "";
    private String value = "";
    private String time = "";

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getValue() {
        return value;
    }

    public String getTime() {
        return time;
    }
}
