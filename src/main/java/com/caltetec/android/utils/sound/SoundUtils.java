package com.caltetec.android.utils.sound;

/**
 * Sound level helpers.
 */
public class SoundUtils {

	/**
	 * The level in decibels of a sample amplitude (16 bit samples give 0 to about 90); silence gives 0.
	 */
	public static int getDb(int sound) {
		if (sound <= 1) {
			return 0;
		}
		return (int) (20 * Math.log10(sound));
	}
}
