/*
 * Holds one community feed post parsed by Gson, where the keys "post_date", "body", "total_likes",
 * "total_comments" and "image" fill time, text, the like and comment counts and the image URL. The
 * getters for name and time turn null into an empty string, while text, company name and profile
 * picture turn null into a single space. Alternate id, image URL and location are returned as
 * stored. The like state, authorization flag and both counters are plain ints with setters, so
 * they can be updated in place after parsing.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

public class CommunityFeeds {

    private String alternate_id;

    public String getAlternate_id() {
        return alternate_id;
    }

    public void setAlternate_id(String alternate_id) {
        this.alternate_id = alternate_id;
    }

    public String getCompanyName() {
        if (company_name == null) return " ";
        return company_name;
    }

    public void setCompanyName(String company_name) {
        this.company_name = company_name;
    }

    private String company_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private int id;

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setNo_of_comments(int no_of_comments) {
        this.no_of_comments = no_of_comments;
    }

    public void setNo_of_likes(int no_of_likes) {
        this.no_of_likes = no_of_likes;
    }

    public void setText(String text) {
        this.text = text;
    }

    private String name;

    /**
     * Explicit no-argument constructor, which Gson can use when it builds instances from JSON.
     */
    public CommunityFeeds() {
    }

    public String getName() {
        if(name == null) return "";
        return name;
    }


    public String getTime() {
         if(time == null) return "";
        return time;
    }

    @SerializedName("post_date")
    private String time;

    public String getText() {
        // Returns a single space for missing text, unlike getName and getTime, which return an
        // empty string.
        if (text == null) return " ";
        return text;
    }

    @SerializedName("body")
    private String text;

    public int getTotalLikes() {
        return no_of_likes;
    }

    /**
     * Stays 0 when "total_likes" is absent, because an int field cannot hold null.
     */
    @SerializedName("total_likes")
    private int no_of_likes;

    public int getTotalComments() {
        return no_of_comments;
    }

    @SerializedName("total_comments")
    private int no_of_comments;

    private int is_authorized;

    public int getIsAuthorized() {
        return is_authorized;
    }

    private int is_liked;

    public int getIsLiked() {
        return is_liked;
    }

    public void setIsAuthorized(int is_authorized) {
        this.is_authorized = is_authorized;
    }

    public void setIsLiked(int is_liked) {
        this.is_liked = is_liked;
    }


    public String getProfilePic() {
        if (profile_pic == null) return " ";
        return profile_pic;
    }

    public void setProfilePic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    private String profile_pic;

    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    @SerializedName("image")
    private String image_url;

    public String getImageUrl() {
        return image_url;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getLocation_name() {
        return location_name;
    }

    private String location_name;

}
