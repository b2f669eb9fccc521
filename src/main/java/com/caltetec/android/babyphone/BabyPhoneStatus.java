package com.caltetec.android.babyphone;

/**
 * The state of a baby phone service, shown on the on/off toggle of the screens.
 */
public enum BabyPhoneStatus {
	OFF(R.drawable.power_off, R.string.status_off),
	TRANSMITTING(R.drawable.transmitting_wifi_animation, R.string.status_transmitting),
	RECEIVING(R.drawable.receiving_wifi_animation, R.string.status_receiving),
	ERROR(R.drawable.error_animation, R.string.status_error);

	private final int drawableId;
	private final int descriptionId;

	private BabyPhoneStatus(int drawableId, int descriptionId) {
		this.drawableId = drawableId;
		this.descriptionId = descriptionId;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public int getDescriptionId() {
		return descriptionId;
	}
}
