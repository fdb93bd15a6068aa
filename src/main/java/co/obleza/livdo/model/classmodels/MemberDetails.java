/*
 * Holds one member's profile as parsed by Gson: name, contact details with their visibility flags,
 * job details, location, an id and a nested LinkedIn link. Most String getters turn a null field
 * into an empty string, so callers can show or join the values without null checks. The int fields
 * need no such guard because they stay 0 when a key is absent. getSocialUrls is the exception: it
 * may return null, so callers must check it before reading the link.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

public class MemberDetails {
    private String name;
    private String profile_pic;
    private String email;
    private String mobile;
    /**
     * Visibility flags are plain ints, not booleans, and they stay 0 when the JSON lacks the key.
     */
    private int email_visible;
    private int mobile_visible;
    private String designation;
    private String skills;
    private String added_at;

    /**
     * Left null when the response has no social_urls object, and getSocialUrls passes that null
     * straight through.
     */
    @SerializedName("social_urls")
    private SocialUrls social_urls;

    public int getEmailVisible() {
        return email_visible;
    }

    public int getMobileVisible() {
        return mobile_visible;
    }

    public void setEmailVisible(int email_visible) {
        this.email_visible = email_visible;
    }

    public void setMobileVisible(int mobile_visible) {
        this.mobile_visible = mobile_visible;
    }

    private String company_name;
    private String location;
    private String city;
    private int id;

    public String getProfile_pic() {
        if(this.profile_pic == null)    return "";
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public void setCompanyName(String company_name){
        this.company_name = company_name;
    }

    public String getCompanyName(){
        // Falls back to a single space, not an empty string, so an isEmpty() check on a missing
        // company name returns false.
        return (this.company_name == null) ? " " : this.company_name;
    }

    public String getSkills() {
        return (this.skills == null) ? "" : skills;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocation() {
        return (this.location == null) ? "" : location;
    }

    public String getCity() {
        return ( this.city == null ) ? "" : city ;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return (this.email == null) ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return (this.name == null) ? "" : name;
    }

    public String getAddedAt() {
        return (this.added_at == null) ? "" : added_at;
    }

    public String getMobile() {
        return (this.mobile == null) ? "" : mobile;
    }

    public void setAddedAt(String added_at) {
        this.added_at = added_at;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public SocialUrls getSocialUrls() {
        return social_urls;
    }

    public void setSocialUrls(SocialUrls social_urls) {
        this.social_urls = social_urls;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getDesignation() {
        return (this.designation == null) ? "" : designation;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Non-static inner class, so code that builds one must go through an owning instance, as in
     * details.new SocialUrls(). The JSON key linkedin is mapped onto linkedin_url.
     */
    public class SocialUrls{
        @SerializedName("linkedin")
        private String linkedin_url;

        public String getLinkedinUrl() {
            return (linkedin_url==null)? "": linkedin_url;
        }
        public void setLinkedinUrl(String linkedin_url) {
            this.linkedin_url = linkedin_url;
        }

    }
}
