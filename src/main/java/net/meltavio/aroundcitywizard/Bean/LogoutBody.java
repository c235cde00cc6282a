/*
 * Body with a token and user mobile, both starting as empty strings.
 */
package net.meltavio.aroundcitywizard.Bean;

public class LogoutBody {
    public String token = "";
    public String user_mobile = "";
}
