/*
 * Lets the user download one of up to three offline map packs for the current destination, unpack
 * the tiles onto external storage, and switch offline maps on or off. init reads the destination
 * code and the stored or bundled pack list, then labels the download buttons. A button click sets
 * fileUrl, currentFilecode and itemCount before getContent starts a background thread that
 * downloads, unzips and finally dismisses the progress dialog. The thread reports back through the
 * shared flags userCancel and noValidFile and through mProgressStatus, which mHandler posts to the
 * dialog on the UI thread. Dismissal leads to onDismiss, whose result alert calls
 * onClick(DialogInterface, int) to mark the pack as downloaded and save the list.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OfflineSettingsActivity extends Activity implements
		DialogInterface.OnClickListener, View.OnClickListener, DialogInterface.OnDismissListener {

	private static final int SELECT_DESCRIPTION = 1;
    private static final int SELECT_IMAGE = 2;

	private String mCatName;
	private TravelItem mIntroItem;
	private boolean mFastScrollEnabled;
	private boolean mSearchEnabled;
	private boolean mLocationEnabled;
	private String mTitle; // Menu title

	private ListView listView;
	private MenuScreen2Adapter mListAdapter;

	// Saved action intents associated with travel items
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	/**
	 * List of offline map packs read by loadTlc; its first three items drive the three download
	 * buttons, and it is written back after a successful download.
	 */
	TravelContent mTravelContent = null;
	final List<String> StringListe = new LinkedList<String>();
	private Handler mHandler = new Handler();
		
	private ProgressDialog dialog ;
		
	private String textForDialog;
	private String session_id;
	private String agbLink ;

	String[] countries_codes;
	
	// Progressbar
	ProgressDialog progressDialog;
    int mProgressStatus = 0;
    /**
     * Content length reported by the server, or -1 when unknown; unpackZip divides it by 13000 to
     * estimate the entry count, so -1 gives an estimate of 0.
     */
    int mFullFileSize = 0;
    boolean sendingOK = true;
    /**
     * Index 0 to 2 of the pressed download button, used after a successful download to disable
     * that same button.
     */
    int itemCount = 0;
    /**
     * Code of the pack being downloaded; onClick(DialogInterface, int) finds the item again by
     * this code to mark it.
     */
    private String currentFilecode = "0";
    
    // je nachdem ob direkt unten dialog erscheinen soll
    boolean noValidFile = false;
    boolean noInternet = false;    
    /**
     * Set by the cancel button on the UI thread and checked by the download loop after each
     * 1024-byte chunk; while it is set, onDismiss shows no result alert.
     */
    boolean userCancel = false;
    
	/**
	 * Base address; init appends the destination code and a slash, so a code of "ab" gives the
	 * base followed by "ab/", and onClick then appends the pack file name.
	 */
	private String serverUrl = "http://offmaps.guide.example/";
	// aktuelle datei url
	private String fileUrl = null;    
	// code of the destination
	private String destinationCode;   
    
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Title
		if( getString( R.string.hide_title ).equals( "yes" )) {
			// requestWindowFeature must run before any content view is set, which is why init, and
			// with it setContentView, comes last.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		getIntent().getExtras();
		
		mTitle = getString( R.string.offlinemaps_headline ); 		

		requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle( mTitle );

		init(); 

	}


	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}


	/**
	 * Reads the destination code from the first item of the bundled main content; if that read
	 * fails, serverUrl keeps no destination code. setContentView must run before loadTlc, because
	 * loadTlc looks up views.
	 */
	void init() {
		// read start page
		try {
			TravelContent mainContent = TravelContentRepository.readContent(getResources(), R.raw.main,null );
			TravelItem mainItem = mainContent.getTravelItems().get(0);
			destinationCode = mainItem.getCode();
			serverUrl = serverUrl + destinationCode+"/";
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.main_offline_settings );
		
				
		loadTlc();
		
		boolean mapsExists = false;
		
		Button chooseButton1 = (Button) findViewById(R.id.offlinemap_download_1);
		chooseButton1.setText(mTravelContent.getTravelItems().get(0).getDescription());
		chooseButton1.setOnClickListener(this);
		// A non-null type marks a pack as already downloaded (onClick(DialogInterface, int) sets
		// it to "1"). A downloaded pack disables its own button and every button before it, so a
		// downloaded third pack disables all three.
		if (mTravelContent.getTravelItems().get(0).getType() != null) {
			chooseButton1.setEnabled(false);
			mapsExists = true;
		}
		
		Button chooseButton2 = (Button) findViewById(R.id.offlinemap_download_2);
		// Buttons beyond the list size are hidden; with a single pack, only the first button
		// shows.
		if (mTravelContent.getTravelItems().size() >1) {
			chooseButton2.setText(mTravelContent.getTravelItems().get(1).getDescription());
			chooseButton2.setOnClickListener(this);
			if (mTravelContent.getTravelItems().get(1).getType() != null) {
				chooseButton1.setEnabled(false);
				chooseButton2.setEnabled(false);
				mapsExists = true;
			}
		}
		else
			chooseButton2.setVisibility(View.GONE);
		
		Button chooseButton3 = (Button) findViewById(R.id.offlinemap_download_3);
		if (mTravelContent.getTravelItems().size() >2) {
			chooseButton3.setText(mTravelContent.getTravelItems().get(2).getDescription());
			chooseButton3.setOnClickListener(this);
			if (mTravelContent.getTravelItems().get(2).getType() != null) {
				chooseButton1.setEnabled(false);
				chooseButton2.setEnabled(false);
				chooseButton3.setEnabled(false);
				mapsExists = true;
			}
		}
		else
			chooseButton3.setVisibility(View.GONE);
		
		// The downloaded-maps section stays visible only when at least one pack has a type.
		if (!mapsExists) {
			// remove activation
			View layoutView = findViewById(R.id.maps_exists);
			layoutView.setVisibility(View.GONE);
		}
		
		initFooter();
	}

	void initFooter(){
		
		ViewStub viewStub = (ViewStub) findViewById(R.id.footer_stub);
		viewStub.setLayoutResource(R.layout.footer_text);
		View footerView = viewStub.inflate();

		TextView footerText = (TextView) footerView.findViewById(R.id.footer_text);
		footerText.setText(mTitle);
		FooterHelper.adaptHome(this, footerView);
		
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.offlinemap_download_1) {
			// The pack's cat value has its .db part turned into .zip and gets an android_ prefix,
			// so "city.db" is fetched as android_city.zip under serverUrl.
			fileUrl = serverUrl + "android_" + mTravelContent.getTravelItems().get(0).getCat().replaceAll(".db", ".zip");
			currentFilecode = mTravelContent.getTravelItems().get(0).getCode();
			itemCount = 0;
			getContent();
		}
		else if (v.getId() == R.id.offlinemap_download_2) {
			fileUrl = serverUrl + "android_" + mTravelContent.getTravelItems().get(1).getCat().replaceAll(".db", ".zip");
			currentFilecode = mTravelContent.getTravelItems().get(1).getCode();
			itemCount = 1; 
			getContent();
		}
		else if (v.getId() == R.id.offlinemap_download_3) {
			fileUrl = serverUrl + "android_" + mTravelContent.getTravelItems().get(2).getCat().replaceAll(".db", ".zip");
			currentFilecode = mTravelContent.getTravelItems().get(2).getCode();
			itemCount = 2;
			getContent();
		}

	}
	/**
	 * Returns false when there is no connectivity service, no active network, or the lookup
	 * throws; otherwise reports whether the active network is connected or connecting.
	 */
	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null || cm.getActiveNetworkInfo() == null) {
				return false;
			}
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (Exception e) {
			Log.d("OfflineSettingsAction","no connection available: " + e.getMessage());
			return false;
		}
	}
	
	
	
	public void getContent(){
		// Without a network only a toast appears and no dialog is opened, so onDismiss is not
		// reached.
		if (!isOnline()) {
			Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
		}
		else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(R.string.p_data_load));
			// The back key cannot close the dialog. Only the cancel button or the thread's dismiss
			// ends it. A dialog button press also closes the dialog, so after a cancel onDismiss
			// sees userCancel and shows nothing.
			progressDialog.setCancelable(false);
			progressDialog.setOnDismissListener(this);
			userCancel = false;
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					userCancel = true;
				}
			};
			
			progressDialog.setButton(getString(R.string.offlinemaps_download_cancel), listener);
			progressDialog.show();
			Log.d("OfflineSettingsActivity", "Offmaps serverUrl "+fileUrl);		
			new Thread(new Runnable() {
		        public void run() {
					try
			        {
						URL url = new URL(fileUrl);

						// Everything is written to an osmdroid folder on external storage; the
						// .tmp file is renamed to .zip only after the whole body has been read.
						File sdCard = Environment.getExternalStorageDirectory();
						File dir = new File (sdCard.getAbsolutePath() + "/osmdroid");
						Log.d("OffmapsSetting","Path "+dir.getPath());
						dir.mkdirs();
						
						//create the new connection
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

						//set up some things on the connection
						urlConnection.setRequestMethod("GET");
						urlConnection.setDoOutput(false);			
						//and connect!
						urlConnection.connect();
						
						FileOutputStream f = new FileOutputStream(new File(dir, "android_offmaps_" +destinationCode + ".tmp"));

						InputStream in = urlConnection.getInputStream();

						final int fullsize = urlConnection.getContentLength();
						mFullFileSize = fullsize;
						// Progress is counted in whole megabytes: 25,000,000 bytes gives a maximum
						// of 25, and after 12,500,000 bytes the posted progress is 12.
						progressDialog.setMax(fullsize/1000000);
						// A declared length below 1000 bytes marks the file invalid, though it is
						// still downloaded and unpacked; -1 means the server sent no length, and
						// that case is checked after the loop.
						if (fullsize != -1 && fullsize < 1000)
							noValidFile = true;
						Log.d("OfflineSettingsActivity", "Offmaps fullsize "+fullsize);
						//Read bytes to the Buffer until there is nothing more to read
						int loaded = 0;
						int l = 0;
						byte[] buf = new byte[1024];
						while ((l=in.read(buf))>0) {
							f.write(buf,0,l);
							loaded += l;
							
							// On cancel the streams are closed and the partial file is removed.
							// The thread then returns without dismissing, since the cancel button
							// already closed the dialog.
							if (userCancel)
							{
								f.close();
								//Close all connection after doing task
								in.close();
								urlConnection.disconnect();
								mProgressStatus = 0;
								// Delete the partial file
								new File(dir, "android_offmaps_" +destinationCode + ".tmp").delete();
								
								return;
							}
							else
							{
								mProgressStatus = loaded/1000000;
								// Updates go through mHandler, which was created with the activity
								// on the main thread, so the dialog is touched only there.
								mHandler.post(new Runnable() {
			                        public void run() {
										progressDialog.setProgress(mProgressStatus);
			                        }
			                    });
							}
						}

						f.close();				
						// without a content length the size is checked once loaded
						if (fullsize == -1 && loaded < 1000)
							noValidFile = true;
						Log.d("OfflineSettingsActivity", "Offmaps loaded "+loaded);
						File from      = new File(dir, "android_offmaps_" +destinationCode + ".tmp");
						File to    = new File(dir, "android_offmaps_" +destinationCode + ".zip");
						from.renameTo(to);
						mHandler.post(new Runnable() {
													
													@Override
													public void run() {
														progressDialog.setMessage(getString(R.string.p_data_extract));
													}
												});						
						// unpackZip runs on this same background thread and the zip is deleted
						// afterwards; any exception on the way sets noValidFile so that the error
						// alert appears.
						unpackZip(progressDialog, dir.getPath()+"/", "android_offmaps_" +destinationCode + ".zip");
						// zip datei entsorgen

						to.delete();
						
					} catch (Exception e) {
						e.printStackTrace();
						noValidFile = true;

			        }	
					// Dismissing here, after both success and error, triggers onDismiss, which
					// picks the result alert from the flags.
					progressDialog.dismiss();
		        }

		      }).start();
		}		
		
	}
	
		
    
	/**
	 * Percentage of lines out of gesamt, rounded: 3 of 8 gives 37.5, which rounds to 38. With
	 * gesamt 0 the float division gives Integer.MAX_VALUE for positive lines and 0 when both are
	 * 0.
	 */
	public int countProgress(int gesamt, int lines) {
		return Math.round(((float)lines / (float)gesamt) * 100);
	}
	    
	
	// listener für die progressbar bzw. fensterchen, als es geschlossen wird
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Does nothing after a cancel. Otherwise noInternet restarts at SplashActivity with an
		// Internet extra, noValidFile shows an error alert, and success shows the loaded message.
		if (!userCancel) { // nur wenn nicht abgebrochen wurde
			if (noInternet) {
				// restart the application
				  Intent intent = new Intent(getApplicationContext(),
					SplashActivity.class); 
					intent.putExtra("Internet", "Internet Problem");
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					getApplicationContext().startActivity(intent);
			}
			else if (noValidFile) {

				// Both alerts use this activity as their button listener, so pressing Ok runs
				// onClick(DialogInterface, int), which branches on the same noValidFile.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Technischer Fehler F0Z")
			       .setCancelable(false)
			       .setPositiveButton("Ok", this);
				alert = builder.create();			      
				alert.show();
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.offlinemaps_loaded)
			       .setCancelable(false)
			       .setPositiveButton("Ok", this);
				
				alert = builder.create();
				alert.show();
			}
		}
		
	}
	/**
	 * Holds the most recent result alert built by onDismiss.
	 */
	AlertDialog alert;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!noValidFile) {
			Log.d("OfflineSettingsAction", "save offmaps");
			try{
				// The item is found again by currentFilecode and given type "1", which init reads
				// as already downloaded the next time the screen opens.
				TravelItem ti = mTravelContent.getTravelItemsFromCode( new String[]{currentFilecode} ).get( 0 );
				ti.setType("1");
				Log.d("OfflineSettingsActivity",ti.toString());
				// disable button
				if (itemCount == 0) {
					Button chooseButton = (Button) findViewById(R.id.offlinemap_download_1);
					chooseButton.setEnabled(false);
				}
				else if (itemCount == 1) {
					Button chooseButton = (Button) findViewById(R.id.offlinemap_download_2);
					chooseButton.setEnabled(false);					
				}
				else if (itemCount == 2) {
					Button chooseButton = (Button) findViewById(R.id.offlinemap_download_3);
					chooseButton.setEnabled(false);
				}
				
				// Writing isOffmap switches offline maps on, which the toggle check below
				// reflects; offlinemap stores the list with its new type, and loadTlc reads that
				// list first.
				TravelContentRepository.writeContent( this, "isOffmap", mTravelContent );
				TravelContentRepository.writeContent( this, "offlinemap", mTravelContent );
				final ToggleButton toggle = (ToggleButton) findViewById(R.id.offline_togglebutton);
				toggle.setChecked(true);
				
				View layoutView = findViewById(R.id.maps_exists);
				layoutView.setVisibility(View.VISIBLE);				
				
				FooterHelper.showHome(this);
				
			} catch( Exception ex ) {
				Log.e( getClass().getName(), "Offmap failed to write isOffmap", ex );
			}
			
		}
		else {
			Log.d("OfflineSettingsAction", "Offmap error, dont save");
			// The flag is cleared here because getContent does not reset it, so the next download
			// would otherwise still count as invalid.
			noValidFile = false;
		}
		
		
	}

	
	/**
	 * Loads the tlc files with the contents and displays it on the screen
	 */
	private void loadTlc() {
		
		// Prefers the list stored under offlinemap, which carries the types set after downloads;
		// if that list is empty, the bundled list is used and the downloaded-maps section is
		// hidden.
		try {
			mTravelContent = TravelContentRepository.readContent(this, "offlinemap" );
			if( mTravelContent.getTravelItems() == null || mTravelContent.getTravelItems().size() == 0 ) {
				mTravelContent = TravelContentRepository.readContent( getResources(), R.raw.offlinemap, null );
				
				// hide form
				View layoutView = findViewById(R.id.maps_exists);
				layoutView.setVisibility(View.GONE);
			}
			
			// Set headlines to "hl"
			List<TravelItem> travelItems = mTravelContent.getTravelItems();
			for( int i = 0; i < travelItems.size(); i++ ) {
				travelItems.get( i ).setHeadline( "hl" );
			}
			
			// check if map active
			try {
				// A stored isOffmap list with at least one item means offline maps are on; any
				// read failure leaves the toggle unchecked.
				TravelContent mOffmap = TravelContentRepository.readContent(this, "isOffmap" );
				if (mOffmap != null && mOffmap.getTravelItems() != null && mOffmap.getTravelItems().size() > 0)
				{
					// activate
					final ToggleButton toggle = (ToggleButton) findViewById(R.id.offline_togglebutton);
					toggle.setChecked(true);								
				}
				
			} catch (Exception e) {
				// is not selected
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * Handles the Click Action Event of datenloeschen button
	 * @param v Button clicked
	 */
	public void onDeleteClicked(View v) {
		deleteEntryConfirm();
	}
	
	private void deleteMapData(){
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File (sdCard.getAbsolutePath() + "/osmdroid");
		File mapFile = new File(dir, "android_offmaps_" +destinationCode + ".zip" );
		// the zip is deleted once unpacked, so a missing one counts as deleted
		boolean delMapPack = mapFile.delete() || !mapFile.exists();
		// The saved lists are removed too. The toggle is unchecked either way, but finish runs
		// only when all three deletions succeed; otherwise a toast names the first failure: DEL01
		// for the map pack, DEL02 for isOffmap, DEL03 for offlinemap.
		boolean delIsOffmap = this.deleteFile("isOffmap");
		boolean delOfflinemap = this.deleteFile("offlinemap");
		
		final ToggleButton toggle = (ToggleButton) findViewById(R.id.offline_togglebutton);
		toggle.setChecked(false);
		
		if (delMapPack && delIsOffmap && delOfflinemap) {
			finish();
		}
		else {
			if (!delMapPack)
				Toast.makeText(this,getString(R.string.error_occurred)+" DEL01",Toast.LENGTH_LONG).show();
			else if (!delIsOffmap)
				Toast.makeText(this,getString(R.string.error_occurred)+" DEL02",Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this,getString(R.string.error_occurred)+" DEL03",Toast.LENGTH_LONG).show();

		}
	}
	
	/**
	 * Asks before deleting; only the yes button reaches deleteMapData, while no just cancels the
	 * dialog.
	 */
	private void deleteEntryConfirm(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.offlinemaps_delete_map_confirm)
	       .setCancelable(false)
	       .setPositiveButton( R.string.dialog_yes,
	    	    	   new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int id) {
							deleteMapData();
						}
					})
			.setNegativeButton( R.string.dialog_no,
						    	new DialogInterface.OnClickListener() {
							
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/***
	 * Handles the Click Action Event of the offline toggle button
	 * @param v Button clicked
	 */
	public void onToggleClicked(View v) {
		// Zustand prüfen
		final ToggleButton toggle = (ToggleButton) v;
	    // Checked writes the current list under isOffmap and closes the screen. Unchecked removes
	    // isOffmap and closes only if the removal succeeded; otherwise the screen stays open with
	    // an error toast.
	    boolean on = toggle.isChecked();
	    if (on) {
	    	try
	    	{
	    		TravelContentRepository.writeContent( this, "isOffmap", mTravelContent );
	    		Toast.makeText(this,getString(R.string.offlinemaps_active),Toast.LENGTH_SHORT).show();
	    		FooterHelper.showHome(this);
	    		finish();
	    	} catch( Exception ex ) {
	    		Toast.makeText(this,getString(R.string.error_occurred),Toast.LENGTH_LONG).show();
	    		ex.printStackTrace();
	    	}
	    }
	    else {
	    	if (TravelContentRepository.deleteContent( this, "isOffmap" )) {
	    		Toast.makeText(this,getString(R.string.offlinemaps_inactive),Toast.LENGTH_SHORT).show();
	    		FooterHelper.showHome(this);
	    		finish();
	    	}
	    	else {
	    		Toast.makeText(this,getString(R.string.error_occurred),Toast.LENGTH_LONG).show();
	    	}
	    }
	}
	
	
	/**
	 * Extracts the zip at path+zipname into a tiles folder under path and adds .tile to every file
	 * name. The progress maximum is estimated as mFullFileSize/13000, so a 26,000,000-byte
	 * download expects 2000 entries.
	 */
	private void unpackZip(final ProgressDialog pProgressDialog, String path, final String zipname) throws Exception
    {       

        InputStream is;       
        ZipInputStream zis;       
        String outPath = path + "tiles/";       
        new File(path).mkdirs();       
        String filename;       
        is = new FileInputStream(path + zipname);       
        zis = new ZipInputStream(new BufferedInputStream(is));          
        ZipEntry ze;
        // für das lesen auf 1024
        byte[] buffer = new byte[1024];       
        int count;
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        mHandler.post(new Runnable() {
        	public void run() {
        		progressDialog.setMessage(getString(R.string.p_data_extract));
        		progressDialog.setMax(mFullFileSize/13000); // estimated number of entries
        		progressDialog.setProgress(1);
        	}
        });
        
        // Canonical paths resolve .. segments, so an entry such as ../x lands outside tilesRoot
        // and is skipped; the trailing separator stops a sibling folder such as tiles2 from
        // passing the prefix check.
        String tilesRoot = new File(outPath).getCanonicalPath() + File.separator;
        mProgressStatus = 0;
        while ((ze = zis.getNextEntry()) != null)        
        {           
            filename = ze.getName();            
            
            // skip entries that would end up outside the tiles folder
            if (!(new File(outPath + filename).getCanonicalPath() + File.separator).startsWith(tilesRoot))
            {
                zis.closeEntry();
                continue;
            }
          
            if (!ze.isDirectory())                  
            {
            	// Zum Schreiben in Datein
            	FileOutputStream fileOut = new FileOutputStream(outPath+filename + ".tile");
            	try {
                // Each chunk passes through baos and is cleared after writing, so baos never holds
                // more than one 1024-byte read.
                while ((count = zis.read(buffer)) != -1)                    
                {     
                	// in einen Puffer schreiben
                	 baos.write(buffer, 0, count);
                	 // in eine Datei
                	 fileOut.write(baos.toByteArray());
                	// und der Puffer gelöscht
                	 baos.reset();
                }                                                       
            	} finally {
                fileOut.close();
            	}
            }           
            else           
            {                   
                new File(outPath+filename).mkdirs();                                            
            }            
            zis.closeEntry();
            // Progress counts every entry, directories as well as files; once it passes the
            // estimated maximum, the message switches to the import text.
            mProgressStatus += 1;
			mHandler.post(new Runnable() {
		        public void run() {
		        	progressDialog.setProgress(mProgressStatus);
		        	if (mProgressStatus > progressDialog.getMax())
		        		progressDialog.setMessage(getString(R.string.p_data_import));
		        }
		    });
        }    
        
        zis.close();
        baos.close();
       
    }
}
