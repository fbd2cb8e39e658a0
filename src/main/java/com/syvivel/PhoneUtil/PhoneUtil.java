/*
 * Answers device and app queries for a caller through a listener callback, handing each result
 * back as a string, with true or false sent as "true" or "false". The constructor stores the
 * activity and listener in static fields, so it must run before any other method, and the most
 * recently built instance's pair is what every instance and the static OnActivityResult use.
 * getMacroProcess and getRunningProcess first return the last cached JSON snapshot. On their first
 * call they also start a background thread that rebuilds that snapshot every 60 seconds, so the
 * very first call yields "{}".
 */
package com.syvivel.PhoneUtil;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.util.Base64;
import android.view.WindowManager.LayoutParams;

import com.stericson.RootTools.RootTools;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneUtil {
	/**
	 * Static, so a later constructor call replaces the activity and listener seen by all
	 * instances.
	 */
	private static Activity activity;
	private static IPhoneUtilListener listener;
	
	/**
	 * Set on the first getMacroProcess call so that this instance starts only one scan thread.
	 */
	boolean runningGetMacroProcessThread = false;
	/**
	 * Holds {"process":[...]} built by the scan thread, and autoProcessJsonString is its
	 * serialized copy returned to callers.
	 */
	JSONObject autoProcessJson = new JSONObject();
	String autoProcessJsonString = "{}";
	
	/**
	 * Same roles as the fields above, but for getRunningProcess and its thread.
	 */
	boolean runningGetProcessThread = false;
	JSONObject processJson = new JSONObject();
	String processJsonString = "{}";
	
	void getPackageName(String dfsf)
	{
		String packageName = "com.syvivel.growcastle";
		
		if(packageName == null)
			packageName = "";
		
		listener.onResult(packageName);
	}
	
	public PhoneUtil(Activity pActivity, IPhoneUtilListener pListener)
	{
		activity = pActivity;
		listener = pListener;
    }
	
	void getInternalPath() {
		listener.onResult(activity.getFilesDir().getAbsolutePath());
    }
	
	/**
	 * Window flags must be changed on the UI thread, so the change is posted there with
	 * runOnUiThread.
	 */
	void keepScreenOn() {
		activity.runOnUiThread(new Runnable() {
            public void run() {
            	activity.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }
	
	public void isRooting() {
    	listener.onResult(RootTools.isRootAvailable() ? "true":"false");
    }
	
	public void isEnoughSDCard(int space) {
		listener.onResult(RootTools.hasEnoughSpaceOnSdCard(space) ? "true":"false");
	}
	
	public void isRunning(String path) {
		listener.onResult(RootTools.isProcessRunning(path) ? "true":"false");
	}
	
	/**
	 * Does nothing when there is no application context; starting an activity from that context
	 * needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public void openApplicatinoManager(){
		if( activity.getApplicationContext() != null ){
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.getApplicationContext().startActivity(intent); 
        }
	}
	
	
	
	/**
	 * Reports {"Result":[...]} with one Base64 SHA-1 digest per signing certificate; if any step
	 * throws, "Result" is never put and "{}" is still reported.
	 */
	public void getSign(){
		JSONObject json = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] sigs = info.signatures;
            
            for (int i = 0; i < sigs.length; i++) {
                    MessageDigest msgDigest = MessageDigest.getInstance("SHA1");
                    msgDigest.update(sigs[i].toByteArray());

                    // Base64.DEFAULT ends each string with a newline.
                    jsonArr.put(Base64.encodeToString(msgDigest.digest(), Base64.DEFAULT));
            }
            
            json.put("Result", jsonArr);
    	}catch (Exception e) {
            e.printStackTrace();
    	}
		
		listener.onResult(json.toString());
	}
	
	/**
	 * The outcome of this screen arrives later through the static OnActivityResult, not through
	 * onResult.
	 */
	public void showAccountPicker(){
		Intent myIntent = new Intent(activity, DummyActivity.class);
        activity.startActivity(myIntent);
	}
	
	public static void OnActivityResult(String result){
		listener.onActivityResult(result);
	}
	
	/**
	 * A missing adapter reports "false", while an adapter whose address is null or at most one
	 * character long reports "true".
	 */
	public void isEmulator() {
		if(listener == null) return;
		
		BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if(m_BluetoothAdapter == null)
			listener.onResult("false");
		else
		{
			String m_bluetoothAdd = m_BluetoothAdapter.getAddress();
			
			if(m_bluetoothAdd == null || m_bluetoothAdd.length() <= 1)
				listener.onResult("true");
			else
				listener.onResult("false");
		}
	}
	
	/**
	 * Reads two bytes from the ELF header of /system/bin/cat; if reading fails, the listener is
	 * never called.
	 */
	public void getCPU(){
		File catFile = new File("/system/bin", "cat");
        RandomAccessFile f;
        try {
        	JSONObject json = new JSONObject();
			f = new RandomAccessFile(catFile, "r");
			// e_machine field of the ELF header
			f.seek(0x12);
	        byte[] bytes = new byte[2];
	        f.readFully(bytes);
	        int machine = 0;
	        // Assembles the two bytes low byte first, so bytes {0x3E, 0x00} give 62.
	        machine |= bytes[0] & 0xFF;
	        machine |= (bytes[1] & 0xFF) << 8;
	        f.close();

	        // Only these two values add "Architecture"; any other machine value reports "{}".
	        if (machine == 3 || machine == 62) {
	            json.put("Architecture", machine == 3 ? "x86" : "x86-64");
	        }
	        
	        
        	listener.onResult(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The cached string is handed back before the thread is started, so a caller sees results from
	 * the previous scan at the earliest.
	 */
	public void getMacroProcess(){
		listener.onResult(autoProcessJsonString);
		if(!runningGetMacroProcessThread){
			runningGetMacroProcessThread = true;
			
			Thread t1 = new Thread (new Runnable(){
				byte[] buff = new byte[20480];
				JSONArray jsonArr;
				boolean isFoundRC;
				
				public void run() {
					while(true)
					{
						jsonArr = new JSONArray();
						isFoundRC = false;
						
						try {
					        Process p = Runtime.getRuntime().exec("ps");
					        
					        InputStream ins = p.getInputStream();
					        int len = 0;
					        // The ps output is read in 20480-byte chunks. The last, unfinished
					        // line of a chunk is kept and joined to the next chunk.
					        String rest = "";
					        while ((len = ins.read(buff)) > 0) {
					        	String temp = rest + new String(buff, 0, len);
					        	// The -1 limit keeps a trailing empty string, so a chunk ending in
					        	// a newline leaves rest as "". Example: "a\nb" splits to
					        	// ["a","b"], "a" is checked now and "b" waits for the next chunk.
					        	String[] split= temp.split("\r?\n", -1);
					        	rest = split[split.length - 1];
					        	
					        	// Stops before the last element, because that element may be an
					        	// incomplete line.
					        	for(int i=0; i<split.length - 1; i++)
					        	{
					        		// Checks the substrings in order, so a line that matches
					        		// several is still added only once.
					        		if(split[i].contains("strserv"))
					        			jsonArr.put(split[i]);
					        		else if(split[i].contains("frep"))
					        			jsonArr.put(split[i]);
					        		else if(split[i].contains("com.prohiro.macro"))
					        			jsonArr.put(split[i]);
					        		else if(split[i].contains("net.autotouch.autotouch"))
					        			jsonArr.put(split[i]);
					        		else if(split[i].contains("wei.mark.autoclicker"))
					        			jsonArr.put(split[i]);
					        		else if(split[i].contains("com.frapeti.androidbotmaker"))
					        			jsonArr.put(split[i]);
					        		else if (split[i].contains("rootcloak"))
					        		{
					        			jsonArr.put(split[i]);
					        			// Skips the installed-package scan for this cycle only.
					        			isFoundRC = true;
					        		}
					        	}
					        }
					        ins.close();
					        p.destroy();
					        
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
						// When no process line matched the last substring, installed package names
						// containing it are added instead.
						if(!isFoundRC)
						{
							final List<ApplicationInfo> packages = activity.getApplicationContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
				  				for (ApplicationInfo packageInfo: packages)
				  				{
					  				if(packageInfo.packageName.contains("rootcloak"))
					  				{
					  					jsonArr.put(packageInfo.packageName);
					  				}
				  				}
						}
						
						try {
							// Locking the JSON object makes the remove, put and serialize happen
							// together, so callers never get a half-built snapshot.
							synchronized(autoProcessJson)
							{
								autoProcessJson.remove("process");
								autoProcessJson.put("process", jsonArr);
								autoProcessJsonString = autoProcessJson.toString();
							}
							
							Arrays.fill(buff, (byte)0);
							// Exceptions here are swallowed, so the loop keeps rescanning every 60
							// seconds.
							Thread.sleep(60000);
						} catch (Exception e) {
							
						}
					}
				}
			});
			t1.start();
		}
	}
	
	public void getRunningProcess(){
		listener.onResult(processJsonString);
		
		if(!runningGetProcessThread){
			runningGetProcessThread = true;
			
			Thread t1 = new Thread (new Runnable(){
				byte[] buff = new byte[20480];
				
				JSONArray jsonArr;
				
				public void run() {
					while(true)
					{
						jsonArr = new JSONArray();
						
						try {
							// The snapshot lists every running process name first, then the
							// package name of each running service. The same name can appear in
							// both parts.
							ActivityManager am = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
							List<RunningAppProcessInfo> runningAppProcessInfo = am.getRunningAppProcesses();
							
							for( int i = 0 ; i < runningAppProcessInfo.size() ; i++ ){
								// Each entry has its own try block, so a bad entry skips only
								// itself.
								try{
									jsonArr.put(runningAppProcessInfo.get(i).processName);		                
								}
								catch(Exception e){
									e.printStackTrace();
								}
							}
							
							// At most 50 services are asked for.
							List<RunningServiceInfo> runningServiceInfo = am.getRunningServices(50);
							
							for(int i=0; i<runningServiceInfo.size(); i++)
							{
								try{
									jsonArr.put(runningServiceInfo.get(i).service.getPackageName());
								}
								catch(Exception e){
									e.printStackTrace();
								}
							}
							
							synchronized(processJson)
							{
								processJson.remove("process");
								processJson.put("process", jsonArr);
								processJsonString = processJson.toString();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							Arrays.fill(buff, (byte)0);
							// The wait between rebuilds is 60 seconds; a failed rebuild keeps the
							// previous snapshot.
							Thread.sleep(60000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			t1.start();
		}
	}
	
	public void getSDKVersion()
	{
		// Reports the API level as a decimal string, for example "28".
		listener.onResult(String.valueOf(Build.VERSION.SDK_INT));
	}
	
	public void isUsbDebugging()
	{
		try {
			// Reads the ADB setting and treats a missing value as 0; any exception also reports
			// "false".
			if(Settings.Secure.getInt(activity.getApplicationContext().getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1)
				listener.onResult("true");
			else
				listener.onResult("false");
		}
		catch(Exception e)
		{
			listener.onResult("false");
		}
	}
	
	public void getAndroidID() {
    	// The value is passed on exactly as the settings provider returns it.
    	String android_id = Secure.getString(activity.getApplicationContext().getContentResolver(), Secure.ANDROID_ID); 
    	listener.onResult(android_id);
    }

	
}
