/*
 * Uploads one image file as a multipart POST and hands the server's image key and URL back to the
 * calling activity. onCreate reads the file name from the launching intent, shows a waiting dialog
 * and starts an AsyncTask. The background step decodes the file from C.SD_PATH, encodes it as JPEG
 * and sends it with a fixed SNS_TYP field. onPostExecute parses the JSON reply, sets RESULT_OK or
 * RESULT_CANCELED on the same intent and finishes.
 */
package com.solletia.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.tapzinp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

public class UploadActivity extends Activity {
	private static final String TAG ="UploadActivity";
	private ProgressDialog mProgressDialog;
	private String imageName = null;
	private boolean isCompressed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		 if (mProgressDialog == null) { 
	            mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT); 
	            mProgressDialog.setMessage(this.getResources().getString(R.string.MSG_WAITING)); 
	            mProgressDialog.show(); 
	        }
		
		Intent intent = getIntent();
		imageName  = intent.getStringExtra("imageName");
		isCompressed  = intent.getBooleanExtra("bCompress",false);
		Log.e(TAG,"startUpload imageName : " +imageName);
		Log.e(TAG,"startUpload isCompressed : " +isCompressed);
		
		// Without a file name nothing is uploaded and the activity finishes with no result set, so
		// the caller receives RESULT_CANCELED.
		if(!TextUtils.isEmpty(imageName))
			new UploadFileToServer().execute();
		else
			finish();
	}

	@Override
	public void onBackPressed() {
		
		finish();
	}

	private Bitmap createBitMap() {
		File file = new File(C.SD_PATH,imageName);
		// Read BitMap by file path
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		return bitmap;
	}
	
	
	
	private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
		
		 @Override 
	      protected void onPreExecute() { 
	    	super.onPreExecute(); 
	     } 
		 
		 @Override 
		 protected void onProgressUpdate(Integer... progress) { 
		
	     } 

	     @Override 
	     protected String doInBackground(Void... params) { 
	          return uploadFile(); 
	     } 
		
		private String uploadFile() { 
			
			Bitmap bitmap = createBitMap();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Log.e(TAG, "++ isCompressed: "+isCompressed);
            try {
            		// Quality 100 is the highest JPEG quality. A null bitmap makes compress throw,
            		// which is caught, so baos stays empty and a zero-byte IMG part is still sent.
            		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			} catch (NullPointerException e2) {
				e2.printStackTrace();
			}catch (Exception e2) {
				e2.printStackTrace();
			}
           Log.e(TAG, "++ bitmap size length: "+baos.toByteArray().length);
            
           String responseString;
           try {
           	  // Any failure while connecting, writing or reading turns the exception's text into
           	  // the result string, which then goes through the same JSON parsing as a real reply.
           	  HttpClient httpClient = new HttpClient("http://upload.example:80/app".trim(), getApplicationContext());
           	  httpClient.connectForMultipart();
           	  httpClient.addFilePart("IMG", imageName, baos.toByteArray());
           	  httpClient.addFormPart("SNS_TYP", "FBO");
              httpClient.finishMultipart();
	       	  responseString = httpClient.getResponse();
           } catch (Throwable e) { 
        	   e.printStackTrace();
        	   responseString = e.toString();
           }
			return responseString; 
	     } 
		
		@Override 
		  protected void onPostExecute(String result) { 
						
			Log.e(TAG, "Response from server result: " + result);
			JSONObject obj = UiHelper.getJSONObject(result);

			String mIMG_URL = UiHelper.getJSONString(obj, "IMG_URL");
			String mIMG_KEY = UiHelper.getJSONString(obj, "IMG_KEY");
		    
			Log.e(TAG, "Response mURL : " + mIMG_URL);
			Log.e(TAG, "Response mKey: " + mIMG_KEY);
			
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			Intent intent = getIntent();
			
			// Success needs both IMG_KEY and IMG_URL to be non-empty; otherwise the caller gets
			// RESULT_CANCELED with its own intent back.
			if(TextUtils.isEmpty(mIMG_URL) || TextUtils.isEmpty(mIMG_KEY)){
				setResult(RESULT_CANCELED,intent);
			}else {
				// The key is also recorded in the shared UiHelper list when that list exists.
				if(UiHelper.arrUploadImage != null)
					UiHelper.arrUploadImage.add(mIMG_KEY);
				
				intent.putExtra("IMG_KEY", mIMG_KEY);
				intent.putExtra("IMG_URL", mIMG_URL);
				setResult(RESULT_OK,intent);
			}
		
			finish();
			
		     super.onPostExecute(result); 
		}
	}
	
}
