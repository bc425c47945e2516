/*
 * Stand-in for the Nokia UI API's backlight control (com.nokia.mid.ui.DeviceControl),
 * which no package registry serves. Only the call the app makes is here: it keeps
 * the level asked for each light, as the emulator has no backlight to drive.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	private static final int[] levels = new int[4];

	public static void setLights(int num, int level) {
		levels[num] = level;
	}
}
