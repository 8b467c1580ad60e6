/*
 * Represents a named workout that holds an ordered set of exercises, persisted with ORMLite,
 * mapped to JSON with Gson and passed between components as a Parcelable. Difficulty supplies
 * localized labels, and getDisplayValues puts an "all difficulties" entry first for filter
 * pickers. The global and deleted flags and the path are stored alongside the name, and
 * getDisplayOrder and setDisplayOrder fulfil DisplayOrdered for sorting.
 */
package com.dralerex.android.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dralerex.android.R;
import com.dralerex.android.analytics.DisplayOrdered;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A workout model, contains an ordered set of exercises to perform. 
 * 
 * @see Exercise
 */
@DatabaseTable
public class Workout extends DataModel implements DisplayOrdered {

    public enum Difficulty {
        EXTREME(R.string.extreme),
        DIFFICULT(R.string.difficult),
        MODERATE(R.string.moderate),
        EASY(R.string.easy);

        private final int resourceID;

        private Difficulty(int resourceID) {
            this.resourceID = resourceID;
        }

        public final String getPrettyName(Context context) {
            return context.getString(resourceID);
        }

        /**
         * Fills index 0 with the all-difficulties label, so the constant with ordinal i sits at
         * index i + 1, e.g. MODERATE at 3; the array has one more entry than there are constants.
         */
        public static String[] getDisplayValues(Context context) {
            String[] values = new String[values().length + 1];
            values[0] = context.getString(R.string.all_difficulties);
            for (int i = 0; i < values().length; i++) {
                values[i + 1] = values()[i].getPrettyName(context);
            }
            return values;
        }
    }
    
    @DatabaseField(generatedId = true)
    public Integer localId;

    @SerializedName("id")
    @DatabaseField
    public Integer serverId;

    @DatabaseField
    public String name;

    @DatabaseField
    public boolean global;
    
    @DatabaseField
    public boolean deleted = false;

    @DatabaseField
    public String path;

    /**
     * ENUM_INTEGER stores the constant's ordinal, so reordering Difficulty changes the meaning of
     * rows already saved.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    public Difficulty difficulty;
    
    @DatabaseField
    public Integer displayOrder = 0;

    public Workout() {
    }
    
    /**
     * Creates a workout that is not global, such as one made on the device.
     */
    public Workout(String name) {
        this.name = name;
        global = false;
    }

	@Override
	public Integer getId() {
		return localId;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in a fixed order that the Parcel constructor repeats; the booleans go as 1
	 * or 0, and displayOrder is not written, so a copy rebuilt from a parcel has the default 0.
	 */
	public void writeToParcel(Parcel out, int arg1) {
		out.writeSerializable(localId);
        out.writeSerializable(serverId);
        out.writeString(name);
		out.writeInt(global ? 1 : 0);
		out.writeInt(deleted ? 1 : 0);
        out.writeString(path);
        out.writeSerializable(updateTime);
        out.writeSerializable(difficulty);
	}
	
	/**
	 * Reads in the same order writeToParcel writes; updateTime is the inherited field.
	 */
	protected Workout(Parcel in) {
	    localId = (Integer) in.readSerializable();
	    serverId = (Integer) in.readSerializable();
	    name = in.readString();
		global = in.readInt() == 1;
		deleted = in.readInt() == 1;
	    path = in.readString();
	    updateTime = (Long) in.readSerializable();
        difficulty = (Difficulty) in.readSerializable();
	}
	
	public static final Parcelable.Creator<Workout> CREATOR = new Parcelable.Creator<Workout>() {
		public Workout createFromParcel(Parcel in) {
			return new Workout(in);
		}
		
		public Workout[] newArray(int size) {
			return new Workout[size];
		}
	};
	
	/**
	 * Reports a null order as 0 so sorting never has to handle null.
	 */
	public Integer getDisplayOrder() {
		return displayOrder == null ? 0 : displayOrder;
	}

	@Override
	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}
	
	/**
	 * Returns only the name, so lists and adapters that call toString show the workout's name;
	 * toFullString lists the persisted fields.
	 */
	@Override
	public String toString() {
	    return name;
	}

    public String toFullString() {
        return "Workout [localId=" + localId + ", serverId=" + serverId
                + ", name=" + name + ", global=" + global + ", deleted="
                + deleted + ", path="
                + path + ", difficulty=" + difficulty + ", updateTime="
                + updateTime + "]";
    }
}
