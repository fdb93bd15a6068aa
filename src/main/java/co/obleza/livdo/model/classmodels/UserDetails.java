/*
 * Holds one user's account and profile as Gson maps it from JSON: ids, contact details with
 * visibility flags, location, job details, credits, two notification switches and a nested
 * LinkedIn link. Most String getters, and getCredits, replace a null field with an empty value so
 * screens can show it directly. The int fields default to 0 when a key is absent.
 * getCompanyAlternateId and getSocialUrls return the field as stored and can return null. The
 * class repeats the profile shape of MemberDetails but keeps its own SocialUrls type, so values of
 * the two types are not interchangeable.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

public class UserDetails {

    /**
     * The balance arrives under the key entity_credits. It is boxed, so a missing key leaves it
     * null rather than 0, and getCredits then reports 0.0.
     */
    @SerializedName("entity_credits")
    private Double credits;
    /**
     * Read from the key mobile; getMobile_no returns an empty string when it is missing.
     */
    @SerializedName("mobile")
    private String mobile_no;
    private int id;
    private int location_id;
    private int type;
    private String location;
    private String company_alternate_id;
    private String city;
    private String company_name;
    private String name;
    private String profile_pic;
    private String email;
    private String skills;
    private String designation;
    private int email_visible;
    private int mobile_visible;
    /**
     * Notification switches are ints and are 0 when absent. UpdateSettingsRequest carries the same
     * two field names.
     */
    private int is_chat_notification_enabled;
    private int is_community_notification_enabled;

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

    /**
     * Declared between the methods but behaves like the other fields, and is 0 when the key is
     * absent.
     */
    private int company_id;

    public String getProfile_pic() {
        return (profile_pic == null) ? "" : profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public int getCompanyId() {
        return company_id;
    }

    public void setCompanyId(int company_id) {
        this.company_id = company_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Unlike the other String getters, this one has no null fallback, so callers may receive null.
     */
    public String getCompanyAlternateId() {
        return company_alternate_id;
    }

    public void setCompanyAlternateId(String company_alternate_id) {
        this.company_alternate_id = company_alternate_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public String getSkills() {
        return (this.skills == null) ? "":this.skills;
    }

    public String getName() {
        return (this.name == null) ? "": this.name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return (this.email == null) ? "": this.email;
    }

    /**
     * Example: JSON with no entity_credits leaves credits null, so this returns 0.0 auto-boxed
     * into a Double.
     */
    public Double getCredits() {
        return (this.credits == null) ? 0.0 : this.credits;
    }

    public String getMobile_no() {
        return (this.mobile_no == null) ? "":this.mobile_no;
    }

    public String getCompany_name() {
        return (this.company_name == null) ? "" : this.company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCredits(Double credits) {
        this.credits = credits;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return (this.city == null) ? "" : city;
    }

    public String getLocation() {
        return (this.location == null)? "" : location;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getLocationId() {
        return location_id;
    }

    public void setLocationId(int location_id) {
        this.location_id = location_id;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getDesignation() {
        return (this.designation == null) ? "" : designation;
    }

    public SocialUrls getSocialUrls() {
        return social_urls;
    }

    public void setSocialUrls(SocialUrls social_urls) {
        this.social_urls = social_urls;
    }

    public void setIs_community_notification_enabled(int is_community_notification_enabled) {
        this.is_community_notification_enabled = is_community_notification_enabled;
    }

    public void setIs_chat_notification_enabled(int is_chat_notification_enabled) {
        this.is_chat_notification_enabled = is_chat_notification_enabled;
    }

    public int getIs_community_notification_enabled() {
        return is_community_notification_enabled;
    }

    public int getIs_chat_notification_enabled() {
        return is_chat_notification_enabled;
    }

    /**
     * Non-static inner class, separate from MemberDetails.SocialUrls. Building one in code needs
     * an owning UserDetails instance.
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
