/*
 * Carries a space id fixed at construction, plus a password-set flag and an alternate id that are
 * filled in later through setters.
 */
package co.obleza.livdo.model.classmodels;

public class VerifyUser {
    private int space_id;
    /**
     * Stays false until setIsPasswordSet is called.
     */
    private boolean is_password_set;
    private String alternate_id;

    public VerifyUser(int space_id){
        this.space_id=space_id;
    }

    public int getSpace_id(){
        return this.space_id;
    }

    public boolean isIsPasswordSet() {
        return is_password_set;
    }

    public void setIsPasswordSet(boolean is_password_set) {
        this.is_password_set = is_password_set;
    }

    public void setAlternateId(String alternate_id) {
        this.alternate_id = alternate_id;
    }

    /**
     * Returns an empty string while no alternate id has been set.
     */
    public String getAlternate_id(){
        return alternate_id == null ? "" : alternate_id;
    }
}
