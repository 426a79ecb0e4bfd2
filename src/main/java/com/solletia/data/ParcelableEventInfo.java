/*
 * Passes an EventInfo through a Parcelable wrapper that writes nothing into the Parcel. The
 * constructor stores the event and the wrapper in static fields, and CREATOR.createFromParcel
 * returns that static wrapper. What is read back is therefore whichever wrapper was built last in
 * this process.
 */
package com.solletia.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableEventInfo implements Parcelable{
	
	/**
	 * Shared by all instances; each construction replaces both, so getEventInfo on an older
	 * wrapper returns the newest event.
	 */
	public static ParcelableEventInfo obj = null;
	public static EventInfo info = null;	

	public ParcelableEventInfo(EventInfo event) {
		info = event;
		obj = this;
	}
	
	public EventInfo getEventInfo() {
		return info;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	}
	
	public static final Parcelable.Creator<ParcelableEventInfo> CREATOR = new Parcelable.Creator<ParcelableEventInfo>() {
		
		@Override
		public ParcelableEventInfo createFromParcel(Parcel in) {
			return obj;
		}
		
		@Override
		public ParcelableEventInfo[] newArray(int size) {
			return new ParcelableEventInfo[size];
		}
	};
}
