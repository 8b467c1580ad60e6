/*
 * Holds a user account's profile details as mapped by Gson; the JSON key "userId" fills id, and
 * the other keys match the field names.
 */
package com.dralerex.android.data;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("userId")
    public String id;
    public String email;
    public String name;
    public Integer gender;
    public String birthday;
    public String location;
    public Integer minAge;
    public Integer maxAge;
    public String language;
    public Long updatedAt;
}
