/*
 * Lists organizations from an in-memory List of OrganizationItem, one name per row. Tapping a row
 * opens OrganizationDetailsActivity with the item's name and id. Binding reads the item at the
 * position directly, so there is no cursor to move and holders can be bound in any order.
 * refreshOrganizationList swaps in a new list and redraws every row.
 */
package help.tdh.com.tdh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.activity.OrganizationDetailsActivity;
import help.tdh.com.tdh.model.organization.OrganizationItem;

import java.util.List;

public class OrganizationListByCategoryNameAdapter extends RecyclerView.Adapter<OrganizationListByCategoryNameAdapter.OrganizationListByCategoryNameViewHolder>{
    private Context context;
    private List<OrganizationItem> organizationItems;

    public OrganizationListByCategoryNameAdapter(Context context,List<OrganizationItem> organizationItems){
        this.organizationItems = organizationItems;
        this.context = context;
    }

    /**
     * A null list is ignored and the current rows stay. The adapter keeps the caller's list
     * reference without copying it, so later changes the caller makes to that list show up on the
     * next bind; notifyDataSetChanged is needed for a changed size to be picked up.
     */
    public  void  refreshOrganizationList(List<OrganizationItem> organizationItems){
        if(organizationItems==null) return;
        this.organizationItems = organizationItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrganizationListByCategoryNameAdapter.OrganizationListByCategoryNameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_organization_by_category_name,null);
        return new OrganizationListByCategoryNameAdapter.OrganizationListByCategoryNameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrganizationListByCategoryNameAdapter.OrganizationListByCategoryNameViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. Otherwise the row count is the list size, e.g. 4 items give
        // positions 0 to 3.
        if (organizationItems!=null){
            return  organizationItems.size();
        }
        else {
            return 0;
        }
    }

    public class OrganizationListByCategoryNameViewHolder extends RecyclerView.ViewHolder {
        public TextView organizationNameTextView;
        public OrganizationListByCategoryNameViewHolder(View view){
            super(view);

            organizationNameTextView = view.findViewById(R.id.organization_name);
        }

        /**
         * get(position) stays in range because RecyclerView asks only for positions below
         * getItemCount. Name and id are copied into final locals so the listener uses this row's
         * values.
         */
        public void bindView(int position){
            final OrganizationItem organizationItem = organizationItems.get(position);
            final String organizationName = organizationItem.name;
            final int organizationId = organizationItem.id;

            organizationNameTextView.setText(organizationName);

            // Replaced on each bind so a reused holder opens the organization it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent organizationDetailsIntent = new Intent(context, OrganizationDetailsActivity.class);
                    organizationDetailsIntent.putExtra(OrganizationDetailsActivity.ORGANIZATION_NAME, organizationName);
                    organizationDetailsIntent.putExtra(OrganizationDetailsActivity.ORGANIZATION_ID, organizationId);
                    context.startActivity(organizationDetailsIntent);
                }
            });
        }
    }
}
