/*
 * Builds rows of cover images and titles for BookListActivity, reading the activity's arrBook list
 * and its oldBookPathList of local image paths by the same position. Tapping a row's cover opens
 * BookDetailActivity with the book passed as a ParcelableBookInfo. Covers are decoded from file
 * with a size check first, so tall images load downsampled.
 */
package com.solletia.tapzinp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletia.constants.Log;
import com.solletia.data.BookInfo;
import com.solletia.data.ParcelableBookInfo;

public class OldBook_List_Adapter extends BaseAdapter {

	private static final String TAG = "OldBook_List_Adapter";
	public BookListActivity activity;
	public int layout;
	public LayoutInflater inflater;

	public OldBook_List_Adapter(BookListActivity activity, int layout) {
		this.activity = activity;
		this.layout = layout;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
		// A null list counts as empty.
		return activity.arrBook == null ? 0 : activity.arrBook.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.arrBook == null ? null : activity.arrBook.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImageView imgSCover;

		if (convertView == null) {
			convertView = inflater.inflate(layout, null);
			
			imgSCover =((ImageView) convertView.findViewById(R.id.imgCover));
			// The cover ImageView is stored as the row's tag, so recycled rows skip that lookup.
			convertView.setTag(imgSCover);
		} else {
			imgSCover = (ImageView) convertView.getTag();
		}
		
		BookInfo info;
		// Once the activity marks itself destroyed, the row is returned without binding data.
		if (activity.bDestroy) return convertView;

		info = activity.arrBook.get(position);

		imgSCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info == null) {
					return;
				}

				Intent intent = new Intent(activity, BookDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				ParcelableBookInfo bookInfo = new ParcelableBookInfo(info);
				intent.putExtra("KEY.BOOKINFO", bookInfo);

				activity.startActivity(intent);
			}
		});
		
		TextView txtMgzName = (TextView) convertView.findViewById(R.id.txtName);
		txtMgzName.setText(info.MGZHONM);

		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN) { 
			imgSCover.setBackgroundResource(R.drawable.layout_border);
		}

        Bitmap bmImg = null;

        try
        {
        	
			// An empty path clears the image, so a recycled row does not keep the previous cover.
			if(TextUtils.isEmpty(activity.oldBookPathList.get(position)))
			{
				imgSCover.setImageDrawable(null);
			}
			else
			{
				// Read only the image size first; large covers are decoded downsampled
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bounds-only decoding fills outHeight without allocating pixels.
				options.inJustDecodeBounds=true;
				
				BitmapFactory.decodeFile(activity.oldBookPathList.get(position), options);
				System.out.println("options.outHeight = "+options.outHeight);
				
				// Covers taller than 1500 px are decoded with inSampleSize 4, a quarter of each
				// side: a 1000x2000 file becomes 250x500, a sixteenth of the pixels.
				if(options.outHeight > 1500)
				{
					BitmapFactory.Options options1 = new BitmapFactory.Options();
				    options1.inSampleSize = 4;
					bmImg = BitmapFactory.decodeFile(activity.oldBookPathList.get(position), options1);
					imgSCover.setImageBitmap(bmImg);
				}
				else
				{
			    	bmImg= BitmapFactory.decodeFile(activity.oldBookPathList.get(position));
					imgSCover.setImageBitmap(bmImg);
				}
			}
	        
        }
        catch (Exception e) {
        	// Exceptions from the path list or decoding are only logged, and the ImageView keeps
        	// whatever it showed before.
        	Log.e(TAG, " imgSCover image path: " + e.getLocalizedMessage());
		}
        
		return convertView;
	}	
}
