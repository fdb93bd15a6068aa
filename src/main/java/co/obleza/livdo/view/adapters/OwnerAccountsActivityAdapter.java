/*
 * Shows a list of owner-account menu items, each a name and an icon resource id. Row taps are
 * reported by adapter position to the ItemClickListener given to setClickListener. Binding only
 * sets the text and image, and the holder handles clicks.
 */
package co.obleza.livdo.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.OwnerAccountsItems;
import co.obleza.livdo.view.Interfaces.ItemClickListener;

import java.util.ArrayList;

public class OwnerAccountsActivityAdapter extends RecyclerView.Adapter<OwnerAccountsActivityAdapter.MyViewHolder>{

    Context mcontext;
    private ArrayList<OwnerAccountsItems> items;
    private ItemClickListener clickListener;


    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public OwnerAccountsActivityAdapter(ArrayList<OwnerAccountsItems> items) {
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_owner_activity, parent, false);
        mcontext = parent.getContext();

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final OwnerAccountsItems item = items.get(position);
        holder.item_name_TV.setText(item.getItem_name());
        // getItemIcon must return a drawable resource id, since it is passed straight to
        // setImageResource.
        holder.item_icon.setImageResource(item.getItemIcon());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView item_name_TV;
        public ImageView item_icon;

        public MyViewHolder(View view) {
            super(view);
            // The name text is looked up by R.id.member_name in this layout.
            item_name_TV = view.findViewById(R.id.member_name);
            item_icon = view.findViewById(R.id.item_icon);
            view.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored. The position is read at tap time.
            if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
        }
    }
}
