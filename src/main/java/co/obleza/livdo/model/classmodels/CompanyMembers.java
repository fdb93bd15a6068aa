package co.obleza.livdo.model.classmodels;

/**
 * One member of a company, read from the keys id, name and status (1 = active). is_checked is
 * local selection state and stays false unless it is set.
 */
public class CompanyMembers {
    private int id;
    private String name;
    private int status;
    private boolean is_checked;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public boolean isIs_checked() {
        return is_checked;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }
}
