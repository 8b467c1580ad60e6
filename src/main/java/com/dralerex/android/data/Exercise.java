/*
 * Exercise model stored by ORMLite, filled from server JSON through Gson names, and passed between
 * Android components as a Parcelable. Local and server ids live side by side, and the two enums
 * are stored by ordinal. Parceling carries only the identity and descriptive fields, which are
 * also the fields equals and hashCode use; display order, update time and suggestions stay behind.
 * The weight helper turns the suggested pounds into the user's unit.
 */
package com.dralerex.android.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.DisplayOrdered;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;

@DatabaseTable
public class Exercise implements Parcelable, DisplayOrdered {

	@DatabaseField(generatedId = true)
	public Integer localId;

	@SerializedName("id")
	@DatabaseField
	public Integer serverId;

	@DatabaseField
	public String name;

	/**
	 * Stored as the ordinal, so reordering or inserting MuscleGroup constants changes how existing
	 * rows read back; the same holds for equipment below.
	 */
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public MuscleGroup muscleGroup;

	@DatabaseField
	public String description = "";

	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public Equipment equipment;

	@DatabaseField
	public boolean global;

	/**
	 * Starts at 0; the parcel constructor does not set it, so an unparcelled copy also has 0.
	 */
	@DatabaseField
	public Integer displayOrder = 0;

	@SerializedName("updatedAt")
	@DatabaseField
	public Long updateTime;

	@SerializedName("lbs")
	@DatabaseField
	public Integer suggestedLbs;

	@SerializedName("reps")
	@DatabaseField
	public Integer suggestedReps;

	public Exercise() {
	} // for ormlite

	public Exercise(String name, MuscleGroup muscleGroup, String description, Equipment equipment) {
		this.name = name;
		this.muscleGroup = muscleGroup;
		this.description = description;
		this.equipment = equipment;
	}

	/**
	 * Reads an Exercise from a parcel.
	 *
	 * @param in A parcel
	 */
	protected Exercise(Parcel in) {
		// Reads fields in exactly the order writeToParcel writes them; any change must be made in
		// both places.
		localId = (Integer) in.readSerializable();
		serverId = (Integer) in.readSerializable();
		name = in.readString();
		muscleGroup = (MuscleGroup) in.readValue(null);
		description = in.readString();
		equipment = (Equipment) in.readValue(null);
		global = (in.readByte() != 0);
	}

	@Override
	public String toString() {
		// Enum name() gives the constant identifier, e.g. "Squat BARBELL", not Equipment's display
		// text; equipment must be non-null here.
		return name + " " + equipment.name();
	}

	public String toFullString() {
		return "Exercise" +
				" [localId=" + localId +
				", serverId=" + serverId +
				", name=" + name +
				", muscleGroup=" + muscleGroup +
				", description=" + description +
				", equipment=" + equipment +
				", global=" + global +
				", displayOrder=" + displayOrder +
				", updateTime=" + updateTime +
				", suggestedLbs=" + suggestedLbs +
				", suggestedReps=" + suggestedReps +
				"]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(localId);
		dest.writeSerializable(serverId);
		dest.writeString(name);
		dest.writeValue(muscleGroup);
		dest.writeString(description);
		dest.writeValue(equipment);
		dest.writeByte((byte) (global ? 1 : 0));
	}

	@Override
	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public Integer getDisplayOrder() {
		return displayOrder == null ? 0 : displayOrder;
	}

	public Integer getSuggestedWeight(Context context) {
		if (suggestedLbs == null) return null;

		float weight = suggestedLbs;
		final AppPreferences prefs = AppPreferences.getInstance(context);

		// In metric, 135 lb becomes 61.23 kg, which is above 25 and so becomes 5 * round(12.25) =
		// 60; 45 lb becomes 20.41 kg and is only rounded, to 20. Imperial values come back
		// unchanged.
		if (prefs.isMetric()) {
			weight *= 0.453592f; // to kgs

			// round to nearest 5
			if (weight > 25f) weight = 5 * Math.round(weight / 5f);
		}

		return Math.round(weight);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the seven fields equals compares, keeping the two consistent.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((equipment == null) ? 0 : equipment.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (global ? 1231 : 1237);
		result = prime * result + ((localId == null) ? 0 : localId.hashCode());
		result = prime * result + ((muscleGroup == null) ? 0 : muscleGroup.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((serverId == null) ? 0 : serverId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Exercise other = (Exercise) obj;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (equipment == null) {
			if (other.equipment != null)
				return false;
		} else if (!equipment.equals(other.equipment))
			return false;
		if (global != other.global)
			return false;
		if (localId == null) {
			if (other.localId != null)
				return false;
		} else if (!localId.equals(other.localId))
			return false;
		// Enum constants are singletons, so identity comparison is enough.
		if (muscleGroup != other.muscleGroup)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (serverId == null) {
			if (other.serverId != null)
				return false;
		} else if (!serverId.equals(other.serverId))
			return false;

		return true;
	}

	/**
	 * Android finds this static CREATOR to rebuild exercises from a parcel.
	 */
	public static final Creator<Exercise> CREATOR = new Creator<Exercise>() {
		@Override
		public Exercise createFromParcel(Parcel in) {
			return new Exercise(in);
		}

		@Override
		public Exercise[] newArray(int size) {
			return new Exercise[size];
		}
	};

	public static Comparator<Exercise> getFrequncyComparator(final Context context) {
        return new Comparator<Exercise>() {
            @Override
            public int compare(Exercise first, Exercise second) {
				// Orders by muscle group constant name alphabetically; a null muscle group on
				// either side throws.
				return first.muscleGroup.name().compareTo(second.muscleGroup.name());
			}
        };
	}
}
