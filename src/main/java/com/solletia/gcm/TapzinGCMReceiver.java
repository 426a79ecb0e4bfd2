/*
 * Receives push-service broadcasts for registration results and for incoming messages. A new
 * registration id is sent to the server (request "0701") and stored. On unregistration, the stored
 * token is sent for release (request "0702") and then cleared; both paths save UiHelper.sGCMToken
 * and UiHelper.isGCM to "TAPZIN_PREF". An incoming message that has a title and a text is checked
 * against the last stored uuid and text. It is then shown through the registered activity's
 * notificationAlarm (push_ty "F") or as a ShowGCMPopUP screen (push_ty "N"). Server replies reach
 * a Handler that forwards the result code to the registered activity.
 */
package com.solletia.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.JSONBean;
import com.solletia.tapzinp.BookListActivity;
import com.solletia.tapzinp.MainActivity;

public class TapzinGCMReceiver extends BroadcastReceiver {

	/**
	 * onReceive matches the action exactly against these two strings; a broadcast with any other
	 * action is ignored.
	 */
	private String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static String TAG = "GCM";

	/**
	 * Static, so the activity passed to the one-argument constructor is seen by every instance,
	 * including ones built with the no-argument constructor, until another such constructor call
	 * replaces it.
	 */
	private static BaseActivity activity = null;
	/**
	 * Both fields are reloaded from preferences on each message, so their values only matter
	 * within one handleMessage call.
	 */
	private String mPreUUID = "";
	private String mMsg = "";

	public TapzinGCMReceiver() {
	}

	public TapzinGCMReceiver(Activity activity) {
		TapzinGCMReceiver.activity = (BaseActivity) activity;
	}

