/*
 * Carries one beach between activities. The constructor copies a playa's name, float position and
 * identificador, widening the position to Double. writeToParcel writes the four fields and the
 * Parcel constructor reads them back in the same order, which must stay matched in both.
 */
package com.jalrinor.delio.miplayan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A beach as the screens hand it on to each other in an intent: its name, position and id.
 */
public class MyMarker implements Parcelable {
	private String mLabel;
	private Double mLatitude;
	private Double mLongitude;
	private int idPlaya;

	public MyMarker(playa p) {
		this.mLabel = p.nombre;
		this.mLatitude = (double) p.latitud;
		this.mLongitude = (double) p.longitud;
		this.idPlaya = p.identificador;
	}

	private MyMarker(Parcel in) {
		this.mLabel = in.readString();
		this.mLatitude = in.readDouble();
		this.mLongitude = in.readDouble();
		this.idPlaya = in.readInt();
	}

	public String getmLabel() {
		return mLabel;
	}

	public Double getmLatitude() {
		return mLatitude;
	}

	public Double getmLongitude() {
		return mLongitude;
	}

	public int getIdPlaya() {
		return idPlaya;
	}

	@Override
	public int describeContents() {
		// 0: none of the fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mLabel);
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
		dest.writeInt(idPlaya);
	}

	/**
	 * Android calls createFromParcel to rebuild the marker when an activity reads the extra.
	 */
	public static final Parcelable.Creator<MyMarker> CREATOR = new Parcelable.Creator<MyMarker>() {
		@Override
		public MyMarker createFromParcel(Parcel in) {
			return new MyMarker(in);
		}

		@Override
		public MyMarker[] newArray(int size) {
			return new MyMarker[size];
		}
	};
}
