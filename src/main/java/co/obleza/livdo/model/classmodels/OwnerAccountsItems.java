/*
 * Pairs a display name with an int icon value and an int id for one entry in a list of items. The
 * constructor takes the name first, then the icon, then the id. The id has no setter, so it is
 * fixed once the object is built.
 */
package co.obleza.livdo.model.classmodels;

public class OwnerAccountsItems {
    private int item_icon;
    private int item_id;
    private String item_name;

    public OwnerAccountsItems(String item_name, int item_icon , int item_id){
        this.item_icon = item_icon;
        this.item_name = item_name;
        this.item_id = item_id;
    }

    public int getItem_id() {
        return item_id;
    }

    public int getItemIcon(){
        return item_icon;
    }

    public String getItem_name(){
        return item_name;
    }

    public void setItemIcon(int item_icon)
    {
        this.item_icon=item_icon;
    }

    public void setItem_name(String item_name)
    {
        this.item_name=item_name;
    }

}
