/*
 * Edits two locally stored lists, the PIS records and the routes, and manages voice files kept on
 * an FTP server. Three radio buttons choose which list view is in front, and the Tambah, Edit and
 * Hapus buttons act on that list by comparing radioButtonSelected with each button's id. A local
 * edit changes the in-memory list, refreshes its adapter and writes the whole list back through
 * FileOps. FTP transfers run on worker threads and report back through runOnUiThread. The ftp and
 * location fields stay null until every requested permission is granted.
 */
package id.drasatro.dataeditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTPFile;

public class MainActivity extends AppCompatActivity {

	/**
	 * Bound in onCreate; the three list views share one spot, and the chosen radio button brings
	 * its own list to the front.
	 */
	TextView textViewLon, textViewLat, textViewCog;
	ListView listViewPIS, listViewRute, listViewMp3;
	RadioButton radioButtonPIS, radioButtonRute, radioButtonMp3;
	
	/**
	 * Made in permissionGranted, so it is null until every permission is granted; onDestroy checks
	 * for that before stopping updates.
	 */
	Location location;
	/**
	 * One FTP client shared by every worker thread here; each operation connects, does its work
	 * and disconnects on its own.
	 */
	LmxFTP ftp;
	
	/**
	 * Latest fix from the location broadcast; the same values are also passed to
	 * dialogs.setLocation.
	 */
	double currentLon, currentLat;
	float currentCog;
	
	/**
	 * Each adapter is built over one of these lists, so every change to a list is followed by that
	 * adapter's notifyChanges to show it; mp3List holds the server listing of Global.MP3_DIR.
	 */
	ArrayList<PISData> pisData = new ArrayList<>();
	ArrayList<RouteList> routeLists = new ArrayList<>();
	ArrayList<FTPFile> mp3List = new ArrayList<>();

	PISDataListAdapter pisDataListAdapter;
	RouteListAdapter routeListAdapter;
	Mp3ListAdapter mp3ListAdapter;

	/**
	 * View id of the chosen radio button; the action buttons compare it with each button's id to
	 * pick the list they act on.
	 */
	int radioButtonSelected;
	DialogClass dialogs;

	/**
	 * Voice-file upload state: the dialog's BATAL button clears threadUploadRunning, the loop
	 * checks it before each file, and fileProgress counts handled files out of fileCount.
	 */
	Thread threadUpload;
	boolean threadUploadRunning;
	ProgressDialog progressDialog;
	/**
	 * Filled by onActivityResult from the picker, then read by uploadMp3Files.
	 */
	Uri[] fileToUpload;
	int fileCount, fileProgress;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		textViewLon = findViewById(R.id.textViewLon);
		textViewLat = findViewById(R.id.textViewLat);
		textViewCog = findViewById(R.id.textViewCog);
		listViewPIS = findViewById(R.id.listViewPIS);
		listViewRute = findViewById(R.id.listViewRute);
		listViewMp3 = findViewById(R.id.listViewMp3);
		radioButtonPIS = findViewById(R.id.radioButtonPIS);
		radioButtonRute = findViewById(R.id.radioButtonRute);
		radioButtonMp3 = findViewById(R.id.radioButtonMp3);
		dialogs = new DialogClass();

		// The local files are read before the adapters are built, so the lists open already
		// filled.
		FileOps.readPISData(pisData);
		pisDataListAdapter = new PISDataListAdapter(this, pisData, listViewPIS);

		FileOps.readRouteData(routeLists);
		routeListAdapter = new RouteListAdapter(this, routeLists, listViewRute);

		mp3ListAdapter = new Mp3ListAdapter(this, mp3List, listViewMp3);

		// The click runs radioButtonPIS, so the PIS list starts in front and radioButtonSelected
		// holds a real id; without it the action buttons would match no branch.
		radioButtonPIS.performClick();
		
		// Comes last, because ftp and location are only created once the permission check passes.
		getPermission();

    }

