/*
 * Carries one push message's email, subject and secure flag, all as strings, through Android
 * Parcels so it can travel in an Intent or Bundle.
 */
package com.mail.sendsafe.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One push message: who it is about, its subject and whether the mail is secure. */
public class Notification implements Parcelable {

	private final String email, subject, secure;

	public Notification(String email, String subject, String secure) {
		this.email = email;
		this.subject = subject;
		this.secure = secure;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the three strings in the order createFromParcel reads them back; changing one order
	 * without the other swaps the fields.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(email);
		out.writeString(subject);
		out.writeString(secure);
	}

	public static final Creator<Notification> CREATOR = new Creator<Notification>() {
		@Override
		public Notification createFromParcel(Parcel in) {
			return new Notification(in.readString(), in.readString(), in.readString());
		}

		@Override
		public Notification[] newArray(int size) {
			return new Notification[size];
		}
	};
}
