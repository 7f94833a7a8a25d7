/*
 * Parcelable chat record with string ids, boxed Double timestamps and two flags. The no-argument
 * constructor allows field-by-field creation, and the Parcel constructor reads fields in
 * writeToParcel's order.
 */
package com.elveria.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PrivateChat implements Parcelable {

	public String admin_id;
	public String chat;
	public Double created_at;
	public String id;
	public boolean is_deleted;
	public Double modified_at;
	public String subscriber_id;
	public boolean unread;

	public PrivateChat() {}

	protected PrivateChat(Parcel in) {
		admin_id = in.readString();
		chat = in.readString();
		// readDouble always yields a value, so this field is never null after reading.
		created_at = in.readDouble();
		id = in.readString();
		is_deleted = in.readByte() != 0;
		modified_at = in.readDouble();
		subscriber_id = in.readString();
		unread = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(admin_id);
		dest.writeString(chat);
		// Both timestamps are unboxed here, so created_at and modified_at must be non-null before
		// parceling.
		dest.writeDouble(created_at);
		dest.writeString(id);
		dest.writeByte((byte) (is_deleted ? 1 : 0));
		dest.writeDouble(modified_at);
		dest.writeString(subscriber_id);
		dest.writeByte((byte) (unread ? 1 : 0));
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<PrivateChat> CREATOR = new Parcelable.Creator<PrivateChat>() {
		@Override
		public PrivateChat createFromParcel(Parcel in) {
			return new PrivateChat(in);
		}

		@Override
		public PrivateChat[] newArray(int size) {
			return new PrivateChat[size];
		}
	};
}
