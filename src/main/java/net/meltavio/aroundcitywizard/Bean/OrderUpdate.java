/*
 * Body pairing a trade number with an integer status, defaulting to empty and 0.
 */
package net.meltavio.aroundcitywizard.Bean;

public class OrderUpdate {
    public String trade_no = "";
    public int status = 0;

}
