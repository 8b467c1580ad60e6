package com.dralerex.android.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exercise stores this enum by ordinal. Add new constants only at the end and never reorder them.
 */
public enum Equipment {

	CUSTOM("Other"),
	BARBELL("Barbell"),
	BODY_WEIGHT("Body weight"),
	DUMBBELLS("Dumbbell"),
	EXERCISE_BALL("Exercise Ball"),
	EZ_BAR("EZ-Bar"),
	KETTLEBELL("Kettlebell"),
	FREE_WEIGHTS("Weight Plate"),
	BANDS("Bands"),
	CABLE("Cable"),
	FOAM_ROLL("Foam Roll"),
	MACHINE("Machine"),
	HAMMER_STRENGTH("Hammer Strength"),
	MEDICINE_BALL("Medicine Ball"),
	SMITH_MACHINE("Smith Machine");

	private final String name;

	private Equipment(final String name) {
		this.name = name;
	}

	/**
	 * Gets the Ordinal value of the equipment which corresponds to the name provided.
	 * 
	 * @param name Formatted name of the equipment type.
	 * @return Returns the value which corresponds to the name provided, or null if there is none.
	 */
	public static Integer getKey(final String name) {
		for (int i = 0; i < values().length; i++) {
			// A null name throws here, while find returns null for it.
			if (name.equalsIgnoreCase(values()[i].name)) {
				return Integer.valueOf(i);
			}
		}
		return null;
	}

	/**
	 * Returns the sorted formatted names of all the Equipment values, preceded by "All equipment" when addAll is set.
	 *
	 * @return String[] of the names.
	 */
	public static String[] getNames(final boolean addAll) {
		List<String> names = new ArrayList<String>();

		for (int i = 0; i < values().length; i++) {
			names.add(values()[i].name);
		}

		// Sorting by display name means array positions differ from ordinals; use getKey or find
		// to map back.
		Collections.sort(names);

		if (addAll) {
			// Inserted after sorting so it always stays first.
			names.add(0, "All equipment");
		}

		return names.toArray(new String[names.size()]);
	}

	public static Equipment find(final String name) {
		for (int i = 0; i < Equipment.values().length; i++) {
			Equipment type = Equipment.values()[i];

			if (type.name.equalsIgnoreCase(name)) {
				return type;
			}
		}

		return null;
	}

	public final String getName() {
		return name;
	}

	@Override
	public final String toString() {
		return this.name;
	}
}
