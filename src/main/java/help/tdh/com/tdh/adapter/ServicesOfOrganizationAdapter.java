/*
 * Lists the services of an organization from a database Cursor, each row showing a service name
 * and its rate. Each bind moves the shared Cursor to the row and reads the name and rate columns.
 * The rate line is built from the R.string.rate label, and a null rate falls back to
 * R.string.not_available. Rows have no click handling. refreshServicesList replaces the Cursor and
 * redraws all rows.
 */
package help.tdh.com.tdh.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import help.tdh.com.tdh.R;

public class ServicesOfOrganizationAdapter extends RecyclerView.Adapter<ServicesOfOrganizationAdapter.ServicesListViewHolder> {
    private Context context;
    private Cursor cursor;

    public ServicesOfOrganizationAdapter(Context context, Cursor cursor){
        this.cursor = cursor;
        this.context = context;
    }

    /**
     * A null Cursor is ignored, leaving the current services shown. A non-null one is stored and
     * triggers a full rebind.
     */
    public void refreshServicesList(Cursor updatedCursor){
        if(updatedCursor==null) return;
        this.cursor = updatedCursor;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ServicesOfOrganizationAdapter.ServicesListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View servicesListView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_services_of_organization,null);
        return new ServicesOfOrganizationAdapter.ServicesListViewHolder(servicesListView);
    }

    @Override
    public void onBindViewHolder(@NonNull ServicesOfOrganizationAdapter.ServicesListViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // With no Cursor the list is empty. Otherwise there is one row per service row in the
        // Cursor.
        if (cursor!=null){
            return  cursor.getCount();
        }
        else {
            return 0;
        }
    }

    public class ServicesListViewHolder extends RecyclerView.ViewHolder{
        public TextView serviceNameTextView;
        public TextView serviceRateTextView;

        public ServicesListViewHolder(View view){
            super(view);

            serviceNameTextView = view.findViewById(R.id.service_name);
            serviceRateTextView = view.findViewById(R.id.service_rate);

        }

        /**
         * moveToPosition must come first since each getString reads the shared Cursor's current
         * row.
         */
        public void bindView(int position){
            cursor.moveToPosition(position);
            final String serviceName = cursor.getString(cursor.getColumnIndex("name"));
            final String serviceRate = cursor.getString(cursor.getColumnIndex("rate"));

            serviceNameTextView.setText(serviceName);

            // Both branches set the text, so a recycled row never keeps an earlier service's rate.
            // A rate of "200" gives the rate label, then ": 200"; a null rate gives the label,
            // then ": " and the not-available string.
            if(serviceRate!=null){
                serviceRateTextView.setText(context.getString(R.string.rate) + ": "+ serviceRate);
            }
            else{
                serviceRateTextView.setText(context.getString(R.string.rate) + ": "+ context.getString(R.string.not_available));
            }

        }
    }
}
