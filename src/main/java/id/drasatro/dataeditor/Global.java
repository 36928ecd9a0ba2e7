/*
 * Constants shared across the app: the tag for log calls, folder and file names under shared
 * external storage, and the connection settings for the FTP server.
 */
package id.drasatro.dataeditor;

import android.os.Environment;

import java.io.File;

public class Global {

    public static final int OPEN_FILE_REQ_CODE = 43;

    public static final String TAG = "LmxFTP";
    public static final String DATA_DIR = "_SmartNavi";
    public static final String MP3_DIR = "VOC";
    public static final String PIS_DATA = "PISDATA.txt";
    public static final String PIS_DATA_TEMP = "LOKASI.txt";
    public static final String ROUTE_LIST = "ROUTELIST.txt";
    public static final String ROUTE_LIST_TEMP = "RUTE.txt";

    /**
     * Built once when the class loads, from the storage root plus DATA_DIR; FileOps reads and
     * writes its files here.
     */
    public static final String EX_STOR_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DATA_DIR;

    /**
     * The PIS's address; the JVM system property ftp.server points it elsewhere.
     */
    public static final String FTP_IP_SERVER = System.getProperty("ftp.server", "192.168.43.1");
    public static final String FTP_USERNAME = "anonymous";
    public static final String FTP_PASSWORD = "guest";
    public static final int FTP_PORT = 2121;

    public static final boolean DEBUG = true;
}
