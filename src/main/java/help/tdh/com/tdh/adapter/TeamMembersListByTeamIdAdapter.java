/*
 * Shows the rows of a database cursor as a list of team members, each with name, mobile number and
 * a round profile picture, plus call, SMS and open-details actions. The cursor is the one piece of
 * state the adapter and its view holders share: getItemCount sizes the list from it, and bindView
 * moves it to a row before reading that row's columns. refreshTeamMembersList swaps in a new
 * cursor and redraws. Calling needs the CALL_PHONE permission; when the check fails, the listener
 * is asked to request it and is given the number.
 */
package help.tdh.com.tdh.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.activity.MemberDetailsActivity;
import help.tdh.com.tdh.customview.CircleTransform;
import help.tdh.com.tdh.util.AndroidPermissionRequestReceiver;
import help.tdh.com.tdh.util.Utilities;

public class TeamMembersListByTeamIdAdapter extends RecyclerView.Adapter<TeamMembersListByTeamIdAdapter.TeamMemberListByTeamIdViewHolder> {

    private Context context;
    /**
     * Read by position in bindView; refreshTeamMembersList replaces it but does not close the old
     * one.
     */
    private Cursor cursor;
    /**
     * Receives the mobile number to call whenever the call permission check fails at click time.
     */
    private AndroidPermissionRequestReceiver listener;

    public TeamMembersListByTeamIdAdapter(Context context, Cursor cursor, AndroidPermissionRequestReceiver listener) {
        this.cursor = cursor;
        this.context = context;
        this.listener = listener;
    }

    public void refreshTeamMembersList(Cursor cursor) {
        // A null cursor is ignored, so the rows already on screen stay. Otherwise the whole list
        // is redrawn, because no per-row change information is available.
        if (cursor == null) {
            return;
        }

        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public TeamMemberListByTeamIdViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_team_members, null);
        return new TeamMemberListByTeamIdViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TeamMemberListByTeamIdViewHolder viewHolder, int pos) {
        viewHolder.bindView(pos);
    }

    @Override
    public int getItemCount() {
        // With no cursor the list reports zero rows, so bindView is never called on a null cursor.
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Not static, so each holder reads the adapter's current cursor, context and listener.
     */
    public class TeamMemberListByTeamIdViewHolder extends RecyclerView.ViewHolder {

        public TextView memberNameTextView;
        public TextView memberMobileTextView;
        public ImageButton callMemberButton;
        public ImageButton smsMemberButton;
        public RoundedImageView profilePictureImageView;

        public TeamMemberListByTeamIdViewHolder(final View itemView) {
            super(itemView);
            memberNameTextView = itemView.findViewById(R.id.member_name);
            memberMobileTextView = itemView.findViewById(R.id.member_mobile);
            callMemberButton = itemView.findViewById(R.id.call_button);
            smsMemberButton = itemView.findViewById(R.id.sms_button);
            profilePictureImageView = itemView.findViewById(R.id.profile_picture);
        }

        public void bindView(int pos) {
            // The cursor is shared by all holders, so it must be moved to this row before any
            // column is read. For example, pos 2 reads the third member.
            cursor.moveToPosition(pos);
            // Columns are looked up by name on every bind.
            final String memberName = cursor.getString(cursor.getColumnIndex("member_name"));
            final String memberMobile = cursor.getString(cursor.getColumnIndex("member_mobile"));
            final int memberId = cursor.getInt(cursor.getColumnIndex("member_id"));
            final String memberProfilePicUrl = cursor.getString(cursor.getColumnIndex("member_profile_pic"));

            memberNameTextView.setText(memberName);
            memberMobileTextView.setText(memberMobile);

            // The placeholder shows while loading and the error image shows on failure, so a null
            // or broken URL still gives the default icon. CircleTransform crops the picture.
            Glide.with(context)
                    .load(memberProfilePicUrl)
                    .placeholder(R.drawable.ic_profile)
                    .error(R.drawable.ic_profile)
                    .dontAnimate()
                    .transform(new CircleTransform(context))
                    .into(profilePictureImageView);

            // Listeners are set again on every bind. A recycled view therefore acts on the final
            // values captured for its current row, not on those of an earlier row.
            callMemberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] callPhonePermissions = new String[]{Manifest.permission.CALL_PHONE};
                    // Checked at click time, since the permission can change after the row was
                    // bound.
                    if (Utilities.ifNecessaryPermissionExists(context, callPhonePermissions)) {
                        Utilities.callHelpLine(context, memberMobile);
                    } else {
                        // The number is handed over so the caller can place the call once the
                        // permission is granted.
                        listener.requestPermissionForCall(memberMobile);
                    }
                }
            });

            smsMemberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.sendSMS(context, memberMobile);
                }
            });

            // A tap anywhere on the row opens the member details screen with this row's name and
            // id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent memberDetailsIntent = new Intent(context, MemberDetailsActivity.class);
                    memberDetailsIntent.putExtra(MemberDetailsActivity.MEMBER_NAME, memberName);
                    memberDetailsIntent.putExtra(MemberDetailsActivity.MEMBER_ID, memberId);
                    context.startActivity(memberDetailsIntent);
                }
            });
        }

    }

}
