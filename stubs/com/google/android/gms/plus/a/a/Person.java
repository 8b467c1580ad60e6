// Stand-in for Play services Plus Person, made from the device account that signed in:
// the id is the account name and the display name is its part before '@'; the account holds no age
// range, birthday, location, gender or image. Plain fields, so the queue can store it with Gson.
package com.google.android.gms.plus.a.a;

import java.util.Locale;

public final class Person {
    private String id;
    private String displayName;
    private String language;
    private AgeRange ageRange;
    private String birthday;
    private String currentLocation;
    private int gender = -1;
    private Image image;

    public Person() {
    }

    public Person(String accountName) {
        id = accountName;
        int at = accountName.indexOf('@');
        displayName = at > 0 ? accountName.substring(0, at) : accountName;
        language = Locale.getDefault().getLanguage();
    }

    /** getAgeRange. */
    public final AgeRange getAgeRange() {
        return ageRange;
    }

    /** hasAgeRange. */
    public final boolean hasAgeRange() {
        return ageRange != null;
    }

    /** getBirthday. */
    public final String getBirthday() {
        return birthday;
    }

    /** getCurrentLocation. */
    public final String getCurrentLocation() {
        return currentLocation;
    }

    /** getDisplayName. */
    public final String getDisplayName() {
        return displayName;
    }

    /** getGender. */
    public final int getGender() {
        return gender;
    }

    /** getId. */
    public final String getId() {
        return id;
    }

    /** getImage. */
    public final Image getImage() {
        return image;
    }

    /** hasImage. */
    public final boolean hasImage() {
        return image != null;
    }

    /** getLanguage. */
    public final String getLanguage() {
        return language;
    }

    /** Person.Image. */
    public static final class Image {
        private String url;

        /** getUrl. */
        public final String getUrl() {
            return url;
        }
    }
}