///BROADCAST //////////////////////////////////////////////////////////////////////////////////////
	
	private BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, so a broadcast without it shows and stores 0 for that
			// value.
			double lon = intent.getDoubleExtra(Location.EXTRA_LOCATION_LON, 0);
			double lat = intent.getDoubleExtra(Location.EXTRA_LOCATION_LAT, 0);
			float cog = intent.getFloatExtra(Location.EXTRA_LOCATION_COG, 0);
			currentLon = lon;
			currentLat = lat;
			currentCog = cog;
			// The dialogs object is given the same fix as the fields above.
			dialogs.setLocation(currentLon, currentLat, currentCog);
			Log.e(Global.TAG,"MainActivity,onReceive: Lon: "+lon+" Lat: "+lat+" Cog: "+cog);
			textViewLon.setText(getText(R.string.tv_lon).toString()+lon);
			textViewLat.setText(getText(R.string.tv_lat).toString()+lat);
			textViewCog.setText(getText(R.string.tv_cog).toString()+cog);
		}
	};	
	
	@Override
	protected void onResume() {
		// The receiver is registered only while the activity is in front; onPause removes it, so
		// fixes that arrive while paused change neither the views nor the fields.
		LocalBroadcastManager.getInstance(this).registerReceiver(locationBroadcastReceiver,new IntentFilter(Location.ACTION_LOCATION_BROADCAST));
		super.onResume();
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(locationBroadcastReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The next onCreate makes a new Location, so this one's GPS updates end here.
		if(location != null) location.stopUpdates();
		super.onDestroy();
	}

///PERMISSION /////////////////////////////////////////////////////////////////////////////////////
	
	private void getPermission(){
		// All eight permissions must be granted before ftp and location are created.
		int readStorage = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
		int writeStorage = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int accessWifi = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_WIFI_STATE);
		int accessNetwork = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_NETWORK_STATE);
		int changeWifi = ContextCompat.checkSelfPermission(this,Manifest.permission.CHANGE_WIFI_STATE);
		int changeNetwork = ContextCompat.checkSelfPermission(this,Manifest.permission.CHANGE_NETWORK_STATE);
		int accessFine = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
		int accessCoarse = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION);
	
		if(readStorage == PackageManager.PERMISSION_GRANTED &&
				writeStorage == PackageManager.PERMISSION_GRANTED &&
				accessWifi == PackageManager.PERMISSION_GRANTED &&
				accessNetwork == PackageManager.PERMISSION_GRANTED &&
				changeWifi == PackageManager.PERMISSION_GRANTED &&
				changeNetwork == PackageManager.PERMISSION_GRANTED &&
				accessFine == PackageManager.PERMISSION_GRANTED &&
				accessCoarse == PackageManager.PERMISSION_GRANTED){
			permissionGranted();
		}else {
			// If any one is missing, all eight are asked for again under request code 10, which
			// onRequestPermissionsResult matches.
			ActivityCompat.requestPermissions(this,new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_WIFI_STATE,
					Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.CHANGE_WIFI_STATE,
					Manifest.permission.CHANGE_NETWORK_STATE,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
					},10);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
		// Only the request made by getPermission is handled.
		if(requestCode == 10){
			boolean granted = true;
			// The loop stops at the first result that is not granted, and the activity then closes
			// instead of running without ftp or location; an empty result array leaves granted
			// true.
			for(int i : grantResults){
				if(i != PackageManager.PERMISSION_GRANTED){
					granted = false;
					break;
				}
			}
			if(granted){
				permissionGranted();
			} else {
				finish();
				System.exit(0);
			}
		}
	}
	
	/**
	 * Reached either straight from getPermission or after the grant; it creates the shared FTP
	 * client and the location source, then calls FileOps.initDir.
	 */
	private void permissionGranted() {
		ftp = new LmxFTP(this);
		location = new Location(this);
		FileOps.initDir();
	}

///BUTTONS ////////////////////////////////////////////////////////////////////////////////////////
	
	public void buttonDownload(View view) {
		downloadData();
	}

	public void buttonUpload(View view) {
		uploadData();
	}

	/**
	 * Dispatches on the chosen list; the voice list has no edit branch, so Edit does nothing while
	 * it is chosen.
	 */
	public void buttonTambah(View view) {
		if(radioButtonSelected == radioButtonPIS.getId()) {
			addDataGPS();
		} else if(radioButtonSelected == radioButtonRute.getId()) {
			addDataRoute();
		} else if (radioButtonSelected == radioButtonMp3.getId()) {
			addMp3File();
		}
	}

	public void buttonEdit(View view) {
		if(radioButtonSelected == radioButtonPIS.getId()) {
			editDataGPS();
		} else if(radioButtonSelected == radioButtonRute.getId()) {
			editDataRoute();
		}
	}

	public void buttonHapus(View view) {
		if(radioButtonSelected == radioButtonPIS.getId()) {
			deleteDataGPS();
		} else if(radioButtonSelected == radioButtonRute.getId()) {
			deleteDataRoute();
		} else if(radioButtonSelected == radioButtonMp3.getId()){
			deleteMp3File();
		}
	}

	public void radioButtonPIS(View view) {
		// bringToFront lifts this list above the other two list views.
		listViewPIS.bringToFront();
		radioButtonSelected = view.getId();
	}

	public void radioButtonRute(View view) {
		listViewRute.bringToFront();
		radioButtonSelected = view.getId();
	}

	public void radioButtonMp3(View view) {
		// Choosing the voice list always fetches the server listing again, which is why the upload
		// and delete flows refresh by clicking this button.
		readMp3Folder();
		listViewMp3.bringToFront();
		radioButtonSelected = view.getId();
	}

