/*
 * Holds app-wide settings that Gson fills from JSON: a category list read from the
 * "categoriy_data" key, where each category has its own sub-category list, plus a space name and
 * space ids, open and close times, a post bucket path and integer feature flags. Only the category
 * list carries a @SerializedName, so under Gson's default naming the other JSON keys are the field
 * names themselves. Getters return fields as stored, so missing strings, arrays and lists come
 * back null and missing int flags come back 0.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppConfigs {

    /**
     * The JSON key is spelled "categoriy_data"; renaming the Java field is harmless, but changing
     * this string breaks the mapping.
     */
    @SerializedName("categoriy_data")
    private ArrayList<CategoriyData> categoriyList;


    public void setOpenTime(String open_time) {
        this.open_time = open_time;
    }

    public void setCloseTime(String close_time) {
        this.close_time = close_time;
    }

    public String getOpenTime() {
        return open_time;
    }

    public String getCloseTime() {
        return close_time;
    }

    private String post_bucket_path;

    public int getIs_door_access_enabled() {
        return is_door_access_enabled;
    }

    public void setIs_door_access_enabled(int is_door_access_enabled) {
        this.is_door_access_enabled = is_door_access_enabled;
    }

    private int is_door_access_enabled;
    private String close_time;
    private String open_time;

    public String getSpace_name() {
        return space_name;
    }

    public void setSpace_name(String space_name) {
        this.space_name = space_name;
    }

    private String space_name;

    public ArrayList<CategoriyData> getCategoriyList() {
        return categoriyList;
    }

    public void setCategoriyList(ArrayList<CategoriyData> categoriyList) {
        this.categoriyList = categoriyList;
    }

    /**
     * Boxed Integer array, so a single entry can be null, and reading one as int then throws
     * NullPointerException.
     */
    private Integer[] space_ids;

    public Integer[] getSpaceIds() {
        return space_ids;
    }

    public void setSpaceIds(Integer[] space_ids) {
        this.space_ids = space_ids;
    }

    /**
     * Two int flags share one declaration; their is-prefixed getters below return int, not
     * boolean, so callers compare the number rather than testing a truth value.
     */
    private int invoice_payment_enabled, is_app_whitelabled;


    public int isInvoicePaymentEnabled() {
        return invoice_payment_enabled;
    }

    public int isAppWhitelabled() {
        return is_app_whitelabled;
    }

    public void setInvoicePaymentEnabled(int invoice_payment_enabled) {
        this.invoice_payment_enabled = invoice_payment_enabled;
    }

    public void setIsAppWhitelabled(int is_app_whitelabled) {
        this.is_app_whitelabled = is_app_whitelabled;
    }

    public String getPost_bucket_path() {
        return post_bucket_path;
    }

    public void setPost_bucket_path(String post_bucket_path) {
        this.post_bucket_path = post_bucket_path;
    }

    /**
     * Non-static inner class, so creating one with new needs an enclosing AppConfigs instance
     * (outer.new CategoriyData()); its own id and name sit beside the sub-category list.
     */
    public class CategoriyData {
        private ArrayList<SubCategories> sub_categories;

        public ArrayList<SubCategories> getSubCategories() {
            return sub_categories;
        }

        public void setSubCategories(ArrayList<SubCategories> sub_categories) {
            this.sub_categories = sub_categories;
        }

        /**
         * Leaf of the category tree, holding a name and an int id; being an inner class of
         * CategoriyData, it also needs an enclosing instance when built with new.
         */
        public class SubCategories {
            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            private String name;
            private int id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        private int id;
        private String name;
    }

}
