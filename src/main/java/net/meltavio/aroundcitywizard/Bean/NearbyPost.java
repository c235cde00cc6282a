package net.meltavio.aroundcitywizard.Bean;

/**
 * One entry of the nearby query: the id of a post within the asked distance, as a numeric string.
 */
public class NearbyPost {
    private String post_id = "";

    public String getPost_id() {
        return post_id;
    }
}