///THREADS ////////////////////////////////////////////////////////////////////////////////////////
	
	private void downloadData() {
		// Fetches Global.PIS_DATA and Global.ROUTE_LIST from the server into their temp names
		// under Global.EX_STOR_PATH; the toast reports success only when both downloads return
		// true.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean success1 = false;
				boolean success2 = false;
				try {
					ftp.connect(Global.FTP_IP_SERVER, Global.FTP_PORT, Global.FTP_USERNAME, Global.FTP_PASSWORD);
					// If this download throws, the next one is skipped and both flags are set to
					// false.
					success1 = ftp.downloadFile(Global.PIS_DATA, Global.EX_STOR_PATH+File.separator+Global.PIS_DATA_TEMP);
					success2 = ftp.downloadFile(Global.ROUTE_LIST, Global.EX_STOR_PATH+File.separator+Global.ROUTE_LIST_TEMP);
					ftp.disconnect();
				} catch (Exception e) {
					success1 = false;
					success2 = false;
					e.printStackTrace();
				} finally {
					// Runs in finally so the lists are always reloaded from the local files,
					// whether or not the download worked; on the UI thread, as the lists are shown.
					final boolean finalSuccess1 = success1;
					final boolean finalSuccess2 = success2;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FileOps.readPISData(pisData);
							FileOps.readRouteData(routeLists);
							pisDataListAdapter.notifyChanges();
							routeListAdapter.notifyChanges();
							Toast.makeText(getApplicationContext(), "Download " + ((finalSuccess1 && finalSuccess2) ? "sukses" : "gagal"), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};
		Thread downloadThread = new Thread(runnable);
		downloadThread.start();
	}

	private void readMp3Folder() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// files stays null if the connect or the listing throws; the UI step then keeps
				// the old list but still refreshes the view and reports failure.
				boolean success = false;
				FTPFile[] files = null;
				try {
					ftp.connect(Global.FTP_IP_SERVER, Global.FTP_PORT, Global.FTP_USERNAME, Global.FTP_PASSWORD);
					files = ftp.listFile(Global.MP3_DIR);
					// The count and each name are only logged; the list itself is replaced on the
					// UI thread below.
					int count = files.length;
					Log.e(Global.TAG,"MainActivity,run: Count: "+count);
					for(int i=0; i<count; i++){
						Log.e(Global.TAG,"MainActivity,run: File: "+files[i].getName());
					}
					ftp.disconnect();
					// Set only after the disconnect returns, so a failure at any step before it
					// reports failure.
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					final boolean finalSuccess = success;
					final FTPFile[] finalFiles = files;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The shown list changes on the UI thread only.
							if(finalFiles != null) {
								mp3List.clear();
								mp3List.addAll(Arrays.asList(finalFiles));
							}
							mp3ListAdapter.notifyChanges();
							Toast.makeText(getApplicationContext(), "Mengambil daftar suara " + (finalSuccess ? "sukses" : "gagal"), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};
		Thread readThread = new Thread(runnable);
		readThread.start();
	}
	
	/**
	 * Sends the local temp files to the server under their server names; nothing is reloaded
	 * afterwards, because the local lists are unchanged.
	 */
	private void uploadData() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean success1 = false;
				boolean success2 = false;
				try {
					ftp.connect(Global.FTP_IP_SERVER, Global.FTP_PORT, Global.FTP_USERNAME, Global.FTP_PASSWORD);
					success1 = ftp.uploadFile(Global.EX_STOR_PATH+File.separator+Global.PIS_DATA_TEMP,Global.PIS_DATA);
					success2 = ftp.uploadFile(Global.EX_STOR_PATH+File.separator+Global.ROUTE_LIST_TEMP,Global.ROUTE_LIST);
					ftp.disconnect();
				} catch (Exception e) {
					success1 = false;
					success2 = false;
					e.printStackTrace();
				} finally {
					final boolean finalSuccess1 = success1;
					final boolean finalSuccess2 = success2;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Upload " + ((finalSuccess1 && finalSuccess2) ? "sukses" : "gagal"), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};
		Thread uploadThread = new Thread(runnable);
		uploadThread.start();
	}

///GPS LOCATION FILE //////////////////////////////////////////////////////////////////////////////
	
	private void editDataGPS() {
		// An empty list has nothing to edit.
		if(pisDataListAdapter.getCount() <= 0) return;
		// The dialog starts from the selected item; SIMPAN puts its result back at the selected
		// position, refreshes the view and rewrites the whole file, while BATAL only closes the
		// dialog.
		AlertDialog.Builder dialogBuilder = dialogs.dialogEditGPS(this,(PISData) pisDataListAdapter.getSelectedItem());
		dialogBuilder.setTitle("EDIT LOKASI GPS");
		dialogBuilder.setPositiveButton("SIMPAN", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				pisData.set(pisDataListAdapter.getSelectedPosition(),dialogs.dialogEditGPSResult());
				pisDataListAdapter.notifyChanges();
				FileOps.writePISData(pisData);
			}
		});
		dialogBuilder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.show();
	}
	
	private void addDataGPS() {
		AlertDialog.Builder dialogBuilder = dialogs.dialogAddGPS(this);
		dialogBuilder.setTitle("TAMBAH LOKASI GPS");
		dialogBuilder.setPositiveButton("SIMPAN", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				// A new record goes at the end of the list and is saved with the others at once.
				pisData.add(dialogs.dialogAddGPSResult());
				pisDataListAdapter.notifyChanges();
				FileOps.writePISData(pisData);
			}
		});
		dialogBuilder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.show();
	}
	
	private void deleteDataGPS() {
		// The check keeps remove from being called on an empty list.
		if(pisDataListAdapter.getCount() <= 0) return;
		// Removes the entry at the adapter's selected position and then rewrites the whole file,
		// so the file always matches the list shown.
		pisData.remove(pisDataListAdapter.getSelectedPosition());
		pisDataListAdapter.notifyChanges();
		FileOps.writePISData(pisData);
	}

