/*
 * Holds email and mobile visibility as ints, with field names matching the UserDetails and
 * MemberDetails fields.
 */
package co.obleza.livdo.model.requests;

public class UpdateVisibilityRequest {
    private int email_visible;
    private int mobile_visible;

    public int getEmail_visibility(){
        return email_visible;
    }

    public int getMobile_visibility(){
        return mobile_visible;
    }

    /**
     * The accessors say visibility but write email_visible and mobile_visible; a serializer that
     * reads fields sees only those field names.
     */
    public void setEmail_visibility(int email_visibility){
        this.email_visible = email_visibility;
    }

    public void setMobile_visibility(int mobile_visibility){
        this.mobile_visible = mobile_visibility;
    }
}
