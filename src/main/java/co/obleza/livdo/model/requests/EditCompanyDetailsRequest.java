/*
 * Holds a company's editable details and its Facebook, LinkedIn and Twitter links. The links sit
 * in a static nested SocialUrls that Gson maps to the keys facebook, linkedin and twitter. Every
 * String getter, including those on SocialUrls, returns the text N.A. in place of a null field.
 * Gson reads and writes fields directly, not through getters, so that placeholder reaches only
 * callers of the getters and never the JSON. With Gson's default settings, a null field is left
 * out of the output.
 */
package co.obleza.livdo.model.requests;

import com.google.gson.annotations.SerializedName;

public class EditCompanyDetailsRequest {
    private String about;
    private String name;
    private String contact_no;
    private String nature;
    private String email;
    private String website;

    /**
     * May be null; getSocialUrls returns it unchanged, with no N.A. fallback.
     */
    @SerializedName("social_urls")
    private SocialUrls social_urls;

    public String getWebsite() {
        return website == null ? "N.A." : website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getNature() {
        return nature == null ? "N.A." : nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public void setName(String name)
    {
        this.name=name;
    }

    public String getEmail() {
        return (this.email == null) ? "N.A." : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName()
    {
        return (this.name == null) ? "N.A." : name;
    }

    public String getAbout()
    {
        return (this.about == null) ? "N.A." : about;
    }

    public String getContactNo()
    {
        return (this.contact_no == null) ? "N.A." : contact_no;
    }

    public void setAbout(String about)
    {
        this.about=about;
    }

    public void setContactNo(String contact_no) {
        this.contact_no=contact_no;
    }

    public SocialUrls getSocialUrls() {
        return social_urls;
    }

    public void setSocialUrls(SocialUrls social_urls) {
        this.social_urls = social_urls;
    }

    /**
     * Static nested, so it can be created without an enclosing request, as in new
     * EditCompanyDetailsRequest.SocialUrls(fb, li, tw).
     */
    public static class  SocialUrls{
        @SerializedName("facebook")
        private String facebook_url;
        @SerializedName("linkedin")
        private String linkedin_url;
        @SerializedName("twitter")
        private String twitter_url;


        public String getFacebookUrl() {
            return (facebook_url==null)? "N.A.": facebook_url;
        }

        public String getLinkedinUrl() {
            return (linkedin_url==null)? "N.A.": linkedin_url;
        }

        public String getTwitterUrl() {
            return (twitter_url==null)? "N.A.": twitter_url;
        }

        /**
         * Arguments go facebook, linkedin, twitter in that order; swapping two of them stores each
         * link under the other's key.
         */
        public SocialUrls( String facebook_url, String linkedin_url, String twitter_url) {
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
