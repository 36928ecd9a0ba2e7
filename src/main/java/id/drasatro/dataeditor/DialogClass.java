/*
 * Builds the input dialogs for adding and editing GPS position rows and route rows, and turns what
 * the user typed back into PISData or RouteList objects. Each builder method inflates a fresh
 * layout and stores its text fields in this object's fields. The matching Result method then reads
 * those fields, so a Result call must follow its builder and always reads the dialog of that kind
 * built most recently. The last location given to setLocation is shared by both GPS dialogs: the
 * add dialog copies it in when built, and the current-location button copies it again when tapped.
 */
package id.drasatro.dataeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Locale;

public class DialogClass {
    private Button buttonSetCurrLoc;

    private EditText editTextPISRute;
    private EditText editTextPISLon;
    private EditText editTextPISLat;
    private EditText editTextPISCog;
    private EditText editTextPISTeks;
    private EditText editTextPISMp3;

    private EditText editTextRouteRute;
    private EditText editTextRouteText;

    /**
     * Latest position from setLocation; all zero until the first call, so a dialog built before
     * any fix shows 0.00000000 and 0.0.
     */
    private double currentLon;
    private double currentLat;
    private float currentCog;

    /**
     * Only stores the values; an open dialog picks them up when its current-location button is
     * next tapped, since the click listener reads these fields at that moment.
     */
    public void setLocation(double lon, double lat, float cog) {
        currentLon = lon;
        currentLat = lat;
        currentCog = cog;
    }