///ROUTE LIST FILE ////////////////////////////////////////////////////////////////////////////////
	
	private void editDataRoute() {
		if(routeListAdapter.getCount() <= 0) return;
		// The same flow as the GPS edit, applied to routeLists and FileOps.writeRouteData.
		AlertDialog.Builder dialogBuilder = dialogs.dialogEditRoute(this,(RouteList) routeListAdapter.getSelectedItem());
		dialogBuilder.setTitle("EDIT RUTE");
		dialogBuilder.setPositiveButton("SIMPAN", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				routeLists.set(routeListAdapter.getSelectedPosition(),dialogs.dialogEditRouteResult());
				routeListAdapter.notifyChanges();
				FileOps.writeRouteData(routeLists);
			}
		});
		dialogBuilder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.show();
	}
	
	private void addDataRoute() {
		AlertDialog.Builder dialogBuilder = dialogs.dialogAddRoute(this);
		dialogBuilder.setTitle("TAMBAH RUTE");
		dialogBuilder.setPositiveButton("SIMPAN", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				// Appends to the end of the list, like addDataGPS.
				routeLists.add(dialogs.dialogAddRouteResult());
				routeListAdapter.notifyChanges();
				FileOps.writeRouteData(routeLists);
			}
		});
		dialogBuilder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.show();
	}
	
	private void deleteDataRoute() {
		if(routeListAdapter.getCount() <= 0) return;
		// Removes the selected route and rewrites the route file.
		routeLists.remove(routeListAdapter.getSelectedPosition());
		routeListAdapter.notifyChanges();
		FileOps.writeRouteData(routeLists);
	}

