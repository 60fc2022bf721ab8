/*
 * Shows a grid of downloadable apps whose list is fetched as JSON from Constants.appListUrl. When
 * the user taps an entry, it either launches a matching app that is already installed or downloads
 * that app's APK and passes it to the system installer. onCreateView starts
 * DownloadApplicationList, whose onPostExecute fills appData and attaches AppsAdapter and the
 * click listener. The listener collects the labels of launcher apps, compares them loosely with
 * the item's name, and on no match runs InstallApplication when storage permission is granted.
 * InstallApplication streams the file into the app's files directory behind a progress dialog and
 * opens it through FileProvider. The fields appData, appNames, pkgnames, applicationName,
 * isInstalled and install carry state between these steps.
 */
package com.cyritor.sstptv;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyritor.sstptv.Config.Constants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAppListFragment extends Fragment{

	private static final String TAG = "DownloadAppListFragment";
	GridView gridView;
	View view;
	PackageManager packageManager;
	AppsAdapter appsAdapter;
	
	/**
	 * Kept in a field so the progress dialog's Cancel button can cancel the running download.
	 */
	private InstallApplication install = null;
    /**
     * Carry the match result from the label search to the launch step within one click;
     * isInstalled is set back to false after each click.
     */
    String applicationName = null;
	boolean isInstalled = false;
    /**
     * Installed launcher labels, and a map from label to package name, gathered at click time to
     * find an installed match.
     */
    ArrayList<String> appNames = new ArrayList<String>();
    HashMap<String,String> pkgnames = new HashMap<String,String> ();
    /**
     * Request code passed with the storage permission request.
     */
    final static private int APPS_REQUEST_CODE=1222;
	/**
	 * Data source for AppsAdapter; cleared and refilled on each successful list download.
	 */
	ArrayList<AppListItem> appData = new ArrayList<AppListItem>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.system_apps_grid, container,false);
		
		
		try
		{
			// The title view is looked up in the host activity's layout, not this fragment's view;
			// a missing view or font is caught so the list still loads.
			TextView titleView=getActivity().findViewById(R.id.myapps1);
			Typeface font=Typeface.createFromAsset(getActivity().getAssets(), "santor.otf");
			titleView.setTypeface(font);
			titleView.setText("USER APPS");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// The list is fetched off the main thread, and onPostExecute then builds the grid on
			// the main thread.
			new DownloadApplicationList().execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return view;
	}
	
	

	
	
	/**
	 * Reads appData directly, so the grid size always follows the current list.
	 */
	public class AppsAdapter extends BaseAdapter
	{
		
		
	    private LayoutInflater layoutInflater;
	    private Context context;

	    int count;

	    public AppsAdapter(Context context) {
	        this.layoutInflater = LayoutInflater.from(context);
	       
	    }

	    @Override
	    public Object getItem(int position) {
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public int getCount() {
	        return appData != null ? appData.size() : 0;
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			

			 // Inflates a cell only when no recycled view is offered; otherwise it reuses the old
			 // cell and overwrites its text and image.
			 if (convertView == null) {
			        convertView = layoutInflater.inflate(R.layout.apps_grid_item, null);
			    }
			  
			    try {
			    	ImageView logo = convertView.findViewById(R.id.app_logo);
			    	
			    	
					
					
					TextView title = convertView.findViewById(R.id.app_name);
					AppListItem data = appData.get(position);
					 title.setText(data.getAppName());
					
					 
					   
					
				    	if (logo != null)
				        {
							
				    		// Picasso loads the logo asynchronously and shows placefinal until it
				    		// arrives.
				    		Picasso.with(getActivity())
					         .load(data.getLogoUrl()) 
					         .placeholder(R.drawable.placefinal)   
					         .into(logo);
		
				    		
				        }
					
			    	
			    	
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			 

			    return convertView;
		}

	    public void setCount(int count) {
	        this.count = count;
	    }

	}
	
	
	
	/**
	 * Fetches the raw app list as a string, or null on any failure.
	 */
	class DownloadApplicationList extends AsyncTask<String,String,String>
	{
		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try
			{
				URL url = new URL(Constants.appListUrl);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				
				
				// The body is read into a fixed 100000-byte buffer; the loop ends when the stream
				// ends or the buffer is full, so any longer body is cut to its first 100000 bytes.
				byte[] buffer = new byte[100000];
				int offset=0;
				try (InputStream in = conn.getInputStream())
				{
					while (offset < buffer.length) 
					{
						// A read may return fewer bytes than asked, so offset moves forward by the
						// actual count each time.
						int bytesRead = in.read(buffer, offset,buffer.length-offset);
						if (bytesRead <= 0) break;
						offset += bytesRead;
					}
				}
				finally
				{
					conn.disconnect();
				}
				
				
				
				// Only the offset bytes actually read are decoded, using the platform default
				// charset.
				response = new String(buffer,0,offset);
				
			}
			catch(Exception e)
			{
				response = null;
			}
			return response;
		}
		@Override
		protected void onPostExecute(String appList) {
			
			// The user may have left the screen before the list arrived.
			if (!isAdded())
				return;
			if (appList == null)
				Toast.makeText(getActivity(), "Sorry, app list cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
			
			try {
				// A "NotFound" body is treated as having no list. Each array element needs name,
				// dirFile and logo, and a missing key throws JSONException, so no adapter or
				// listener is attached on that call.
				if (appList != null && !appList.equals("NotFound"))
				{
					
						
						JSONArray arr = new JSONArray(appList);
						
						// Cleared before refilling so a repeated download does not duplicate
						// entries.
						appData.clear();
						
						for (int i=0;i<arr.length();i++)
						{
							JSONObject obj = arr.getJSONObject(i);
							AppListItem item = new AppListItem();
							item.setAppName(obj.getString("name"));
							item.setAppUrl(obj.getString("dirFile"));
							item.setLogoUrl(obj.getString("logo"));
							appData.add(item);
							
							
						}
						
						Log.d(TAG,"onPostExecute not null");
						gridView = view.findViewById(R.id.apps_grid_id);
						appsAdapter = new AppsAdapter(getActivity());
						gridView.setAdapter(appsAdapter);
						
					
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, final View view,
								int position, long id) {
							Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				            // Launcher activities are queried on every tap, so apps installed
				            // since the last tap are found.
				            List<ResolveInfo> availableActivities = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);
				            for(int k = 0; k < availableActivities.size(); k++)
				            {
				                String label = (String) getActivity()
				                        .getPackageManager()
				                        .getApplicationLabel(
				                                availableActivities.get(k).activityInfo.applicationInfo
				                        );
				                /**
				                 * Now get the package name of that app.
				                 */
				  
				                PackageInfo packageInfo = null;
				                try
				                {
				                    packageInfo = getActivity().getPackageManager().getPackageInfo(availableActivities.get(k).activityInfo.packageName,0);
				                }
				                catch (PackageManager.NameNotFoundException e)
				                {
				                    e.printStackTrace();
				                }
				                appNames.add(label);
								pkgnames.put(label, packageInfo.packageName);
				            } // end for 
							
							
							
							AppListItem item = appData.get(position);
							
							
							/**
			    			 * Check here whether it is installed !!!
			    			 * if so , just open that, otherwise follow below
			    			 * 
			    			 */
			    			for(int j=0;j<appNames.size();j++)
			    			{
			    				// Four checks: exact, ignoring case, with spaces removed, and with
			    				// spaces removed ignoring case; e.g. the installed label "My App "
			    				// matches the item name "myapp" through the last check, and the
			    				// first matching label wins.
			    				if(appNames.get(j).trim().equals(item.getAppName()) || appNames.get(j).trim().equalsIgnoreCase(item.getAppName())
			    				   || 	appNames.get(j).trim().replaceAll(" ", "").equals(item.getAppName().replaceAll(" ", "")) || 
			    						appNames.get(j).trim().replaceAll(" ", "").equalsIgnoreCase(item.getAppName().replaceAll(" ", ""))	)
			    				{
			    					applicationName = appNames.get(j);
			    					isInstalled = true;
			    					break;
			    				}
			    			}
			    			
			    			if(isInstalled)
			    			{
			    				Intent intent = getActivity().getPackageManager()
			    		                .getLaunchIntentForPackage(pkgnames.get(applicationName));
			    		        startActivity(intent);
			    		        isInstalled = false;
			    			}
			    			else
			    			{
			    			
			    			    isInstalled = false;
							
								// When permission is missing, the request is made and no download
								// starts for this tap.
								if (hasPermissions())
								{ 
									
									// view here is the tapped cell, whose context is used to show
									// the progress dialog and the toasts.
									install = new InstallApplication(view.getContext());
								
									install.execute(item.getAppUrl());
									
								}
								else
								{ 
									requestAppsPerms();
								}
							
			    			}
						}
						
					});
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	
	
	/**
	 * Returns false at the first permission not granted, and true only if all of them are granted.
	 */
	private boolean hasPermissions()
	{
		String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"} ;
		
		int res = 0;
		for (String perm : perms){
			res = getActivity().checkCallingOrSelfPermission(perm);
			if (!(res == PackageManager.PERMISSION_GRANTED)){
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Below API level M nothing is requested, so hasPermissions decides alone.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestAppsPerms() {
		String perms[] = {"android.permission.WRITE_EXTERNAL_STORAGE"};
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			getActivity().requestPermissions(perms, APPS_REQUEST_CODE);
		}
	}
	
	
	
	@Override
	public void onPause(){
		super.onPause();
		
		if(!getActivity().isFinishing())
		{
			try
			{   
				Log.d("Bala", " in onpause ");
			}
			catch(Exception e)   
		
			{
				Log.d("Bala", "exception in onpause of detail "+e.getLocalizedMessage());
			}

		}
	}
	
	
	/**
	 * Downloads one APK with progress shown in a dialog, then hands the saved file to the package
	 * installer.
	 */
	class InstallApplication extends AsyncTask<String,String,String>{

		 ProgressDialog dialog;
		 
		 
		 Context context;
		 
		 public InstallApplication(Context context)
		 {
			 this.context = context;
		 }
		 
		 
		 
		 @Override
		protected String doInBackground(String... urls) {
		     int count;


		     try {

		         URL url = new URL(urls[0]);
		         HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		         connection.setRequestMethod("GET");
		         connection.connect();
		         int lengthOfFile = connection.getContentLength();

		         // A length of -1 means the server sent no Content-Length; returning "shut" makes
		         // onPostExecute show the failure toast, and it also avoids dividing by this
		         // length when computing progress below.
		         if(lengthOfFile ==-1)
		         {
		        	 connection.disconnect();
		        	 return "shut";
		         }
		   
		         // The app's own storage, which no other app can write; the installer reads it
		         // through the FileProvider.
		         String path = context.getFilesDir() + "/download/";
		         Log.d("app Path",path);
		         File file = new File(path);
		         file.mkdirs();
		         // Every download writes to the same app.apk, replacing the previous file.
		         File outputFile = new File(file, "app.apk");

		         try (FileOutputStream fos = new FileOutputStream(outputFile);
		              InputStream is = connection.getInputStream()) {
		             byte[] buffer = new byte[1024];
		             long total = 0;
		             while ((count = is.read(buffer)) != -1) {
		                 // Cancellation is checked once per 1024-byte chunk; breaking out keeps
		                 // the partial file, and the !isCancelled check below skips the install
		                 // step.
		                 if(isCancelled())
		                 {
		                     break;
		                 }
		                 total += count;
		                 // publishing the progress....
		             
		                 publishProgress("" + (int) ((total * 100) / lengthOfFile));
		                 fos.write(buffer, 0, count);
		             

		             }
		         } finally {
		          connection.disconnect();
		         }

		          
		          if(!isCancelled())
		          {
		            	Intent intent = new Intent(Intent.ACTION_VIEW);
		            	// FileProvider only issues a URI if a provider with this authority is
		            	// declared, and the read-permission flag lets the installer open the file.
		            	intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outputFile), "application/vnd.android.package-archive");
		            	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		               startActivity(intent);
		                
		          }
		          // Returns the directory path; onPostExecute treats any non-empty value other
		          // than "shut" as success and shows no toast.
		          return  path ;

		     } catch (Exception e) {
		    	 
		          // Any failure returns null, which onPostExecute reports with the failure toast.
		          return null;

		     }
		}
		 
		 
		 
		 
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.d("Bala","In on Cancelled of asynk task ");
			try
			{
				if(dialog.isShowing())
				{
					dialog.dismiss();
				}
				
			}
			catch(Exception e)
			{
				Log.d("Bala", "exception in oncancelled of asynk "+e.getLocalizedMessage());
			}
		}

		
		@Override   
		protected void onPostExecute(String path) {
			Log.d("Bala","In on postexecute of asynk task downloadapplistfragment");
		     try
		     {
		        if(dialog.isShowing())
		        {
		        	dialog.dismiss();
		        }
		       
		     }
		     catch(Exception e)
		     {
		        	Log.d("Bala","Exception in on post execute . "+e.getLocalizedMessage());
		     }
		     // null, the text "null" or an empty string fall to the else branch; "shut" is a
		     // no-length download; both show the same failure toast.
		     if(path!=null && !path.equalsIgnoreCase("null") && !path.isEmpty())
		     {
		        if(path.equals("shut") )
		        {
		        	Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
		        }
		     }
		     else
		     {
		        	Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
		     }
		}	
		      

			

		

		@Override
		protected void onPreExecute() {
		     // The dialog is built before the background work starts; setCancelable(false) makes
		     // the Cancel button the only way to stop the download.
		     dialog = new ProgressDialog(context);
		     
		     dialog.setMessage("Downloading Application..");

		     dialog.setIndeterminate(false);
		     dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		     dialog.setMax(100);
		     dialog.setCancelable(false);
		     
		     dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() 
		     {
		         @Override
		         public void onClick(DialogInterface dialogInterface, int i) 
		         {

		        	 dialogInterface.dismiss();
		             // install holds this task, so the button cancels the running download.
		             install.cancel(true);
		         }
		     });
		     
		    

		     try
		     {
		      dialog.show();
		     }
		     catch(Exception e)
		     {
		    	 
		     }
		       super.onPreExecute();
		}

	   

		@Override
		protected void onProgressUpdate(String... progress) {
		     // Progress arrives as strings from publishProgress and is parsed back into a 0–100
		     // value.
		     dialog.setProgress(Integer.parseInt(progress[0]));
		}
	 }
}
