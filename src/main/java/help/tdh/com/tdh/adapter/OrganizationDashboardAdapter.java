/*
 * Shows organization categories as menu items read from a database Cursor. Each bind moves the
 * Cursor to the row, reads its category key, and asks OrganizationCategoryMapper for the display
 * name and the image resource for that key. Tapping a row opens OrganizationsByCategoryActivity
 * with the raw category key as an extra. refreshOrganizationCategoryList swaps the Cursor and
 * redraws every row.
 */
package help.tdh.com.tdh.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.activity.OrganizationsByCategoryActivity;
import help.tdh.com.tdh.model.organization.OrganizationCategoryMapper;

public class OrganizationDashboardAdapter extends RecyclerView.Adapter<OrganizationDashboardAdapter.OrganizationDashboardViewHolder>{
    private Context context;
    private Cursor cursor;

    public OrganizationDashboardAdapter(Context context,Cursor cursor){
        this.cursor = cursor;
        this.context = context;
    }

    /**
     * A null Cursor is ignored and the current items stay. A non-null one replaces the old one and
     * triggers a full rebind.
     */
    public  void  refreshOrganizationCategoryList(Cursor updatedCursor){
        if(updatedCursor==null) return;
        this.cursor = updatedCursor;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrganizationDashboardAdapter.OrganizationDashboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_organization_dashboard,null);

        return new OrganizationDashboardAdapter.OrganizationDashboardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrganizationDashboardAdapter.OrganizationDashboardViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // With no Cursor there are no items; otherwise there is one item per category row.
        if (cursor!=null){
            return  cursor.getCount();
        }
        else {
            return 0;
        }
    }

    public class OrganizationDashboardViewHolder extends RecyclerView.ViewHolder{
        public TextView menuItemName;
        public ImageView menuItemImage;
        public OrganizationDashboardViewHolder(View view){
            super(view);

            menuItemName = view.findViewById(R.id.menu_name);
            menuItemImage = view.findViewById(R.id.menu_image);
        }

        /**
         * moveToPosition must precede the read because getString reads the Cursor's current row.
         */
        public void bindView(int position){
            cursor.moveToPosition(position);
            final String organizationCategory = cursor.getString(cursor.getColumnIndex("category"));
            // The name needs context, the image only the key; both come from the same stored key.
            String organizationCategoryName = OrganizationCategoryMapper.getOrganizationCategoryName(context,organizationCategory);
            final int organizationImage = OrganizationCategoryMapper.getOrganizationImage(organizationCategory);

            menuItemName.setText(organizationCategoryName);
            menuItemImage.setImageResource(organizationImage);

            // The raw key, not the display name, goes to the next screen, so the extra does not
            // depend on the text shown. organizationCategory is final so this listener keeps the
            // key of the row it was bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent organizationsByCategoryIntent = new Intent(context, OrganizationsByCategoryActivity.class);
                    organizationsByCategoryIntent.putExtra(OrganizationsByCategoryActivity.ORGANIZATION_CATEGORY, organizationCategory);
                    context.startActivity(organizationsByCategoryIntent);
                }
            });
        }
    }
}
