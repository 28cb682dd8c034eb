/*
 * Shows one row per team from a database Cursor: the team lead's name and mobile, the team name
 * and, when present, the mentor's name. The adapter holds the Cursor and passes each position to
 * the view holder. The holder moves the Cursor to that row, reads columns by name and wires the
 * call and SMS buttons. A call first checks the CALL_PHONE permission through Utilities; if the
 * permission is missing, it hands the number to the AndroidPermissionRequestReceiver instead of
 * dialling. refreshAllTeamsList swaps in a new Cursor and redraws every row.
 */
package help.tdh.com.tdh.adapter;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.util.AndroidPermissionRequestReceiver;
import help.tdh.com.tdh.util.Utilities;

public class AllTeamsAdapter extends RecyclerView.Adapter<AllTeamsAdapter.AllTeamsAdapterViewHolder>{
    private Context context;
    private Cursor cursor;
    private AndroidPermissionRequestReceiver listener;

    public AllTeamsAdapter(Context context,Cursor cursor,AndroidPermissionRequestReceiver listener){
        this.cursor = cursor;
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null Cursor is ignored, so the rows already shown stay. A non-null one replaces the old
     * one, and notifyDataSetChanged rebinds every visible row because no finer change information
     * is available.
     */
    public  void  refreshAllTeamsList(Cursor updatedCursor){
        if(updatedCursor==null) return;
        this.cursor = updatedCursor;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AllTeamsAdapter.AllTeamsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_teams,null);

        return new AllTeamsAdapter.AllTeamsAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AllTeamsAdapter.AllTeamsAdapterViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // With no Cursor yet, the list is empty rather than failing. Otherwise the row count
        // equals the Cursor's, e.g. 5 teams give rows 0 to 4.
        if (cursor!=null){
            return  cursor.getCount();
        }
        else {
            return 0;
        }
    }



    /**
     * As an inner class it reads the adapter's current cursor, context and listener. Its views are
     * looked up once here, so each bind only sets text and listeners.
     */
    public class AllTeamsAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView teamLeadNameTextView;
        public TextView mentorNameTextView;
        public TextView teamLeadMobileTextView;
        public TextView teamNameTextView;

        public ImageButton callMemberButton;
        public ImageButton smsMemberButton;

        public AllTeamsAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            teamLeadNameTextView = itemView.findViewById(R.id.team_lead_name);
            mentorNameTextView = itemView.findViewById(R.id.mentor_name);
            teamLeadMobileTextView = itemView.findViewById(R.id.team_lead_mobile);
            teamNameTextView = itemView.findViewById(R.id.team_name);
            callMemberButton = itemView.findViewById(R.id.call_button);
            smsMemberButton = itemView.findViewById(R.id.sms_button);

        }

        /**
         * moveToPosition must come first because every getString reads whichever row the shared
         * Cursor is on. RecyclerView only asks for positions below getItemCount, which keeps the
         * move in range.
         */
        public void bindView(int position) {

            cursor.moveToPosition(position);
            final String teamLeadName = cursor.getString(cursor.getColumnIndex("team_lead_name"));
            final String mentorName = cursor.getString(cursor.getColumnIndex("team_mentor_name"));
            final String teamLeadMobile = cursor.getString(cursor.getColumnIndex("team_lead_mobile"));
            final String teamName = cursor.getString(cursor.getColumnIndex("team_name"));

            // Holders are reused, so both branches are needed. Without the VISIBLE branch, a row
            // that once had no mentor would stay collapsed after being recycled for a team that
            // has one.
            if(mentorName!=null){
                mentorNameTextView.setVisibility(View.VISIBLE);
                mentorNameTextView.setText("Mentor: " + mentorName);
            }
            else{
                mentorNameTextView.setVisibility(View.GONE);
            }

            teamLeadNameTextView.setText(teamLeadName);
            teamNameTextView.setText(teamName);
            teamLeadMobileTextView.setText(teamLeadMobile);

            // Listeners are set again on every bind, so a recycled holder acts on the number of
            // the row it now shows, captured in the final local teamLeadMobile.
            callMemberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] permissionString = new String[]{Manifest.permission.CALL_PHONE};
                    // With the permission granted, the call goes ahead at once. Otherwise the
                    // listener receives the number, so the host has it at hand when it asks for
                    // the permission.
                    if(Utilities.ifNecessaryPermissionExists(context,permissionString)){
                        Utilities.callHelpLine(context,teamLeadMobile);
                    }
                    else{
                        listener.requestPermissionForCall(teamLeadMobile);
                    }
                }
            });

            // SMS needs no permission check here; the number goes straight to Utilities.sendSMS.
            smsMemberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   Utilities.sendSMS(context,teamLeadMobile);
                }
            });

        }
    }
}
