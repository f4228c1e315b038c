/*
 * Runs APK downloads in the background and shows their progress as system notifications.
 * onStartCommand reads an AdGroup and a reply Messenger from the intent and starts a DownloadTask.
 * The task posts what codes 65538 to 65541 back to this service's handler. The handler drives one
 * NotificationCompat.Builder, which showStartNotification creates, so the start message must
 * arrive before any progress, completion or error message. NoteReceiver turns a note broadcast for
 * a package into an install-complete notification, using values DownloadTask stored with
 * SharedPrefsUtil.
 */
package com.tallarex.ssknife.ad.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.tallarex.ssknife.ad.device.AdGroup;
import com.tallarex.ssknife.ad.util.SharedPrefsUtil;
import com.tallarex.ssknife.ad.util.UtFileProvider;
import com.tallarex.ssknife.ad.view.NoteActivity;
import com.tallarex.ssknife.gradienter.R;

import java.io.File;
import java.util.List;

public class DownloadService extends Service {
	Context context;
    Notification notification;
    NoteReceiver receiver;
    ActivateReceiver installReceiver;
    Messenger replyMessenger;
    AdGroup adConfig;
    NotificationCompat.Builder builder;
    NotificationManager notificationManager;
    /**
     * A static counter shared by all tasks: DownloadTask takes the current value and increments
     * it, so each download gets its own notification id, starting at 1000.
     */
    public static int notificationId = 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Created without a Looper, so it binds to the thread that constructs the service, the main
	 * thread, and every builder and notification update runs there in posting order. arg1 carries
	 * the notification id, and the name entry carries the display name, or the package name for
	 * 65542.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	int id=msg.arg1;
            String name =msg.getData().getString("name");
        	switch (msg.what) {
        	    case 65538: // 开始下载
        	    	showStartNotification(name);		
        	    	// Returns instead of breaking, so the start notification is only built here
        	    	// and is first posted by the next progress message.
        	    	return;
        		case 65539: // 下载进度
        			int process=msg.arg2;
        			// arg2 is -1 when neither an expected size nor a content length is known, so
        			// the text falls back to an indeterminate message and the bar keeps its last
        			// value; 512 of 2048 bytes arrives as 25.
        			if(process > 0) {
        			  builder.setProgress(100, process, false);
                      builder.setContentTitle("下载中:"+name).setContentText("下载进度:"+process+"%");
                      notification = builder.build();
        			}else {
        			  builder.setContentTitle("下载中:"+name).setContentText("应用下载中...");
                      notification = builder.build();
        			}
        			break;
        		case 65540: // 下载完成
        			// The polling thread may still have progress messages queued; removing them
        			// stops a late update from overwriting the completion state.
        			if(handler.hasMessages(65539)) {
     				   handler.removeMessages(65539);
     				}
        			String filePath=msg.getData().getString("filepath");
        			builder.setContentTitle("下载完成:"+name).setContentText("点击安装").setProgress(100, 100, false).setAutoCancel(true);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              	    Uri uri;
                    // From API 24 a file URI can't be handed to the package installer, so a
                    // content URI from UtFileProvider with read permission granted is used; older
                    // versions pass the raw file path.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
	                      File file = new File(filePath);
	                      uri = UtFileProvider.getUriForFile(context, "ut.gradienter.application.fileprovider", file);
	                      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	              	}else{
	              		  uri = Uri.fromFile(new File(filePath));
	              	}
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    notification = builder.setContentIntent(pendingIntent).build();
        	   		break;   
        		case 65541: // 下载出错
        			 builder.setContentTitle("下载出错:"+name).setContentText("下载出错").setAutoCancel(true);
                     notification = builder.build();
        			 break;
        		// Here name is the package name; the display name and notification id that
        		// DownloadTask stored under it are looked up, so this notification replaces that
        		// download's entry. A non-numeric stored id makes Integer.valueOf throw, and the
        		// catch then shows nothing.
        		case 65542: // 安装完成
        			try{
                        String pkgName=name;
                        name=SharedPrefsUtil.getPref(context,"apps_name",pkgName);
        			    builder.setContentTitle("安装完成:"+name).setContentText("点击打开").setProgress(100, 0, false).setAutoCancel(true);
        			    Intent intentNote = new Intent(context, NoteActivity.class);
                        intentNote.putExtra("pkg",pkgName);
                        intentNote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String noteId = SharedPrefsUtil.getPref(context,"apps_note",pkgName);
                        PendingIntent pi = PendingIntent.getActivity(context, Integer.valueOf(noteId), intentNote, 0);
                        notification = builder.setContentIntent(pi).build();
                        notificationManager.notify(Integer.valueOf(noteId), notification);
        			}catch(Exception ep){
        			}
        			// Returns so that the shared notify below is never reached with this message's
        			// arg1 of -1.
        			return;
            	default:
                    return;
            }
        	// Shared post for progress, completion and error; arg1 keeps each download on its own
        	// notification entry.
        	notificationManager.notify(id, notification);
        }
    };
	
	/**
	 * Also fetches the NotificationManager and creates the builder, and both fields are shared by
	 * every download the service runs.
	 */
	private void showStartNotification(String name) {
	    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications need a channel from Oreo on; creating a channel that already exists has no
        // effect.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("notification_med", "simple", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        builder = new NotificationCompat.Builder(context,"notification_med");
        builder.setContentTitle("开始下载:"+name)
        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.note_def))
        .setSmallIcon(R.drawable.note_def).setDefaults(Notification.DEFAULT_LIGHTS)
        .setPriority(Notification.PRIORITY_MAX).setAutoCancel(false).setContentText("下载进度:0%").setProgress(100, 0, false);
        notification = builder.build();
	}
	@Override
    public void onCreate() {
		super.onCreate();
        // Stored for the handler and receiver, which need a Context for intents, prefs and the
        // file provider.
        context=this;
        // 创建一个广播接收器，接收内容变化的信息。
        receiver = new NoteReceiver();
        IntentFilter filter =new IntentFilter();
        // 指定BroadcastReceiver监听的Action
        filter.addAction("com.ut.activate.intent.note");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
        // 应用安装：自 Android 8 起清单中的接收器收不到此广播
        IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        added.addDataScheme("package");
        installReceiver = new ActivateReceiver();
        registerReceiver(installReceiver, added);
        Log.w("onCreate", "Start new download Service");
	}
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// Both receivers are registered together in onCreate, so checking one guards both.
    	if(receiver!=null){
 		   this.unregisterReceiver(receiver);
 		   this.unregisterReceiver(installReceiver);
 		}
    }
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w("onStartCommand", "Start new download Service");
        // A null intent comes from a system restart after the process was killed; there is no
        // request to resume, so the start is dropped and the service asks not to be recreated.
        if(intent==null){
          stopSelf(startId);
          return Service.START_NOT_STICKY;
        }
        // The key extra only gates the request, and its value is never read. The intent must also
        // carry a Messenger under messenger and an AdGroup under ad_domain.
        if(!TextUtils.isEmpty(intent.getStringExtra("key"))){  
            replyMessenger=(Messenger)intent.getExtras().get("messenger");
            adConfig=(AdGroup)intent.getSerializableExtra("ad_domain");
            DownloadTask task = new DownloadTask(this,adConfig.getApkUrl(),adConfig.getFileName(),adConfig.getAppName(),adConfig.getSize(),replyMessenger,handler);
            // The tracker lists go in a fixed order: start-download, finish-download, installed,
            // active. DownloadTask reads them back as objs[0] to objs[3].
            task.execute(new List[]{adConfig.getStartDownloadTrackers(),adConfig.getFinishDownloadTrackers(),adConfig.getInstalledTrackers(),adConfig.getActiveTrackers()});
            return super.onStartCommand(intent, flags, startId);
        }else{
        	Log.w("", "Failto Start new download Service");
        	return Service.START_NOT_STICKY;
        }
	}
	
	private class NoteReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(final Context context, final Intent intent) {
        	// Only the note action is handled; connectivity broadcasts caught by the same filter
        	// are received and ignored.
        	if("com.ut.activate.intent.note".equals(intent.getAction())){
             String pkgName=intent.getStringExtra("pkg");
             if(handler!=null){
 		        Message msg = Message.obtain();
 		        msg.what = 65542;
 		        // -1 is a placeholder: the 65542 branch posts with the id stored for the package
 		        // instead.
 		        msg.arg1=-1;
                msg.arg2=100;
                Bundle data = new Bundle();
                data.putString("name",pkgName);
                msg.setData(data);
 		        handler.sendMessage(msg);
 		     }
            }
        }
    }
}
