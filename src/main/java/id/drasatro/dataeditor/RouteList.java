/*
 * Pairs a koridor name with a rute string.
 */
package id.drasatro.dataeditor;

public class RouteList {
    public String koridor = "", rute = "";

    public RouteList(String koridor, String rute) {
        this.koridor = koridor;
        this.rute = rute;
    }
}
