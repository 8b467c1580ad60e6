package com.dralerex.android.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Profile model
 */
@DatabaseTable
public class Profile {

    /**
     * Assigned by ORMLite on insert; it is null until the row is saved.
     */
    @DatabaseField(generatedId = true)
    public Integer localId;

    /**
     * the location where the beforeImage is stored
     */
    @DatabaseField
    public String beforePicture;

    /**
     * the location where the afterImage is stored
     */
    @DatabaseField
    public String afterPicture;

    /**
     * the weight corresponding to the beforeImage
     */
    @DatabaseField
    public int beforePictureWeight;

    /**
     * the weight corresponding to the afterImage
     */
    @DatabaseField
    public int afterPictureWeight;

    /**
     * the date the beforeImage was taken.
     */
    @DatabaseField
    public long beforePictureDate;

    /**
     * the date the afterImage was taken.
     */
    @DatabaseField
    public long afterPictureDate;

    /**
     * ProfileStatsEntry.toString embeds this, so only the id is printed.
     */
    @Override
	public String toString() {
		return "localId: " + localId;
	}
}
