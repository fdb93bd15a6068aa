/*
 * Lists companies in list_item_directory rows, with a search filter over company names. The
 * adapter renders from companyArrayListFiltered, which starts as the full list and is replaced
 * whenever the filter publishes results. Row clicks report the position in that filtered list to
 * the ItemClickListener set through setClickListener.
 */
package co.obleza.livdo.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Company;
import co.obleza.livdo.view.Interfaces.ItemClickListener;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DirectoryCompanyAdapter extends RecyclerView.Adapter<DirectoryCompanyAdapter.MyViewHolder> implements Filterable {

    private ItemClickListener clickListener;


    public void setClickListener( ItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    private ArrayList<Company> companies;


    Context mcontext;
    /**
     * Static, so every instance shares it and code outside the class can read it. The constructor
     * points it at the same list as companies, and the adapter constructed last, or the filter
     * that published last, decides its contents.
     */
    public  static ArrayList<Company> companyArrayListFiltered;

    public DirectoryCompanyAdapter(ArrayList<Company> companies) {
        this.companies = companies;
        this.companyArrayListFiltered =companies;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_directory
                        , parent
                        , false);

        mcontext=parent.getContext();

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Company c = companyArrayListFiltered.get(position);
        // Names over 30 characters show their first 30 plus "...", so a 35-character name appears
        // as 33 characters.
        if(c.getCompanyName().length()>30)
            holder.name_TV.setText(c.getCompanyName().substring(0,30)+"...");
            else
            holder.name_TV.setText(c.getCompanyName());
        // An empty nature hides the subtext with INVISIBLE, which keeps the row height unchanged.
        if(c.getNature().matches(""))
            holder.subtext_TV.setVisibility(View.INVISIBLE);
        else {
            holder.subtext_TV.setVisibility(View.VISIBLE);
            holder.subtext_TV.setText(c.getNature());
        }

        // A URL of one space means no picture: the first letter of the company name is shown, any
        // pending load is cancelled and the image is cleared. With a picture, the initial is
        // blanked instead of hidden.
        if(c.getCompanyProfileUrl().equals(" "))
        {
            String entity_name="";
            entity_name = String.valueOf(c.getCompanyName().charAt(0));
            holder.entity_name_initial_TV.setText(entity_name);
            Picasso.with(mcontext).cancelRequest(holder.profileImage);
            holder.profileImage.setImageDrawable(null);
        }
        else
        {
            holder.entity_name_initial_TV.setText("");
            Picasso.with(mcontext)
                    .load(c.getCompanyProfileUrl())
                    .fit()
                    .centerCrop()
                    .into(holder.profileImage);
        }

    }

    @Override
    public int getItemCount() {
        return companyArrayListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<Company> filteredList;
                // An empty query restores the full list. Otherwise both sides are lowercased, so
                // "tech" matches "FinTech Labs". When nothing matches, a Toast appears and the
                // full list is kept rather than an empty one.
                if (charString.isEmpty()) {
                    filteredList = companies;
                } else {
                    filteredList = new ArrayList<>();
                    boolean is_found=false;
                    for (Company company : companies) {
                        // case-insensitive match on the company name
                        if (company.getCompanyName().toLowerCase().contains(charString.toLowerCase()) ) {
                            is_found=true;
                            filteredList.add(company);
                        }

                    }
                    if(!is_found) {
                        Toast.makeText(mcontext, "No company found", Toast.LENGTH_LONG).show();
                        filteredList = companies;
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shared static list with the results and redraws every row.
                companyArrayListFiltered = (ArrayList<Company>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView name_TV, subtext_TV, entity_name_initial_TV;

        public ImageView profileImage;
        public MyViewHolder(final View itemView) {

            super(itemView);

            name_TV = (TextView) itemView.findViewById(R.id.name);
            subtext_TV = (TextView) itemView.findViewById(R.id.last_message);
            profileImage = (ImageView) itemView.findViewById(R.id.profile_pic);
            entity_name_initial_TV=itemView.findViewById(R.id.entity_name_initial);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Nothing happens until setClickListener is called. The position comes from
            // getAdapterPosition and indexes companyArrayListFiltered, not companies.
            if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
        }
    }



}
