/*
 * Holds one member entry built through its constructor, with the name read from the "name" key in
 * JSON. The picture URL getter returns a single space for null, while alternate id, name and
 * designation return an empty string.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

public class Member {

    /**
     * Parameters come in the order picture URL, name, designation, alternate id; all four are
     * Strings, so swapped arguments still compile.
     */
    public Member(String profilepicurl, String membername, String designation, String alternate_id) {
        this.profilepicurl = profilepicurl;
        this.membername = membername;
        this.designation = designation;
        this.alternate_id = alternate_id;
    }

    public String getAlternateId() {
        if (alternate_id == null) return "";
        return alternate_id;
    }
     private String alternate_id;
    public String getProfilePicUrl() {
        if (profilepicurl == null) return " ";
        return profilepicurl;
    }
    private  String profilepicurl;

    public String getMembername() {
        if (membername == null) return "";
        return membername;
    }

    @SerializedName("name")
    private String membername;

    public String getDesignation() {
        if (designation == null) return "";
        return designation;
    }

    private String designation;

}
