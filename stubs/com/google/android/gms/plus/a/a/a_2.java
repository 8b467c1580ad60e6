// Stand-in for Play services Plus Person (obfuscated a_2), made from the device account that signed in:
// the id is the account name and the display name is its part before '@'; the account holds no age
// range, birthday, location, gender or image. Plain fields, so the queue can store it with Gson.
package com.google.android.gms.plus.a.a;

import java.util.Locale;

public final class a_2 {
    private String id;
    private String displayName;
    private String language;
    private b_2 ageRange;
    private String birthday;
    private String currentLocation;
    private int gender = -1;
    private Image image;

    public a_2() {
    }

    public a_2(String accountName) {
        id = accountName;
        int at = accountName.indexOf('@');
        displayName = at > 0 ? accountName.substring(0, at) : accountName;
        language = Locale.getDefault().getLanguage();
    }

    /** getAgeRange. */
    public final b_2 d() {
        return ageRange;
    }

    /** hasAgeRange. */
    public final boolean e() {
        return ageRange != null;
    }

    /** getBirthday. */
    public final String f() {
        return birthday;
    }

    /** getCurrentLocation. */
    public final String g() {
        return currentLocation;
    }

    /** getDisplayName. */
    public final String h() {
        return displayName;
    }

    /** getGender. */
    public final int i() {
        return gender;
    }

    /** getId. */
    public final String j() {
        return id;
    }

    /** getImage. */
    public final Image k() {
        return image;
    }

    /** hasImage. */
    public final boolean l() {
        return image != null;
    }

    /** getLanguage. */
    public final String m() {
        return language;
    }

    /** Person.Image. */
    public static final class Image {
        private String url;

        /** getUrl. */
        public final String d() {
            return url;
        }
    }
}
