package co.obleza.livdo.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Sent as name, company_name, designation, email, mobile, skills and social_urls. An unset field
 * is null and, with Gson's default settings, is left out.
 */
public class EditDetailsRequest {
    private String name;
    private String company_name;
    private String designation;
    private String email;

    /**
     * The JSON key is "mobile"; only the Java name is mobile_no.
     */
    @SerializedName("mobile")
    private String mobile_no;
    private String skills;

    @SerializedName("social_urls")
    private SocialUrls social_urls;

    public void setName(String name) {
        this.name = name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public void setSocialUrls(SocialUrls social_urls) {
        this.social_urls = social_urls;
    }

    /**
     * This class is static, so it can be built without an enclosing request. It sends the key
     * linkedin.
     */
    public static class SocialUrls {
        @SerializedName("linkedin")
        private String linkedin_url;

        public SocialUrls(String linkedin_url) {
            this.linkedin_url = linkedin_url;
        }
    }
}
