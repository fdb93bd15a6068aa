/*
 * Holds a company summary built through its constructor, with the name read from the "name" key in
 * JSON. Every getter replaces null: the profile URL with a single space, and the name, nature and
 * alternate id with an empty string.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

public class Company {
    /**
     * The field name is capitalised, so under Gson's default naming its JSON key is
     * "CompanyProfileUrl".
     */
    private String CompanyProfileUrl;
    @SerializedName("name")
    private String companyName;
    private String nature;
    private String alternate_id;

    public Company(String companyProfileUrl, String companyName, String nature, String alternate_id) {
        CompanyProfileUrl = companyProfileUrl;
        this.companyName = companyName;
        this.nature = nature;
        this.alternate_id = alternate_id;
    }

    public String getCompanyProfileUrl() {
        if(CompanyProfileUrl == null) return " ";
        return CompanyProfileUrl;
    }

    public String getCompanyName() {
        if(companyName == null) return "";
        return companyName;
    }

    public String getNature() {
        if(nature == null) return "";
        return nature;
    }
    public String getAlternateId() {
        if(alternate_id == null) return "";
        return alternate_id;
    }
}
