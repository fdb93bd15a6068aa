package co.obleza.livdo.model.requests;

/**
 * This is sent as category_id, sub_category_id and description.
 */
public class AddIssueRequest {
    private int category_id;
    private int sub_category_id;
    private String description;

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public int getSubCategoryId() {
        return sub_category_id;
    }

    public void setSubCategoryId(int sub_category_id) {
        this.sub_category_id = sub_category_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
