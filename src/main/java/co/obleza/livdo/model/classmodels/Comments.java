/*
 * Holds one comment on a post: author name, profile picture, company, body text and date. The
 * picture and company getters return a single space when the field is null, while name, body and
 * date are returned as stored and may be null.
 */
package co.obleza.livdo.model.classmodels;

public class Comments {


    public void setProfilePic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getProfilePic() {
        // Returns a single space, not an empty string, so isEmpty() on the result is false even
        // when no picture is set.
        if (profile_pic == null) return " ";
        return profile_pic;
    }

    private String profile_pic;

    public String getCompanyName() {
        if (company_name == null) return " ";
        return company_name;
    }

    public void setCompanyName(String company_name) {
        this.company_name = company_name;
    }

    private String company_name;


    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    private String name;


    private String body;


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCommentDate() {
        return comment_date;
    }

    public void setCommentDate(String comment_date) {
        this.comment_date = comment_date;
    }

    private String comment_date;
}
