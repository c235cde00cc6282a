package net.meltavio.aroundcitywizard.Bean;

/**
 * A post's modification time only: {"modified": "yyyy-MM-dd'T'HH:mm:ss"}.
 */
public class MTime {
    private String modified = "";

    public String getModified() {
        return modified;
    }
}