	public void destroyActivity() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "intent : " + intent.getAction());
		if (intent.getAction().equals(REGISTRATION)) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals(RECEIVE)) {
			handleMessage(context, intent);
		}
	}

	/**
	 * The reply target for both server requests; handleRegistration assigns it before either
	 * request method runs, since both pass this field along.
	 */
	private Handler handler;

	private void handleRegistration(final Context context, Intent intent) {
		String registration = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistration = intent.getStringExtra("unregistered");
		Log.e(TAG, "registration=" + registration);
		Log.e(TAG, "unregistration=" + unregistration);
		Log.e(TAG, "error=" + error);

		// A Handler built without a Looper binds to the looper of the thread that runs onReceive,
		// so replies are handled on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Only RET_CMD replies that carry a bean and have an arg1 other than 1 are
				// handled. The bean's xTos tells which request answered: "0701" or "0702" each log
				// a line, and the code is then forwarded.
				if (msg.what == C.RET_CMD) {
					final JSONBean bean = (JSONBean) msg.obj;

					if (bean != null) {
						if (msg.arg1 != 1) {
							if (bean.xTos.equals("0701"))
								Log.e(TAG,
										"푸쉬 노티피케이션 토큰 저장 요청 성공");
							else if (bean.xTos.equals("0702"))
								Log.e(TAG,
										"푸쉬 노티피케이션 토큰 사용안함 요청 성공");
			

							if (activity == null) {
								Log.e(TAG, "activity is null");
								if (bean.activity == null)
									Log.e(TAG,
											"receive TOS0701] activity is null");
							} else {
								Log.e(TAG,
										"activity=" + String.valueOf(activity.getClass()));
								// Only MainActivity and BookListActivity receive the result code;
								// any other BaseActivity only produces a log line.
								if (activity instanceof MainActivity) {
									Log.e(TAG, "activity : MainActivity");
									((MainActivity) activity).receiveTOSC2DM(bean.xTos);
								} else if (activity instanceof BookListActivity) {
									Log.e(TAG, "activity : BookListActivity");
									((BookListActivity) activity).receiveTOSC2DM(bean.xTos);
								} else {
									Log.e(TAG,"activity : else....");
								}
							}
							
						}
					}
				}
			}
		};

		// The error extra is checked first, then unregistered, then the registration id, so an
		// intent carrying an error stores nothing even if it also has a registration id.
		if (intent.getStringExtra("error") != null) {
			// 인식 안됨
			Log.e(TAG, "푸쉬 노티피케이션 토큰 저장 요청 error");
		} else if (intent.getStringExtra("unregistered") != null) {
			Log.e(TAG, "@@@@@@@@@@ unregistered");
			// The saved token must be loaded first, because requestPushNo sends UiHelper.sGCMToken
			// and the lines below clear it right after.
			getSharedPreference(context); // GCM 토큰값 가져오기
			requestPushNo(context,UiHelper.sGCMToken); // 서버에 GCM 토큰 해제 요청 전송
			UiHelper.sGCMToken = "";
			UiHelper.isGCM = 0;
			saveSharedPreference(context);
		} else if (!UiHelper.isEmpty(registration)) {
			Log.e(TAG, "@@@@@@@@@@ registration : " + registration);
			// The token is saved with isGCM set to 1 right away, without waiting for the server's
			// reply, which arrives later on the handler.
			requestPushAllim(context, registration);

			UiHelper.sGCMToken = registration;
			UiHelper.isGCM = 1;
			saveSharedPreference(context);
		}
	}

	private void handleMessage(Context context, Intent intent) {
		
		String title = UiHelper.checkEmpty(intent.getStringExtra("title"));
		String msg = UiHelper.checkEmpty(intent.getStringExtra("msg"));
		
		String getbtn = UiHelper.checkEmpty(intent.getStringExtra("getbtn"));
		String url = UiHelper.checkEmpty(intent.getStringExtra("url"));
        String uctg_id = UiHelper.checkEmpty(intent.getStringExtra("uctg_id"));
        String ctg_id = UiHelper.checkEmpty(intent.getStringExtra("ctg_id"));
        String mgz_id = UiHelper.checkEmpty(intent.getStringExtra("mgz_id"));
        String book_id = UiHelper.checkEmpty(intent.getStringExtra("book_id"));
        String page_no = UiHelper.checkEmpty(intent.getStringExtra("page_no"));
        String push_ty = UiHelper.checkEmpty(intent.getStringExtra("push_ty"));
        String push_type = UiHelper.checkEmpty(intent.getStringExtra("push_type"));
		String uuid = "";
		
		// A message missing its title or text is dropped without touching the stored uuid or text.
		if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {
			if (!TextUtils.isEmpty(intent.getStringExtra("uuid")))
				uuid = intent.getStringExtra("uuid");

			Log.e(TAG, "handleMessage] push_ty ="+push_ty);
			Log.e(TAG, "handleMessage] push_type ="+push_type); 
			Log.e(TAG, "handleMessage] uuid \t ="+uuid);

			// 이전에 받은 UUID와 메시지를 불러와 중복 알림을 거른다
			SharedPreferences pref = context.getSharedPreferences("TAPZIN_PREF", 0);
			mPreUUID = pref.getString("mPreUUID", "");
			mMsg = pref.getString("mMsg", "");
			 
			Log.d(TAG, " alarm mMsg \t     ="+ mMsg);
			Log.d(TAG, " alarm msg \t     \t ="+ msg);
			if(mMsg.equalsIgnoreCase(msg))
				Log.e(TAG, " alarm message equlas...");
            // Duplicate check: a message is skipped when its uuid is non-empty and equals the
            // stored one, or when its text equals the stored text ignoring case. For example,
            // stored ("a1", "Hello") and incoming ("b2", "hello") is skipped even though the uuid
            // is new. An empty push_ty, or any value other than "F" or "N", shows nothing.
            if(!TextUtils.isEmpty(push_ty)) {
            	if(push_ty.equalsIgnoreCase("F")) {
        			if ((!TextUtils.isEmpty(uuid)	&& mPreUUID.equals(uuid)) || mMsg.equalsIgnoreCase(msg))
        				Log.d(TAG, "Notification alarm ignore...");
        			else {
        				try { 
        					PushWakeLock.acquireCpuWakeLock(context);
        					
	        				Log.e(TAG, "handleMessage] 즐겨찾기  title: " + title);
	        				Log.e(TAG, "handleMessage] 즐겨찾기  msg: " + msg);
	        				Log.e(TAG, "handleMessage] 즐겨찾기 push_type: " + push_type);
	        				// If no activity was registered, this call throws
	        				// NullPointerException, which the catch below logs. The vibration is
	        				// then skipped, but the uuid and text are still saved afterwards.
	        				activity.notificationAlarm(title, msg , push_type);
	        				Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	        				vibe.vibrate(1000);
        				} catch (NullPointerException e) {
        					Log.e(TAG,"notificationAlarm null point exception e :"+ e.getLocalizedMessage() );
        				} catch (Exception e) {
        					Log.e(TAG,"notificationAlarm exception e :"+ e.getLocalizedMessage() );
        				} 
        				// These run outside the try, so a message whose display failed still
        				// counts as already shown in later duplicate checks.
        				mPreUUID = uuid;
        				mMsg = msg;
        				saveGCMUUID(context,mPreUUID,mMsg);
        			}
            	} else if(push_ty.equalsIgnoreCase("N")) {
            		if ((!TextUtils.isEmpty(uuid)	&& mPreUUID.equals(uuid)) || mMsg.equalsIgnoreCase(msg))
	    				Log.d(TAG, "Notification alarm ignore...");
	    			else {
	    				try {
	    					PushWakeLock.acquireCpuWakeLock(context);
	    					 Intent i = new Intent(context, ShowGCMPopUP.class);
	    					 Bundle b = new Bundle();
	    		    		 b.putString("title", title);
	    		    		 b.putString("msg", msg);
	    		    		 b.putString("getbtn", getbtn);
	    		    		 b.putString("push_type", push_type);
	    		    		 // Optional fields are added only when non-empty, so the popup finds
	    		    		 // the key absent rather than holding an empty string.
	    		    		 if(url.length() > 0) 
	    		    			 b.putString("url", url);
	    		    		 if(uctg_id.length() > 0) 
	    		    			 b.putString("uctg_id", uctg_id);
	    		    		 if(ctg_id.length() > 0) 
	    		    			 b.putString("ctg_id", ctg_id);
	    		    		 if(mgz_id.length() > 0) 
	    		    			 b.putString("mgz_id", mgz_id);
	    		    		 if(book_id.length() > 0) 
	    		    			 b.putString("book_id", book_id);
	    		    		 if(page_no.length() > 0) 
	    		    			 b.putString("page_no", page_no);
							Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
							vibe.vibrate(1000);
	    					 i.putExtras(b);
	    					 // NEW_TASK is needed because the receiver's context is not an
	    					 // Activity; CLEAR_TOP removes any activities above an existing
	    					 // ShowGCMPopUP in that task.
	    					 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    					 context.startActivity(i);
	    				} catch (NullPointerException e) {
	    					Log.e(TAG, "push Alarm null point exception e :"+ e.getLocalizedMessage());
	    				} catch (Exception e){
	    					Log.e(TAG, "push Alarm exception e :"+ e.getLocalizedMessage());
	    				}
	    				
	    				mPreUUID = uuid;
	    				mMsg = msg;
	    				saveGCMUUID(context,mPreUUID,mMsg);
	    			}
        		} 
            }
		}
	}

	// 푸시 ID 저장
	public void saveSharedPreference(Context context) {

		// Mode 0 is private to the app. commit writes synchronously before returning, so a later
		// getSharedPreference sees these values.
		SharedPreferences pref = context.getSharedPreferences("TAPZIN_PREF",0);
		SharedPreferences.Editor edit = pref.edit();

		// 푸시 ID 
		edit.putString("_GCM_TOKEN", UiHelper.sGCMToken);
		// GCM 사용여부 저장
		edit.putInt("_IS_GCM", UiHelper.isGCM);
		edit.commit();

		Log.e(TAG, "save Pref] GCM_TOKEN=" + UiHelper.sGCMToken);
		Log.e(TAG, "save Pref] IS_GCM=" + UiHelper.isGCM);
	}

	// 푸시 ID 불러오기
	public void getSharedPreference(Context context) {

		// The defaults "" and 0 are what an install that has never saved a token reads back.
		SharedPreferences pref = context.getSharedPreferences("TAPZIN_PREF",0);

		// 푸시 Id Get 
		UiHelper.sGCMToken = pref.getString("_GCM_TOKEN", "");
		// GCM 사용 여부 get
		UiHelper.isGCM = pref.getInt("_IS_GCM", 0);

		Log.e(TAG, "get Pref] GCM_TOKEN==" + UiHelper.sGCMToken);
		Log.e(TAG, "get Pref] IS_GCM==" + UiHelper.isGCM);
	}

	private void requestPushAllim(Context context, String registration) {
		String c2dmToken = "";
		// An earlier C2DM token is sent along only when it is flagged and non-empty. It is then
		// cleared in memory and in preferences, so later registrations send an empty C2DM_TOKEN.
		if(UiHelper.isC2DM == 1 && !UiHelper.isEmpty(UiHelper.sC2DMToken)) {
			c2dmToken = UiHelper.sC2DMToken;
			UiHelper.isC2DM = 0;
			UiHelper.sC2DMToken = "";
			clearC2DMPref(context);
		}

		// 공통 헤더 가져오기
		String sXHead = UiHelper.getXHeader(context);

		// The request bean carries the common header, "2.0" and "0701". The registered activity is
		// attached only when there is one, and the handler's null check on bean.activity relies on
		// this.
		JSONBean bean = new JSONBean(sXHead,"2.0","0701");
		bean.addParam("PKG_ID","com.tapzin");
		bean.addParam("DVC_TOKEN", registration);
		bean.addParam("C2DM_TOKEN", c2dmToken);
		if (activity != null) {
			Log.e(TAG, "TOS0701] parent activity is not null ");
			bean.activity =  activity;
		}

		// The reply is delivered asynchronously to the handler created in handleRegistration.
		UiHelper.getJSONWebService().request(bean , handler);

		Log.e(TAG, "TOS0701] gcm token=" + registration + "/ c2dmToken=" + c2dmToken);
	}

	public void clearC2DMPref(Context context) {

		SharedPreferences pref = context.getSharedPreferences("TAPZIN_PREF",0);
		SharedPreferences.Editor edit = pref.edit();

		// Resets the isC2DM and sPushToken keys in the same "TAPZIN_PREF" file used for the GCM
		// token.
		edit.putInt("isC2DM", 0);
		edit.putString("sPushToken", "");
		edit.commit();

		Log.e(TAG, "clearC2DMPref] ");
	}

	private void saveGCMUUID(Context context, String uuid , String msg) {
		SharedPreferences pref = context.getSharedPreferences("TAPZIN_PREF",0);

		SharedPreferences.Editor edit = pref.edit();
		// These two keys are the ones handleMessage reads back for its duplicate check.
		edit.putString("mPreUUID", uuid);
		edit.putString("mMsg", msg);
		edit.commit();
	}

	// 사용 취소 요청

	private void requestPushNo(Context context, String registration)
	{
		// 공통 헤더 가져오기
		String sXHead = UiHelper.getXHeader(context);

		// Built like the "0701" request but with code "0702" and no C2DM_TOKEN; its reply goes to
		// the same handler.
		JSONBean bean = new JSONBean(sXHead,"2.0","0702");
		bean.addParam("PKG_ID","com.tapzin");
		bean.addParam("DVC_TOKEN", registration);
		UiHelper.getJSONWebService().request(bean , handler);
		Log.e(TAG, "TOS0702] gcm token=" + registration);
	}

}
