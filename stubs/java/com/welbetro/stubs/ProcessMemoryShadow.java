/*
 * Stand-in for the process memory figures of a phone: a shadow of ActivityManager, named in
 * robolectric.properties, whose getProcessMemoryInfo answers the private dirty memory that Device
 * gives for each pid (Robolectric's own returns null).
 */
package com.welbetro.stubs;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			Integer dirty = Device.privateDirtyKb.get(pids[i]);
			// Sets only this field; Android fills every field.
			infos[i].otherPrivateDirty = dirty == null ? 0 : dirty;
		}
		return infos;
	}
}
