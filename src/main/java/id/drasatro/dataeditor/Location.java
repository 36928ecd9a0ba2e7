/*
 * Wraps the platform LocationManager and, if the GPS provider is off, shows a dialog that can open
 * the location settings screen. Receivers get longitude and latitude as doubles and the course as
 * a float under the EXTRA_ keys. They must register through LocalBroadcastManager in the same
 * process, because the intent is never sent system-wide. stopUpdates has to be called when done,
 * or the listener stays registered and keeps its reference to the Context.
 */
package id.drasatro.dataeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Starts GPS updates on construction, until stopUpdates, and forwards each fix as a local
 * broadcast with ACTION_LOCATION_BROADCAST.
 */
public class Location {

    public static final String ACTION_LOCATION_BROADCAST = "ActionLocationBroadcast";
    public static final String EXTRA_LOCATION_LON = "ExtraLocationLon";
    public static final String EXTRA_LOCATION_LAT = "ExtraLocationLat";
    public static final String EXTRA_LOCATION_COG = "ExtraLocationCog";

    Context mContext;
    LocationManager locationManager;

    public Location(Context context) {
        mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // The listener field is set by its initializer before this constructor body runs, so it is
        // not null here. Updates use a minimum interval of 2000 ms and a minimum distance of 10
        // metres.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, locationListener);
        // Runs after registering, so the update request stands even when the dialog is shown.
        isLocationEnabled();
    }

    public void stopUpdates() {
        locationManager.removeUpdates(locationListener);
    }

    private void sendBroadcastMessage(Context context, double lon, double lat, double bearing) {
        Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
        intent.putExtra(EXTRA_LOCATION_LON, lon);
        intent.putExtra(EXTRA_LOCATION_LAT, lat);
        // Put as a float, so receivers must read it with getFloatExtra; reading it as a double
        // returns the default.
        intent.putExtra(EXTRA_LOCATION_COG, (float) bearing);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Log.e(Global.TAG,"Location,sendBroadcastMessage: Broadcast send");
    }

    private void isLocationEnabled() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Aktifkan Lokasi");
            builder.setMessage("Seting lokasi tidak aktif. Aktifkan lokasi pada menu Seting Lokasi.");
            builder.setPositiveButton("Seting Lokasi", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(intent);
                }
            });
            builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            Log.e(Global.TAG,"Location,onLocationChanged: Lon: "
                    + location.getLongitude()
                    + " Lat: "
                    + location.getLatitude());
            sendBroadcastMessage(mContext,
                    location.getLongitude(),
                    location.getLatitude(),
                    location.getBearing());
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

}
