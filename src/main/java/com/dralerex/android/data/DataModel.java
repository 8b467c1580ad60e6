package com.dralerex.android.data;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public abstract class DataModel implements Parcelable {
	/**
	 * Gson reads and writes this under the JSON key updatedAt.
	 */
	@SerializedName("updatedAt")
	@DatabaseField
	public Long updateTime;

	public abstract Integer getId();
}