    public AlertDialog.Builder dialogAddGPS(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the AlertDialog supplies the window it sits in; the add
        // and edit GPS dialogs share this layout.
        View dialogEditGPS = layoutInflater.inflate(R.layout.pisdata_edit_dialog, null);
        builder.setView(dialogEditGPS);
        builder.setCancelable(true);
        builder.setTitle("Tambah Data Posisi GPS");

        editTextPISRute = dialogEditGPS.findViewById(R.id.editTextRute);
        editTextPISLon = dialogEditGPS.findViewById(R.id.editTextLon);
        editTextPISLat = dialogEditGPS.findViewById(R.id.editTextLat);
        editTextPISCog = dialogEditGPS.findViewById(R.id.editTextCog);
        editTextPISTeks = dialogEditGPS.findViewById(R.id.editTextTeks);
        editTextPISMp3 = dialogEditGPS.findViewById(R.id.editTextMp3);
        buttonSetCurrLoc = dialogEditGPS.findViewById(R.id.buttonSetCurrLoc);
        editTextPISRute.setText("");
        // Locale.US keeps the decimal mark as '.', which Double.parseDouble in the Result methods
        // needs; a comma decimal from another locale would make the parse throw. Eight places
        // match the file format, so 1.5 shows as 1.50000000.
        editTextPISLon.setText(String.format(Locale.US, "%.8f", currentLon));
        editTextPISLat.setText(String.format(Locale.US, "%.8f", currentLat));
        // One decimal place, so a course of 12.34 shows as 12.3 and is saved that way.
        editTextPISCog.setText(String.format(Locale.US, "%.1f", currentCog));
        editTextPISTeks.setText("");
        editTextPISMp3.setText("");
        // The listener reads currentLon, currentLat and currentCog at click time, so it fills in
        // the newest fix from setLocation rather than the one the dialog opened with, overwriting
        // whatever was typed in those three fields.
        buttonSetCurrLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextPISLon.setText(String.format(Locale.US, "%.8f", currentLon));
                editTextPISLat.setText(String.format(Locale.US, "%.8f", currentLat));
                editTextPISCog.setText(String.format(Locale.US, "%.1f", currentCog));
            }
        });
        return builder;
    }

    /**
     * Throws NumberFormatException if the longitude, latitude or course text is empty or not a
     * number. The text fields are passed through as typed, including empty strings, but with each
     * comma turned into a space, as the files separate fields with commas.
     */
    public PISData dialogAddGPSResult() {
        return new PISData(editTextPISRute.getText().toString().replace(',', ' '),
                Double.parseDouble(editTextPISLon.getText().toString()),
                Double.parseDouble(editTextPISLat.getText().toString()),
                Float.parseFloat(editTextPISCog.getText().toString()),
                editTextPISTeks.getText().toString().replace(',', ' '),
                editTextPISMp3.getText().toString().replace(',', ' '));
    }

    public AlertDialog.Builder dialogEditGPS(Context context, PISData data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogEditGPS = layoutInflater.inflate(R.layout.pisdata_edit_dialog, null);
        builder.setView(dialogEditGPS);
        builder.setCancelable(true);
        builder.setTitle("Edit Data Posisi GPS");

        editTextPISRute = dialogEditGPS.findViewById(R.id.editTextRute);
        editTextPISLon = dialogEditGPS.findViewById(R.id.editTextLon);
        editTextPISLat = dialogEditGPS.findViewById(R.id.editTextLat);
        editTextPISCog = dialogEditGPS.findViewById(R.id.editTextCog);
        editTextPISTeks = dialogEditGPS.findViewById(R.id.editTextTeks);
        editTextPISMp3 = dialogEditGPS.findViewById(R.id.editTextMp3);
        buttonSetCurrLoc = dialogEditGPS.findViewById(R.id.buttonSetCurrLoc);
        editTextPISRute.setText(data.koridor);
        // Uses the same formats as FileOps.writePISData, so saving an unchanged row writes the
        // same numbers back.
        editTextPISLon.setText(String.format(Locale.US, "%.8f", data.longitude));
        editTextPISLat.setText(String.format(Locale.US, "%.8f", data.latitude));
        editTextPISCog.setText(String.format(Locale.US, "%.1f", data.direction));
        editTextPISTeks.setText(data.textLED);
        editTextPISMp3.setText(data.fileSound);
        buttonSetCurrLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextPISLon.setText(String.format(Locale.US, "%.8f", currentLon));
                editTextPISLat.setText(String.format(Locale.US, "%.8f", currentLat));
                editTextPISCog.setText(String.format(Locale.US, "%.1f", currentCog));
            }
        });
        return builder;
    }

    /**
     * Same parsing and comma rule as dialogAddGPSResult: empty or non-numeric longitude, latitude
     * or course text throws NumberFormatException, which the caller has to handle.
     */
    public PISData dialogEditGPSResult() {
        return new PISData(editTextPISRute.getText().toString().replace(',', ' '),
                Double.parseDouble(editTextPISLon.getText().toString()),
                Double.parseDouble(editTextPISLat.getText().toString()),
                Float.parseFloat(editTextPISCog.getText().toString()),
                editTextPISTeks.getText().toString().replace(',', ' '),
                editTextPISMp3.getText().toString().replace(',', ' '));
    }

    public AlertDialog.Builder dialogAddRoute(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogEditRoute = layoutInflater.inflate(R.layout.route_edit_dialog, null);
        builder.setView(dialogEditRoute);
        builder.setCancelable(true);
        builder.setTitle("Tambah Rute");

        editTextRouteRute = dialogEditRoute.findViewById(R.id.editTextRoute_rute);
        editTextRouteText = dialogEditRoute.findViewById(R.id.editTextRoute_text);
        editTextRouteRute.setText("");
        editTextRouteText.setText("");
        return builder;
    }

    /**
     * Commas become spaces because readRouteData keeps only the first two comma-separated fields;
     * a route text "A,B" would otherwise come back as just "A" after a save and reload.
     */
    public RouteList dialogAddRouteResult() {
        return new RouteList(editTextRouteRute.getText().toString().replace(',', ' '),
                editTextRouteText.getText().toString().replace(',', ' '));
    }

    public AlertDialog.Builder dialogEditRoute(Context context, RouteList route) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogEditRoute = layoutInflater.inflate(R.layout.route_edit_dialog, null);
        builder.setView(dialogEditRoute);
        builder.setCancelable(true);
        builder.setTitle("Edit Rute");

        editTextRouteRute = dialogEditRoute.findViewById(R.id.editTextRoute_rute);
        editTextRouteText = dialogEditRoute.findViewById(R.id.editTextRoute_text);
        // Only fills the form; the Result method builds a new RouteList rather than changing this
        // one, so the caller has to replace the list entry itself.
        editTextRouteRute.setText(route.koridor);
        editTextRouteText.setText(route.rute);
        return builder;
    }

    /**
     * Same comma rule as dialogAddRouteResult; reads the fields of the route dialog built last.
     */
    public RouteList dialogEditRouteResult() {
        return new RouteList(editTextRouteRute.getText().toString().replace(',', ' '),
                editTextRouteText.getText().toString().replace(',', ' '));
    }
}
