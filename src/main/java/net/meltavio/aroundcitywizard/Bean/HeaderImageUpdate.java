/*
 * Body with image, did and mobile strings, each starting empty.
 */
package net.meltavio.aroundcitywizard.Bean;

public class HeaderImageUpdate {
    public String image = "";
    public String did = "";
    public String mobile = "";
}
