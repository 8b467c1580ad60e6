/*
 * Media item belonging to an exercise, stored by ORMLite with a foreign link to its Exercise and
 * parcelled together with that Exercise. Gson maps the JSON key localId to the generated id and
 * the JSON key id to serverId. Parceling drops serverId and updateTime.
 */
package com.dralerex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ExerciseMedia implements Parcelable {

	@SerializedName("localId")
	@DatabaseField(generatedId = true)
	public Integer id;

	@SerializedName("id")
	@DatabaseField
	public Integer serverId;

	/**
	 * Only the exercise's id is stored in this table; foreignAutoRefresh makes ORMLite load the
	 * full Exercise row whenever this media is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public Exercise exercise;

	/**
	 * No dataType is given, so ORMLite's default enum storage applies rather than the ordinal form
	 * used in Exercise.
	 */
	@DatabaseField
	public MediaType mediaType;

	@DatabaseField
	public Integer displayOrder;

	@DatabaseField
	public String path;

	@DatabaseField
	public String description;

	@DatabaseField
	public Long updateTime;

	public ExerciseMedia() {
	} // for ormlite

	/**
	 * Reads an ExerciseMedia from a parcel.
	 *
	 * @param in A parcel
	 */
	protected ExerciseMedia(Parcel in) {
		id = (Integer) in.readSerializable();
		// The Exercise was written as a Parcelable, so its class loader is needed to find its
		// CREATOR; the copy lacks the fields Exercise does not parcel.
		exercise = (Exercise) in.readValue(Exercise.class.getClassLoader());
		mediaType = (MediaType) in.readValue(null);
		displayOrder = (Integer) in.readSerializable();
		path = in.readString();
		description = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the parcel constructor field for field.
		dest.writeSerializable(id);
		dest.writeValue(exercise);
		dest.writeValue(mediaType);
		dest.writeSerializable(displayOrder);
		dest.writeString(path);
		dest.writeString(description);
	}

	public static final Creator<ExerciseMedia> CREATOR = new Creator<ExerciseMedia>() {
		@Override
		public ExerciseMedia createFromParcel(Parcel in) {
			return new ExerciseMedia(in);
		}

		@Override
		public ExerciseMedia[] newArray(int size) {
			return new ExerciseMedia[size];
		}
	};

	@Override
	public String toString() {
	  return "ExerciseMedia [id=" + id + ", exercise=" + exercise + ", mediaType=" + mediaType + ", displayOrder="
				+ displayOrder + ", path=" + path + ", description=" + description + "]";
  }

	@Override
	public int hashCode() {
		// Uses the same six fields as equals so equal objects hash alike; the exercise part
		// delegates to Exercise.hashCode.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((displayOrder == null) ? 0 : displayOrder.hashCode());
		result = prime * result + ((exercise == null) ? 0 : exercise.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((mediaType == null) ? 0 : mediaType.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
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
		ExerciseMedia other = (ExerciseMedia) obj;
		// Equality depends on displayOrder, exercise, id, mediaType, path and description; serverId and
		// updateTime play no part.
		if (displayOrder == null) {
			if (other.displayOrder != null)
				return false;
		} else if (!displayOrder.equals(other.displayOrder))
			return false;
		// Delegates to Exercise.equals, so two media rows pointing at equal exercises match even
		// when they are distinct objects.
		if (exercise == null) {
			if (other.exercise != null)
				return false;
		} else if (!exercise.equals(other.exercise))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (mediaType != other.mediaType)
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;

		return true;
	}

}
