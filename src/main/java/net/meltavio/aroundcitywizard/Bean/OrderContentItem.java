/*
 * Eight public string fields, all starting empty, with no behaviour of their own.
 */
package net.meltavio.aroundcitywizard.Bean;

public class OrderContentItem {
    public String amount_meta = "";
    public String other = "";
    public String total = "";
    public String end = "";
    public String start = "";
    public String link = "";
    public String content = "";
    public String price = "";
}
