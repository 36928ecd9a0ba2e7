/*
 * Saves and loads the position rows and route rows as comma-separated text files in the data
 * folder, and creates that folder. Each write replaces the whole file with one line per list
 * entry. When its file exists, each read clears the given list and refills it in file order, so
 * the list passed in is the in-memory copy both directions work on. I/O errors are printed rather
 * than thrown, so callers cannot tell a failed save or load from a successful one.
 */
package id.drasatro.dataeditor;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;

public class FileOps {
    public static void writePISData(ArrayList<PISData> pisDataArray) {
        File pisData = new File(Global.EX_STOR_PATH + File.separator + Global.PIS_DATA_TEMP);

        try {
            // false opens for overwrite, so rows removed from the list also disappear from the
            // file.
            FileOutputStream fileOutputStream = new FileOutputStream(pisData, false);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);

            int pisDataArraySize = pisDataArray.size();
            for (int i = 0; i < pisDataArraySize; i++) {
                PISData pisData1 = pisDataArray.get(i);
                outputStreamWriter.append(pisData1.koridor + ",");
                // Same formats as the dialogs; a row becomes for example
                // "A,1.50000000,2.25000000,90.0,T,S". Locale.US keeps '.' as the decimal mark, so
                // commas stay the only separators.
                outputStreamWriter.append(String.format(Locale.US, "%.8f", pisData1.longitude) + ",");
                outputStreamWriter.append(String.format(Locale.US, "%.8f", pisData1.latitude) + ",");
                outputStreamWriter.append(String.format(Locale.US, "%.1f", pisData1.direction) + ",");
                outputStreamWriter.append(pisData1.textLED + ",");
                outputStreamWriter.append(pisData1.fileSound + "\n");
            }
            // Closing the writer flushes its buffered text to the file and also closes
            // fileOutputStream, so the second close has no further effect.
            outputStreamWriter.close();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void readPISData(ArrayList<PISData> pisDataArray) {
        File pisData = new File(Global.EX_STOR_PATH + File.separator + Global.PIS_DATA_TEMP);

        Log.e(Global.TAG, "FileOps,readPISData: Read PIS Data");
        // When the file is missing the list is left as it was, not cleared.
        if (pisData.exists()) {
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(pisData))) {
                String line;
                int fieldSize;
                // Cleared only after the file has opened, so a failed open keeps the old rows.
                pisDataArray.clear();
                while ((line = bufferedReader.readLine()) != null) {
                    // The limit -1 keeps trailing empty strings, so "A,1,2,3,," gives six fields
                    // and an empty textLED and fileSound. Fields past the sixth are ignored.
                    String[] fields = line.split(",", -1);
                    // Slots past the line's last field stay null, so a five-field line yields a
                    // null fileSound.
                    String[] workingFields = new String[6];
                    fieldSize = fields.length;
                    if (fieldSize > 6) fieldSize = 6;
                    for (int i = 0; i < fieldSize; i++)
                        workingFields[i] = fields[i];

                    // The first four fields must be present and numeric. Otherwise parsing throws,
                    // reading stops there, and the list keeps only the rows read so far.
                    pisDataArray.add(new PISData(
                            workingFields[0],                   // Koridor
                            Double.parseDouble(workingFields[1]), // Longitude
                            Double.parseDouble(workingFields[2]), // Latitude
                            Float.parseFloat(workingFields[3]), // Direction
                            workingFields[4],                    // TextLED
                            workingFields[5]));                  // FileSound
                }
            } catch (Exception e) {
                // Catches Exception rather than only IOException, so a bad row's parse error lands
                // here instead of reaching the caller.
                e.printStackTrace();
            }
        }
    }

    public static void writeRouteData(ArrayList<RouteList> routeListArray) {
        File routeData = new File(Global.EX_STOR_PATH + File.separator + Global.ROUTE_LIST_TEMP);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(routeData, false);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            int routeListArraySize = routeListArray.size();
            for (int i = 0; i < routeListArraySize; i++) {
                RouteList routeList = routeListArray.get(i);
                // The dialogs turn commas into spaces, so the comma written here is the line's
                // only separator.
                outputStreamWriter.append(routeList.koridor + ",");
                outputStreamWriter.append(routeList.rute + "\n");
            }
            outputStreamWriter.close();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void readRouteData(ArrayList<RouteList> routeListArray) {
        File routeData = new File(Global.EX_STOR_PATH + File.separator + Global.ROUTE_LIST_TEMP);

        if (routeData.exists()) {
            try {
                // Every line becomes a row, because nothing is parsed as a number; even an empty
                // line gives a row with an empty koridor.
                BufferedReader bufferedReader = new BufferedReader(new FileReader(routeData));
                String line;
                int fieldSize;
                routeListArray.clear();
                while ((line = bufferedReader.readLine()) != null) {
                    // A line with no comma leaves the route as null; "A," gives an empty route. Any
                    // text after a second comma is dropped.
                    String[] fields = line.split(",", -1);
                    String[] workingFields = new String[2];
                    fieldSize = fields.length;
                    if (fieldSize > 2) fieldSize = 2;
                    for (int i = 0; i < fieldSize; i++)
                        workingFields[i] = fields[i];

                    routeListArray.add(new RouteList(
                            workingFields[0], // Koridor
                            workingFields[1])); // Route
                }
                // Reached only after the whole file is read; an IOException mid-read leaves the
                // rows read so far in the list.
                bufferedReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes only the last folder of EX_STOR_PATH. mkdir fails if its parent is missing, and a
     * failure is only logged, so later reads and writes then fail inside their own catch blocks.
     */
    public static void initDir() {
        File dataDir = new File(Global.EX_STOR_PATH);
        Log.e(Global.TAG, "FileOps,initDir: Start Init");
        Log.e(Global.TAG, "MainActivity,initDir: Storage emulated: "
                + Environment.isExternalStorageEmulated());
        Log.e(Global.TAG, "MainActivity,initDir: Data path: " + dataDir.getAbsolutePath());
        Log.e(Global.TAG, "MainActivity,initDir: Can write: " + dataDir.canWrite());
        if(!dataDir.exists()) {
            if(dataDir.mkdir()) Log.e(Global.TAG, "MainActivity,initDir: Directory created.");
            else Log.e(Global.TAG, "MainActivity,initDir: Directory creation failed.");
        }
        else Log.e(Global.TAG, "MainActivity,initDir: Directory exist.");

    }
}
