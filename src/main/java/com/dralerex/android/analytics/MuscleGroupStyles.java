/*
 * Looks up muscle group icons and colours in MuscleGroup's arrays by constant position.
 */
package com.dralerex.android.analytics;

import com.dralerex.android.data.MuscleGroup;

import java.util.HashMap;

public final class MuscleGroupStyles {
	public static HashMap<MuscleGroup, Integer> getIconMap() {
		final int count = MuscleGroup.ICONS.length;
		HashMap<MuscleGroup, Integer> map = new HashMap<MuscleGroup, Integer>(count);
		for (int i = 0; i < count; i++) {
			// Pairs constants and icons by index, so ICONS must follow MuscleGroup declaration
			// order and be no longer than values().
			map.put(MuscleGroup.values()[i], MuscleGroup.ICONS[i]);
		}
		return map;
	}

	public static int getColor(MuscleGroup type) {
		return MuscleGroup.COLORS[type.ordinal()];
	}
}
