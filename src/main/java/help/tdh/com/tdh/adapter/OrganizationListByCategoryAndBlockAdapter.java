/*
 * Lists organizations from a database Cursor, one name per row. Tapping a row opens
 * OrganizationDetailsActivity. Each bind moves the shared Cursor to the row, reads the name and id
 * columns into final locals, and attaches a listener that carries both as extras.
 * refreshOrganizationList swaps the Cursor and redraws all rows. It inflates the same row layout
 * as OrganizationListByCategoryNameAdapter.
 */
package help.tdh.com.tdh.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.activity.OrganizationDetailsActivity;

public class OrganizationListByCategoryAndBlockAdapter extends RecyclerView.Adapter<OrganizationListByCategoryAndBlockAdapter.OrganizationListByCategoryAndBlockViewHolder> {

    private Context context;
    private Cursor cursor;

    public OrganizationListByCategoryAndBlockAdapter(Context context,Cursor cursor){
        this.cursor = cursor;
        this.context = context;
    }

    /**
     * A null Cursor is ignored, so the list shown stays. Any other Cursor replaces the current one
     * and every row is rebound.
     */
    public  void  refreshOrganizationList(Cursor updatedCursor){
        if(updatedCursor==null) return;
        this.cursor = updatedCursor;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrganizationListByCategoryAndBlockAdapter.OrganizationListByCategoryAndBlockViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_organization_by_category_name,null);

        return new OrganizationListByCategoryAndBlockAdapter.OrganizationListByCategoryAndBlockViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrganizationListByCategoryAndBlockAdapter.OrganizationListByCategoryAndBlockViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // Without a Cursor the list is empty. Otherwise, e.g., a query returning 3 organizations
        // gives rows 0 to 2.
        if (cursor!=null){
            return  cursor.getCount();
        }
        else {
            return 0;
        }
    }

    public class OrganizationListByCategoryAndBlockViewHolder extends RecyclerView.ViewHolder {
        public TextView organizationNameTextView;
        public OrganizationListByCategoryAndBlockViewHolder(View view){
            super(view);

            organizationNameTextView = view.findViewById(R.id.organization_name);
        }

        /**
         * The Cursor is shared by all holders, so it must be moved to this position before
         * reading; otherwise the values would come from whatever row was bound last.
         */
        public void bindView(int position){
            cursor.moveToPosition(position);
            final String organizationName = cursor.getString(cursor.getColumnIndex("name"));
            // The id is read now, not at click time, because by then the Cursor may sit on another
            // row; the final local keeps this row's id for the listener.
            final int organizationId = cursor.getInt(cursor.getColumnIndex("id"));

            organizationNameTextView.setText(organizationName);

            // Set on every bind so a recycled row opens the organization it now displays.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This opens OrganizationDetailsActivity and passes both the name and the id.
                    Intent organizationDetailsIntent = new Intent(context, OrganizationDetailsActivity.class);
                    organizationDetailsIntent.putExtra(OrganizationDetailsActivity.ORGANIZATION_NAME, organizationName);
                    organizationDetailsIntent.putExtra(OrganizationDetailsActivity.ORGANIZATION_ID, organizationId);
                    context.startActivity(organizationDetailsIntent);
                }
            });
        }
    }
}
