package com.caltetec.android.babyphone;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltetec.android.utils.network.DataObject;

/**
 * What the child phone sends to the parent phone each time: the sound level, the battery,
 * the last SMS and incoming call, and the newest camera picture (JPEG).
 */
public class BabyPhoneData extends DataObject implements Parcelable {

	private static final long serialVersionUID = 1L;

	private int sound;
	private int batteryLevel;
	private boolean charging;
	private byte[] image;
	private String sms;
	private String callNumber;

	public BabyPhoneData(int sound, int batteryLevel, boolean charging, byte[] image, String sms, String callNumber) {
		this.sound = sound;
		this.batteryLevel = batteryLevel;
		this.charging = charging;
		this.image = image;
		this.sms = sms;
		this.callNumber = callNumber;
	}

	public int getSound() {
		return sound;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public boolean isCharging() {
		return charging;
	}

	public byte[] getImage() {
		return image;
	}

	public String getSms() {
		return sms;
	}

	public String getCallNumber() {
		return callNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sound);
		dest.writeInt(batteryLevel);
		dest.writeInt(charging ? 1 : 0);
		dest.writeByteArray(image);
		dest.writeString(sms);
		dest.writeString(callNumber);
	}

	public static final Parcelable.Creator<BabyPhoneData> CREATOR = new Parcelable.Creator<BabyPhoneData>() {

		@Override
		public BabyPhoneData createFromParcel(Parcel in) {
			return new BabyPhoneData(in.readInt(), in.readInt(), in.readInt() == 1, in.createByteArray(),
					in.readString(), in.readString());
		}

		@Override
		public BabyPhoneData[] newArray(int size) {
			return new BabyPhoneData[size];
		}
	};
}
