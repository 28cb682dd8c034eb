/*
 * Lists blog posts from a database Cursor; each row shows a title and an image loaded with Glide.
 * Each bind moves the shared Cursor to the row's position, reads the id, title and image columns,
 * and attaches a click listener. The listener opens BlogDetailsActivity with the id and title as
 * extras. refreshBlogList replaces the Cursor and redraws all rows.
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

import com.bumptech.glide.Glide;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.activity.BlogDetailsActivity;

public class BlogListAdapter extends RecyclerView.Adapter<BlogListAdapter.BlogListViewHolder> {
    private Context context;
    private Cursor cursor;

    public BlogListAdapter(Context context,Cursor cursor){
        this.cursor = cursor;
        this.context = context;
    }

    /**
     * A null Cursor is ignored, so the current list stays. Otherwise the new Cursor is stored and
     * every row is rebound.
     */
    public  void  refreshBlogList(Cursor updatedCursor){
        if(updatedCursor==null) return;
        this.cursor = updatedCursor;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public BlogListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_blog, null);
        return new BlogListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BlogListViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // With no Cursor the list is empty. Otherwise it has one row per Cursor row.
        if (cursor!=null){
            return  cursor.getCount();
        }
        else {
            return 0;
        }
    }

    public class BlogListViewHolder extends RecyclerView.ViewHolder{
        public TextView blogTitleTextView;
        public ImageView blogImageView;

        public BlogListViewHolder(View view){
            super(view);
            blogTitleTextView = view.findViewById(R.id.blog_title);
            blogImageView = view.findViewById(R.id.blog_image);
        }

        /**
         * The Cursor is moved before any read because each get reads its current row. blogId and
         * blogTitle are final locals, so the click listener keeps this row's values even after the
         * Cursor moves on for other rows.
         */
        public void bindView(int position) {
            cursor.moveToPosition(position);
            final int blogId = cursor.getInt(cursor.getColumnIndex("id"));
            final String blogTitle = cursor.getString(cursor.getColumnIndex("title"));
            String blogImageUrl = cursor.getString(cursor.getColumnIndex("image"));

            blogTitleTextView.setText(blogTitle);
            // no_image_blog shows while the image loads and if loading fails. Loading into a
            // reused ImageView replaces that view's earlier request, so a recycled row does not
            // keep the previous post's picture.
            Glide.with(context).load(blogImageUrl).placeholder(R.drawable.no_image_blog).centerCrop().error(R.drawable.no_image_blog).dontAnimate().into(blogImageView);

            // The listener is replaced on each bind so a recycled row opens the post it currently
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent blogDetailsIntent = new Intent(context, BlogDetailsActivity.class);
                    blogDetailsIntent.putExtra(BlogDetailsActivity.BLOG_ID, blogId);
                    blogDetailsIntent.putExtra(BlogDetailsActivity.BLOG_TITLE, blogTitle);
                    context.startActivity(blogDetailsIntent);
                }
            });
        }
    }
}
