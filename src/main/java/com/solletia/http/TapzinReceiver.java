/*
 * Reacts to connectivity changes and low-storage broadcasts for one BaseActivity, and ignores
 * every intent while no activity is attached (no-argument constructor or after destroyActivity).
 * On a connectivity change it checks whether the WiMAX, mobile or Wi-Fi network is connected, logs
 * Wi-Fi details, and tells the activity and UiHelper whether the device is online. A low-storage
 * broadcast shows an alert over the activity. Exceptions in either branch are swallowed inside
 * onReceive.
 */
package com.solletia.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solletia.common.BaseActivity;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.UiHelper;
import com.solletia.tapzinp.BookDetailActivity;
import com.solletia.tapzinp.BookListActivity;
import com.solletia.tapzinp.CategoryMgzAllListActivity;
import com.solletia.tapzinp.CategoryMgzListActivity;
import com.solletia.tapzinp.Intro;
import com.solletia.tapzinp.MainActivity;
import com.solletia.tapzinp.R;

public class TapzinReceiver extends BroadcastReceiver {
	private final String TAG = "TapzinReceiver";
	private BaseActivity activity = null;
	private int id = -1;
	
	public TapzinReceiver() {
		
	}
	
	public TapzinReceiver(Activity activity) {
		// The argument must be a BaseActivity, or this cast throws ClassCastException.
		this.activity = (BaseActivity)activity;		
	}
	
	public void destroyActivity() {
		// After this, later broadcasts do nothing because onReceive checks for an attached
		// activity.
		activity = null;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String sAction = intent.getAction();
		
		if(activity != null) {
	        
	        if(sAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
	        	try {
		       	 	ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        	// Each flag stays false when its network type is not present, since
		        	// getNetworkInfo then returns null.
		        	boolean bLte = false;
		        	boolean bMobile = false;
		        	boolean bWifi = false;
		        	
		        	NetworkInfo netLTE = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		        	if(netLTE != null)
		        		bLte = netLTE.isConnected();
		        	
		        	NetworkInfo network_Mobile = connMgr.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
		        	if(network_Mobile != null)
		        		bMobile = network_Mobile.isConnected();
		        	
		        	NetworkInfo network_Wifi = connMgr.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
		        	if(network_Wifi != null)
		        		bWifi = network_Wifi.isConnected();
		        	
	        		if(activity != null){
	            		UiHelper.addDebug("    " ,"" , TAG+"==============[network connected status]==================");
	            		UiHelper.addDebug("    " ,"" , TAG+" / Lte = "+bLte+ "/ 3G = "+bMobile+"/ WIFI = "+bWifi);
	            		
	                	WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
	                	if(wifiMgr != null) {
		                	wifiMgr.isWifiEnabled();
		        			
		                	// Wi-Fi link speed, connection and DHCP details are only written to
		                	// the debug log.
		                	WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		                    
		                	DhcpInfo info = wifiMgr.getDhcpInfo();

		                	UiHelper.addDebug("--->" ,"" , TAG+"/ get WI-FI LinkSpeed = "+wifiInfo.getLinkSpeed()+" Mbps");
		                	UiHelper.addDebug("--->" ,"" , TAG+"/ get wifiInfo  = "+wifiInfo);
		                	UiHelper.addDebug("--->" ,"" , TAG+"/ get DhcpInfo  = "+info);
		                	
		                	UiHelper.addDebug("    " ,"" , TAG+"==============[network connected status]==================");
		                }
	                	
	            		// All three false means offline: the spinner is hidden except on the PDF
	            		// viewer, then both the activity and UiHelper are told the connection is
	            		// gone.
	            		if(!bMobile && !bWifi && !bLte) {
	            			
	            			if(activity instanceof BaseActivity && !(activity instanceof PdfViewerActivity))
	            				activity.hideSpinner();
	            			
	            			activity.onChangeStatusNetwork(false);
	            			UiHelper.changeConnectivity(false);
	            			
	            		} else if(bMobile || bWifi || bLte) {
	            			
	            			// Online: the global flag is set for every activity, while
	            			// UiHelper.changeConnectivity(true) is called only for a MainActivity.
	            			UiHelper.bNetConnected = true;
	            			// Intro gets its bReceiver flag set and onResume called directly
	            			// instead of onChangeStatusNetwork; every other activity gets
	            			// bReceiver set and onChangeStatusNetwork(true).
	            			if(activity instanceof Intro) {
	            				((Intro) activity).bReceiver = true;
	            				((Intro) activity).onResume();
	            			} else if(activity instanceof MainActivity || activity instanceof CategoryMgzListActivity || 
	            					activity instanceof CategoryMgzAllListActivity || activity instanceof BookListActivity || activity instanceof BookDetailActivity) {
	            				activity.bReceiver = true;
	            				activity.onChangeStatusNetwork(true);
	            			} else {
	            				activity.bReceiver = true;
	            				activity.onChangeStatusNetwork(true);
	            			}
	            			
	            			if(activity instanceof MainActivity){
	            				UiHelper.changeConnectivity(true);
	            			}
	            			
	            		}
            		}
	        	} catch (Exception e) {
	        	}
	        } else if(sAction.equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
	        	
	        	try {
					// The dialog is built on the attached activity, so it appears over the screen
					// that registered this receiver; OK only dismisses it.
					AlertDialog.Builder alert= new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
					alert.setTitle(activity.getResources().getString(R.string.LABEL_MEMORY_WARNING));
					alert.setMessage(activity.getResources().getString(R.string.MSG_MEMORY_WARNING));
			
					alert.setPositiveButton(activity.getResources().getString(R.string.LABEL_DLG_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
			
							dialog.dismiss();
						}
					});
					alert.show();
				} catch (Exception e) {
					
				}
	        	
	        }
		}
     }
}
