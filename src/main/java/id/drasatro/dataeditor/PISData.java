/*
 * Holds one record: a koridor name, a longitude/latitude point, a direction, LED text and a sound
 * file name.
 */
package id.drasatro.dataeditor;

public class PISData {
    public double longitude = 0.0, latitude = 0.0;
    public float direction = 0;
    public String koridor = "", textLED = "", fileSound = "";

    /**
     * Leaves zero coordinates and empty strings as defaults.
     */
    public PISData() {
    }

    public PISData(String koridor, double longitude, double latitude, float direction, String textLED, String fileSound) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.direction = direction;
        this.koridor = koridor;
        this.textLED = textLED;
        this.fileSound = fileSound;
    }

}
