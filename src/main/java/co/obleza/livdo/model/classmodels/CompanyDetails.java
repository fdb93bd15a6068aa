/*
 * Holds a company's full profile as a Serializable bean, so it can go through Java serialization
 * as well as being parsed by Gson. The "id" key fills company_id, and the "social_urls" object
 * fills a nested SocialUrls holding Facebook, LinkedIn and Twitter links. Every String getter in
 * both classes returns an empty string when its field is null. getSocialUrls, however, returns
 * null when the nested object is absent, so callers must check it before reading the links.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompanyDetails implements Serializable {

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getProfile_pic() {
        if (profile_pic == null) return "";
        return profile_pic;
    }

    private String profile_pic;

    public int getCompanyId() {
        return company_id;
    }

    public void setCompanyId(int company_id) {
        this.company_id = company_id;
    }

    @SerializedName("id")
    private int company_id;
    public String getWebsite() {
        if (website == null) return "";
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    private String website;

    public String getNature() {
        if (nature == null) return "";
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    private String nature;

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocation() {
        if (location == null) return "";
        return location;
    }

    public String getCity() {
        if (city == null) return "";
        return city;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        if (email == null) return "";
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        if (name == null) return "";
        return name;
    }

    private String name, email;

    public String getAbout() {
        if (about == null) return "";
        return about;
    }

    public String getAddedAt() {
        if (added_at == null) return "";
        return added_at;
    }

    public String getContactNo() {
        if (contact_no == null) return "";
        return contact_no;
    }

    private String about;
    private String city;
    private String location;
    private String added_at;

    private String contact_no;

    public void setAbout(String about) {
        this.about = about;
    }

    public void setAddedAt(String added_at) {
        this.added_at = added_at;
    }

    public void setContactNo(String contact_no) {
        this.contact_no = contact_no;
    }

    public SocialUrls getSocialUrls() {
        return social_urls;
    }

    public void setSocialUrls(SocialUrls social_urls) {
        this.social_urls = social_urls;
    }

    /**
     * This nested object is read from "social_urls"; Java serialization of the outer class also
     * requires SocialUrls to be Serializable, which it is.
     */
    @SerializedName("social_urls")
    private SocialUrls social_urls;

    /**
     * Explicit no-argument constructor that Gson can use; SocialUrls has no such constructor, only
     * the three-argument one.
     */
    public CompanyDetails() {
    }

    /**
     * Static nested class, so it needs no enclosing CompanyDetails and can be created on its own
     * with new.
     */
    public static class SocialUrls implements Serializable {
        public String getFacebookUrl() {
            if (facebook_url == null) return "";
            return facebook_url;
        }

        public String getLinkedinUrl() {
            if (linkedin_url == null) return "";
            return linkedin_url;
        }

        public String getTwitterUrl() {
            if (twitter_url == null) return "";
            return twitter_url;
        }

        /**
         * The JSON keys are the bare names "facebook", "linkedin" and "twitter", which differ from
         * the Java field names.
         */
        @SerializedName("facebook")
        private String facebook_url;
        @SerializedName("linkedin")
        private String linkedin_url;
        @SerializedName("twitter")
        private String twitter_url;

        /**
         * Arguments go in Facebook, LinkedIn, Twitter order; a null argument is accepted and is
         * later read back as an empty string by the getters.
         */
        public SocialUrls(String facebook_url, String linkedin_url, String twitter_url) {
            this.facebook_url = facebook_url;
            this.linkedin_url = linkedin_url;
            this.twitter_url = twitter_url;
        }

        public void setFacebookUrl(String facebook_url) {
            this.facebook_url = facebook_url;
        }

        public void setLinkedinUrl(String linkedin_url) {
            this.linkedin_url = linkedin_url;
        }

        public void setTwitter_url(String twitter_url) {
            this.twitter_url = twitter_url;
        }
    }
}
