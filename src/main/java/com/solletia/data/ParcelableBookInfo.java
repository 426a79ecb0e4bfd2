/*
 * Passes a BookInfo through a Parcelable wrapper that writes nothing into the Parcel. The
 * constructor stores the book and the wrapper in static fields, and CREATOR.createFromParcel
 * returns that static wrapper. What is read back is therefore whichever wrapper was built last in
 * this process.
 */
package com.solletia.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableBookInfo  implements Parcelable{
	
	/**
	 * Shared by all instances; each construction replaces both, so getBookInfo on an older wrapper
	 * returns the newest book.
	 */
	public static ParcelableBookInfo obj = null;
	public static BookInfo info = null;

	public ParcelableBookInfo(BookInfo book) {
		info = book;
		obj = this;
	}
	
	public BookInfo getBookInfo() {
		return info;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	}
	
	public static final Parcelable.Creator<ParcelableBookInfo> CREATOR = new Parcelable.Creator<ParcelableBookInfo>() {
		
		@Override
		public ParcelableBookInfo createFromParcel(Parcel in) {
			return obj;
		}
		
		@Override
		public ParcelableBookInfo[] newArray(int size) {
			return new ParcelableBookInfo[size];
		}
	};
}
