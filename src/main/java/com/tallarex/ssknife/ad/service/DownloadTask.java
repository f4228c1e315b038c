/*
 * Downloads one APK off the main thread and reports progress and outcome both to DownloadService's
 * handler and to the caller's Messenger. Results are recorded in SharedPrefsUtil prefs keyed by
 * package name. doInBackground passes the four tracker lists to downloadAndInstall, which first
 * looks up an earlier download from the same URL prefix. If that package is installed, it sends an
 * activate broadcast; if its file still exists, it reports the file at once; otherwise it clears
 * the stale entries. It then pings start trackers and streams the file while a side thread polls
 * the byte counter for progress. On success it reads the archive's package name and stores the
 * note id, display name, URL prefix, local path and tracker JSON.
 */
package com.tallarex.ssknife.ad.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tallarex.ssknife.ad.device.StoragePaths;
import com.tallarex.ssknife.ad.util.HttpUtil;
import com.tallarex.ssknife.ad.util.SharedPrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

//下载安装包的异步任务
public class DownloadTask extends AsyncTask{
	/**
	 * Size from the ad config; when positive, it is used for progress ahead of the server's
	 * content length.
	 */
	volatile int expectedSize=0;
	volatile long contentLength=0;
	/**
	 * Written only by the read loop and read by the progress thread; volatile so the reader sees
	 * each update.
	 */
	volatile int bytesRead=0;
	String apkUrl,fileName,displayName;
	Context context;
	Handler handler;
	/**
	 * The progress thread's loop keeps running while this is true.
	 */
	volatile Boolean downloading=false;
	Messenger replyMessenger;
	/**
	 * Static, so cleanup of the shared storage directory is serialised across all tasks.
	 */
	static Object LOCK=new Object();
	public DownloadTask(Context context,String url,String name,String appName,int size,Messenger replyMessenger,Handler handler){
		apkUrl=url;
		fileName=name;
		displayName=appName;
		this.replyMessenger=replyMessenger;
		this.handler=handler;
		this.context=context;
		expectedSize=size;
	}
	/**
	 * Parses the downloaded archive, not an installed app; returns null when the file isn't a
	 * readable APK.
	 */
	private String readPackageName(String fileName){
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES);
	    if (packageInfo != null) {
	          return packageInfo.packageName;
		}
		return null;
	}
	/**
	 * Scans every installed package one by one; a null or empty name counts as not installed.
	 */
	private boolean isInstalled (String name){
		if(name==null || name.isEmpty()){
          return false;    		
		}
		 PackageManager pm = context.getPackageManager();
		 List<PackageInfo> packs = pm.getInstalledPackages(0);
		 if (packs == null || packs.isEmpty()) {
           return false;
		 }
		 for (int i = 0; i < packs.size(); i++) {
		     PackageInfo p = packs.get(i);
		     if(name.equals(p.packageName)){
		    	 return true;
		     }	
		 }
		return false;			
	}
	/**
	 * Returns true only when the server answered 200 and the whole body was written; any other
	 * status or an exception returns false. notifyId travels as arg1 on every handler message so
	 * the service updates the right notification.
	 */
	public Boolean downloadFile(String fileUrl,String fileName,String displayName,int notifyId){
		int len=-1;
		//发送开始下载的通知
		Message msg = Message.obtain();
        msg.what = 65538;
        msg.arg1=notifyId;
        Bundle data = new Bundle();
        data.putString("name",displayName);
        msg.setData(data);
        handler.sendMessage(msg);
		DefaultHttpClient client = new DefaultHttpClient();
		FileOutputStream fos = null;
		try {
		   byte[] buf = new byte[1024];
           SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);    
		   HttpResponse response = client.execute(new HttpGet(fileUrl));  
		   if ((response.getStatusLine().getStatusCode()) == 200) {
		        HttpEntity entity = response.getEntity();
		        InputStream is = entity.getContent();  
		        //文件长度的获取
		        contentLength=entity.getContentLength();
		        File file = new File(StoragePaths.storageDir);
		        if (!file.exists()) {
		            file.mkdir();
		        }
		        // Runs before the new file is created, so only older files are candidates.
		        cleanOldFiles(file);
		        file = new File(StoragePaths.storageDir + fileName);
		        // An earlier file with the same name is replaced rather than appended to.
		        if(file.exists()){
		        	file.delete();
		        }
		        file.createNewFile();  
		        fos = new FileOutputStream(file);  
		        // Set before the progress thread starts, so its do-while loop keeps posting until
		        // the read loop clears it.
		        downloading=true;
		        new Thread(new Runnable() {
		        	@Override
					public void run() {
		        		// Posts progress every 50 ms. For 300,000 bytes of an expected 1,200,000,
		        		// 300000*100L/1200000 gives 25; the 100L keeps the product in long so it
		        		// can't overflow int.
		        		do{
		        			//发送通知给NotificationManager控制通知的显示
		        			Message msg = Message.obtain();
		        	        msg.what = 65539;
		        	        msg.arg1=notifyId;
		        	        int process=-1;
		        	        if(expectedSize>0){ 
		        	           process=(int)(bytesRead*100L/expectedSize);
			        	    }else if(contentLength>0){
		        	    	   process=(int)(bytesRead*100L/contentLength);
			        	    }
		        	        msg.arg2=process;
		        	        Bundle data = new Bundle();
		        	        data.putString("name",displayName);
		        	        msg.setData(data);
		        	        handler.sendMessage(msg);
		        			try{
		        				Thread.sleep(50);
			            	}catch(Exception e){
			            	}	
		        		}while(downloading);
		        	}
                }).start();
		        while ((len = is.read(buf)) != -1) {
		           fos.write(buf, 0, len);
		           bytesRead+=len;
		        }
		        // Clearing the flag lets the progress thread exit after its current post.
		        downloading=false;
		        fos.flush();  
		        fos.close();  
		        is.close();  
		        return true;
		      }else{ 
		         //服务器错误
		      }
		} catch (Exception e) {
			// Also stops the progress thread when the request or the read fails.
			downloading=false;
			Log.i("download","--Exception");
		    e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
			// Runs for every outcome, including the return true above: it closes the file stream
			// again, which is harmless, and releases the HTTP client's connections.
			client.getConnectionManager().shutdown();
		}
		return false;
		
	}
	/**
	 * Always returns null, so callers learn the outcome only from handler and replyMessenger
	 * messages. objs must hold four lists in the order start, finish, installed and active
	 * trackers.
	 */
	protected String downloadAndInstall(List... objs){
 	    // The URL up to the first .apk is the lookup key; a/b/game.apk?v=2 yields a/b/game.
 	    String urlAppend=apkUrl.split("\\.apk")[0];
		String name = SharedPrefsUtil.findKeyByValue(context,"apps_url",urlAppend);
 	    if(name!=null){
 	    	// Already installed: an activate intent for that package is broadcast inside this app,
 	    	// the caller gets what 7 and the download is skipped.
 	    	if(isInstalled(name)){
 	    		try{
 	    		 Intent buttonIntent  = new Intent("com.ut.activate.intent");  
 	             buttonIntent.setPackage(context.getPackageName());
                 buttonIntent.putExtra("pkg",name);
 	 	         context.sendBroadcast(buttonIntent);
 	    		}catch(Exception e){
 	    			e.printStackTrace();
 	    		}
	    	     Message msg2 = Message.obtain();
 		         msg2.what = 7;
 		         try {
 		        	replyMessenger.send(msg2);
 			     } catch (Exception e) {
 			        e.printStackTrace();
 			     }
	    	  return null;
	    	}
	       String local=SharedPrefsUtil.getPref(context,"apps_local",name);
 	       // A stored local file that still exists is reported with what 4, just as after a
 	       // download. A missing one clears every pref for the package so it downloads again.
 	       if(local!=null){
	          File f= new File(local);
	          if(f.exists()){
   	    	   //发送msg给广播 下载结束
        	   Message msg = Message.obtain();
               msg.what = 4;
               Bundle data = new Bundle();
               data.putString("filepath",local);
               data.putString("pkg",name);
               msg.setData(data);
	 		   try {
		 	      replyMessenger.send(msg);
		 	     } catch (Exception e) {
		 	       e.printStackTrace();
	 	     	}
	    	  return null;
	          }else{
	        	  SharedPrefsUtil.removePref(context,"apps_local",name);
	        	  SharedPrefsUtil.removePref(context,"apps_note",name);
	        	  SharedPrefsUtil.removePref(context,"apps_name",name);
	        	  SharedPrefsUtil.removePref(context,"apps_report",name+"install");
	        	  SharedPrefsUtil.removePref(context,"apps_report",name+"active");
	       	  }
 	       }
 	    }
           //执行下载请求
 	       int i=0;	       
 	       // Start-download trackers are pinged before the download begins, one request per URL.
 	       for(i=0;i<objs[0].size();i++){
 	    	  HttpUtil.pingUrl(objs[0].get(i).toString());
 	       }
 	       //发送开始下载的通知
 	       String showName=TextUtils.isEmpty(displayName)?fileName:displayName;
 	       // Takes the next id from DownloadService's static counter, so each download has its own
 	       // notification.
 	       int notifyId=DownloadService.notificationId++; 
 	       if(downloadFile(apkUrl,fileName,showName,notifyId)){
 	    	 //执行安装请求
 	         for(i=0;i<objs[1].size();i++){
    	       // Finish trackers are pinged for any successful download, before the archive is
    	       // checked.
    	       HttpUtil.pingUrl(objs[1].get(i).toString());
    	     }
 	         // The package name comes from the file itself, and all the prefs below are keyed by
 	         // it; the service's install-complete branch and later runs find this download through
 	         // them.
 	         String pkg=readPackageName(StoragePaths.storageDir + fileName);
 	         if(pkg!=null){
 	        	 Map<String,String> note=new HashMap<String,String>();
 	        	 // Stored as a string; the service parses it back to post the install notification
 	        	 // under the same id as the download.
 	        	 note.put(pkg,""+notifyId);
 	        	 SharedPrefsUtil.putPrefs(context,"apps_note",note);
	        	 Map<String,String> nameMap=new HashMap<String,String>();
	        	 nameMap.put(pkg,showName);
	        	 SharedPrefsUtil.putPrefs(context,"apps_name",nameMap);   
           	     String urlPrefix=apkUrl.split("\\.apk")[0];
                 Map<String,String> urlMap=new HashMap<String,String>();
                 urlMap.put(pkg,urlPrefix);
                 SharedPrefsUtil.putPrefs(context,"apps_url",urlMap);  
                 Map<String,String> app_local=new HashMap<String,String>();
                 app_local.put(pkg,StoragePaths.storageDir + fileName);
                 SharedPrefsUtil.putPrefs(context,"apps_local",app_local); 
                 Map<String,String> app_report=new HashMap<String,String>();
                 Gson gson = new Gson();
                 // The installed and active tracker lists are kept as JSON under pkg+install and
                 // pkg+active for use after installation.
                 String reportActive= gson.toJson(objs[3]);
                 String reportInstall=gson.toJson(objs[2]);
                 app_report.put(pkg+"active",reportActive);
                 app_report.put(pkg+"install",reportInstall);
                 SharedPrefsUtil.putPrefs(context,"apps_report",app_report); 
	        	 //发送msg给广播 下载结束
                 Message msgDown = Message.obtain();
                 msgDown.what = 4;
                 Bundle data = new Bundle();
                 data.putString("filepath",StoragePaths.storageDir + fileName);
                 data.putString("pkg",pkg);
                 msgDown.setData(data);
 		         try {
 		        	replyMessenger.send(msgDown);
 			     } catch (Exception e) {
 			        e.printStackTrace();
 			     }
	             Log.i("download","--ok");
	             // Pauses 100 ms before posting completion; the service's 65540 branch also drops
	             // queued progress messages so they can't override it.
	             try{
	        	   Thread.sleep(100);
	             }catch(Exception e){
	             }
	             Message msg = Message.obtain();
	             msg.what = 65540;
	             msg.arg1=notifyId;
                 msg.arg2=100;
	             Bundle data2 = new Bundle();
	             data2.putString("name",showName);
	             data2.putString("filepath",StoragePaths.storageDir + fileName);
	             msg.setData(data2);
	             handler.sendMessage(msg);
 	         }else{
 	        	 //发送msg给广播 下载结束
 	        	 Message msg3 = Message.obtain();
 	        	 // The file downloaded but isn't a parsable APK, so the caller gets what 7 and the
 	        	 // notification shows an error.
 	        	 msg3.what = 7;
  		         try {
  		        	replyMessenger.send(msg3);
  			     } catch (Exception e) {
  			        e.printStackTrace();
  			     }
 	             Log.i("download","--null name");
		         try{
	        	   Thread.sleep(100);
	             }catch(Exception e){
	             }
	             Message msg = Message.obtain();
	             msg.what = 65541;
	             msg.arg1=notifyId;
	             Bundle data2 = new Bundle();
	             data2.putString("name",showName);
	             msg.setData(data2);
 		         handler.sendMessage(msg);
 	         }
 	       }else{
 	    	  //发送msg给广播 下载结束
 	    	 Message msg3 = Message.obtain();
 	    	 // Download failed: the caller gets the same what 7 reply and the notification shows
 	    	 // an error.
 	    	 msg3.what = 7;
		         try {
		        	replyMessenger.send(msg3);
			     } catch (Exception e) {
			        e.printStackTrace();
			     }
	    	   Log.i("download","--fail");
		         try{
	        	   Thread.sleep(100);
	             }catch(Exception e){
	             }
	             Message msg = Message.obtain();
	             msg.what = 65541;
	             msg.arg1=notifyId;
	             Bundle data = new Bundle();
	             data.putString("name",showName);
	             msg.setData(data);
				 handler.sendMessage(msg);
 	       }
 		 return null;
	}
	/**
	 * Empty hook; since downloadAndInstall always returns null, it always receives null.
	 */
	protected void onResult(String result){
	}
	// 执行下载任务
	@Override  
    protected Object doInBackground(Object[] objs) {      
       // objs is the List array given to execute, cast back for downloadAndInstall.
       return downloadAndInstall((List[])objs);        
    }	
	@Override  
    protected void onPostExecute(Object result) {      
       onResult((String)result);          
    }
	/**
	 * Deletes only plain files whose names end in utt.apk and were last modified more than
	 * 86,400,000 ms (a day) ago: a file 25 hours old goes, one 23 hours old stays. Empty or
	 * unreadable directories are left alone.
	 */
	public void cleanOldFiles(File file) {		
		synchronized(LOCK){
			if (file.isDirectory()) {						
				File[] list = file.listFiles();
                if(list==null || list.length == 0){
                	return;
                }
	            long curr = System.currentTimeMillis();
                for (File f : list) {
	            	if(f.isFile()&&f.getName().endsWith("utt.apk")){
	            	    Log.i("delete","--"+f.lastModified());
	            		if ((curr - f.lastModified()) > 1000 * 60 * 60 * 24) {// 大于一天就删除
				           f.delete();
				        } 
			        }
				}
			}			
		} 
	}  
}
