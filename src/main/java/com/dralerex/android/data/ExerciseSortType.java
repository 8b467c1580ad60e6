/*
 * Sort choices for exercise lists, each with a label; getDisplayValues lists labels in declaration
 * order, so a chosen index maps back through getType.
 */
package com.dralerex.android.data;

public enum ExerciseSortType {
	ASCENDING("A - Z"),
	DESCENDING("Z - A"),
	RELEVANCE("Relevance");

	private String mPrettyName;

	private ExerciseSortType(String prettyName) {
		mPrettyName = prettyName;
	}

	public static ExerciseSortType getType(int index) {
		// Index is the ordinal; a value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return ExerciseSortType.values()[index];
	}

	@Override
	public final String toString() {
		return getPrettyName();
	}


	/**
	 * A display friendly version of the name.
	 * @return The display name.
	 */
	public final String getPrettyName() {
		return mPrettyName;
	}

	public static String[] getDisplayValues() {
		final int count = ExerciseSortType.values().length;
		String[] names = new String[count];

		for (int i = 0; i < count; i++) {
			names[i] = ExerciseSortType.values()[i].getPrettyName();
		}
		return names;
	}
}
