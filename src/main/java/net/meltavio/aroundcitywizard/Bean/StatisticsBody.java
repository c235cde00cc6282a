/*
 * Eight public string fields for a statistics report, all starting empty.
 */
package net.meltavio.aroundcitywizard.Bean;

public class StatisticsBody {
    public String date1 = "";
    public String first = "";
    public String sn = "";
    public String location = "";
    public String version1 = "";
    public String factory = "";
    public String product = "";
    public String msg = "";
}
