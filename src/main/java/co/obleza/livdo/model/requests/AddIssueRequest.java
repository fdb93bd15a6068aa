/*
 * The setters are camelCase but the fields keep the snake_case names that go out, so renaming a
 * field changes the request.
 */
package co.obleza.livdo.model.requests;

/**
 * This is sent as category_id, sub_category_id and description.
 */
public class AddIssueRequest {
    private int category_id;
    private int sub_category_id;
    private String description;

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setSubCategoryId(int sub_category_id) {
        this.sub_category_id = sub_category_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
