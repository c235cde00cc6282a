/*
 * Update information with string fields starting empty and an int apk_size starting at 0.
 */
package net.meltavio.aroundcitywizard.Bean;

public class UpdateInfo {
    public String ad_link = "";
    public int apk_size = 0;
    public String download_url = "";
    public String force = "";
    public String log = "";
    public String result = "";
    public String splash_url = "";
    public String version = "";
    public String version_no = "";
}
