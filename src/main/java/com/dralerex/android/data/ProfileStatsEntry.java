/*
 * Records a weight and a photo location for a profile on a given date, persisted with ORMLite and
 * mapped to JSON with Gson. Entries are keyed by date, so there is one row per date value. Filter
 * supplies the time-range choices and their labels, getComparator sorts entries by date in either
 * direction, and getCorrectedPhotoPath maps photo locations stored under one of two earlier
 * endpoints onto the current endpoint before use.
 */
package com.dralerex.android.data;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;

/**
 * Profile stats entry model
 */
@DatabaseTable
public class ProfileStatsEntry {

    /**
     * Time ranges offered as filters, each with the label shown to the user.
     */
    public enum Filter {
        ALL("All time"),
        WEEK("Past 7 days"),
        MONTH("Past 30 days"),
        YEAR("Past year");

        public String prettyName;

        private Filter(String prettyName) {
            this.prettyName = prettyName;
        }

        public final String toString() {
            return getPrettyName();
        }

        public final String getPrettyName() {
            return prettyName;
        }

        /**
         * Labels come out in declaration order, so a selection at index i corresponds to
         * values()[i], e.g. index 2 is MONTH.
         */
        public static String[] getDisplayValues() {
            String[] values = new String[values().length];
            for (int i = 0; i < values.length; i++) {
                values[i] = values()[i].getPrettyName();
            }
            return values;
        }
    }

    private static final String OLD_IMAGE_ENDPOINT = "http://api.fitness.example/streamProfileMedia";
    private static final String OLDER_IMAGE_ENDPOINT = "http://dev.fitness.example/streamProfileMedia";
    private static final String NEW_IMAGE_ENDPOINT = "https://api.fitness.example/v1/user/media";

    /**
     * Primary key, read from the JSON key "dateId"; saving a second entry with the same date
     * replaces the first instead of adding a row.
     */
    @SerializedName("dateId")
    @DatabaseField(id = true)
    public Integer date;

    @SerializedName("id")
    @DatabaseField
    public Integer serverId;

    @DatabaseField
    public Integer weight;

    @DatabaseField
    public String photoPath;

    /**
     * Non-null foreign key to the owning profile; being transient, it is skipped by Gson and must
     * be set locally before saving.
     */
    @DatabaseField(foreign = true, canBeNull = false)
    public transient Profile profile;

    @SerializedName("updatedAt")
    @DatabaseField
    public Long updateTime;

    @Override
    public String toString() {
        return "ProfileStatsEntry{" +
                "date=" + date +
                ", serverId=" + serverId +
                ", weight=" + weight +
                ", photoPath='" + photoPath + '\'' +
                ", profile=" + profile +
                ", updateTime=" + updateTime +
                '}';
    }

    /**
     * Compares by date, swapping the operands when ascending is false to reverse the order; an
     * entry with a null date throws NullPointerException.
     */
    public static Comparator<ProfileStatsEntry> getComparator(final boolean ascending) {
        return new Comparator<ProfileStatsEntry>() {
            public final int compare(ProfileStatsEntry item1, ProfileStatsEntry item2) {
                return ascending ? item1.date.compareTo(item2.date) : item2.date.compareTo(item1.date);
            }
        };
    }

    // Rewrites photo URLs pointing at older image endpoints to the current one
    public String getCorrectedPhotoPath() {
        // The older-endpoint check only runs when the first prefix is absent, and replace rewrites
        // every occurrence of the matched prefix; a null path, or one matching neither prefix, is
        // returned unchanged.
        if (photoPath != null) {
            if (photoPath.contains(OLD_IMAGE_ENDPOINT)) {
                return photoPath.replace(OLD_IMAGE_ENDPOINT, NEW_IMAGE_ENDPOINT);
            } else if (photoPath.contains(OLDER_IMAGE_ENDPOINT)) {
                return photoPath.replace(OLDER_IMAGE_ENDPOINT, NEW_IMAGE_ENDPOINT);
            }
        }
        return photoPath;
    }
}