///MP3 ////////////////////////////////////////////////////////////////////////////////////////////
	
	private void addMp3File() {
		// Opens the system picker for any audio type with multiple selection allowed; the choice
		// comes back in onActivityResult under Global.OPEN_FILE_REQ_CODE.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.setType("audio/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, Global.OPEN_FILE_REQ_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// A cancelled pick or another request code is ignored.
		if(requestCode == Global.OPEN_FILE_REQ_CODE && resultCode == Activity.RESULT_OK){
			// Several picked files arrive in ClipData, while a single one may arrive only in
			// getData; both cases fill fileToUpload and start the upload.
			ClipData clipData = data.getClipData();
			if(clipData != null){
				int count = clipData.getItemCount();
				fileToUpload = new Uri[count];
				for(int i=0; i<count; i++){
					fileToUpload[i] = clipData.getItemAt(i).getUri();
					Log.e(Global.TAG,"MainActivity,onActivityResult: File "+i+", Path: "+fileToUpload[i]);
				}
				uploadMp3Files();
			} else if(data.getData() != null){
				fileToUpload = new Uri[1];
				fileToUpload[0] = data.getData();
				Log.e(Global.TAG,"MainActivity,onActivityResult: File: "+fileToUpload[0]);
				uploadMp3Files();
			}

		}
	}

	/**
	 * Uploads every picked file into Global.MP3_DIR on one worker thread, showing the count done
	 * in a progress dialog.
	 */
	private void uploadMp3Files() {
		fileCount = fileToUpload.length;
		fileProgress = 0;
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Upload file suara");
		progressDialog.setMessage("");
		progressDialog.setCanceledOnTouchOutside(false);
		// Touching outside or pressing back cannot close the dialog; only BATAL stops the loop,
		// and only before the next file starts.
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		// Progress is the number of files already handled; with 3 files the dialog shows 0/3, 1/3
		// and 2/3 as each file starts.
		progressDialog.setMax(fileCount);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "BATAL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				threadUploadRunning = false;
			}
		});
		progressDialog.show();

		threadUploadRunning = true;
		threadUpload = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A failed connect is only logged; the loop still runs, and each upload's
					// exception is caught for that file alone.
					ftp.connect(Global.FTP_IP_SERVER, Global.FTP_PORT, Global.FTP_USERNAME, Global.FTP_PASSWORD);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stops when every file is handled or BATAL has cleared threadUploadRunning.
				while(fileProgress < fileCount && threadUploadRunning){
					final int progress = fileProgress;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.setMessage(progress+"/"+fileCount);
							progressDialog.setProgress(progress);
						}
					});
					try {
						File file = new File(fileToUpload[fileProgress].getPath());
						// The remote name under VOC is the provider's display name of the file, or
						// else the last path segment of the URI: ".../song.mp3" becomes "VOC/song.mp3".
						String name = file.getName();
						Cursor cursor = getContentResolver().query(fileToUpload[fileProgress], new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
						if(cursor != null) {
							if(cursor.moveToFirst()) name = cursor.getString(0);
							cursor.close();
						}
						String path = Global.MP3_DIR+File.separator+name;
						ftp.uploadFile(fileToUpload[fileProgress],path);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The counter moves on even when a file fails, so one bad file does not stop
					// the rest.
					fileProgress++;
				}
				ftp.disconnect();
				progressDialog.dismiss();
				// Reloads the server listing so that the new files appear.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//read file in folder
						radioButtonMp3.performClick();
					}
				});
			}
		});
		threadUpload.start();
	}

	private void deleteMp3File() {
		// An empty list has nothing to delete.
		if(mp3ListAdapter.getCount() <= 0) return;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The selected item is read on the worker thread, and its name builds both the
				// remote path under Global.MP3_DIR and the text of the result toast.
				FTPFile ftpFile = (FTPFile) mp3ListAdapter.getSelectedItem();
				boolean success = false;
				try {
					ftp.connect(Global.FTP_IP_SERVER, Global.FTP_PORT, Global.FTP_USERNAME, Global.FTP_PASSWORD);
					String path = Global.MP3_DIR+File.separator+ftpFile.getName();
					// success comes from deleteFile; an exception during the connect, the delete
					// or the disconnect reports failure instead.
					success = ftp.deleteFile(path);
					ftp.disconnect();
				} catch (Exception e) {
					success = false;
					e.printStackTrace();
				} finally {
					final boolean finalSuccess = success;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Menghapus file " + ftpFile.getName() + " " + (finalSuccess ? "sukses" : "gagal"), Toast.LENGTH_SHORT).show();
							//read directory and notify
							radioButtonMp3.performClick();
						}
					});
				}
			}
		};
		Thread deleteThread = new Thread(runnable);
		deleteThread.start();
	}

}
