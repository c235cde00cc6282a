/*
 * Query body naming an order by mobile and trade number, both starting empty.
 */
package net.meltavio.aroundcitywizard.Bean;

public class OrderQuery {
    public String mobile = "";
    public String trade_no = "";
}
