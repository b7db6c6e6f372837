/*
 * Lists saved bookmarks, each row showing a title, a link and an image fetched from the bookmark's
 * host over https. Tapping the title or the link broadcasts the link locally under the
 * "handle_intent" action, with the URL in the "name" extra, then finishes the hosting Bookmarks
 * activity. Long-pressing the title or tapping the second image asks that activity to delete the
 * bookmark. These casts require the context to be a Bookmarks activity.
 */
package com.syrorex.webapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.Bookmarks;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.datamember.DataList_Bookmarks;

import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.Vholder> {

        private final Context context;
        private final List<DataList_Bookmarks> bookmarks;

        public BookmarkAdapter(Context context, List<DataList_Bookmarks> bookmarks,WebActivity webActivity){

        this.context = context;
        this.bookmarks = bookmarks;
        }

@Override
public Vholder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bookmark_items,parent,false);

        return new Vholder(view);
        }

@Override
public void onBindViewHolder(@NonNull final Vholder holder, int position) {

    // All listeners below capture this item, so they act on the bookmark bound at this position.
    final DataList_Bookmarks dataMembers = bookmarks.get(position);
    holder.bookmark_title.setText(dataMembers.Bookmark_title);
    holder.bookmark_link.setText(dataMembers.Bookmark_link);

    String img ="https://"+dataMembers.Host_url;
    Glide.with(context).asBitmap().load(img).placeholder(R.drawable.image_placeholder).centerCrop().into(holder.image);
               // Returning true consumes the long press, so the title's click listener does not
               // also fire and open the link.
               holder.bookmark_title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((Bookmarks)context).deleteBookmark(dataMembers.Bookmark_title,dataMembers.Bookmark_link,dataMembers.Host_url);
                return true;
            }
        });
        holder.bookmarkimg2.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            ((Bookmarks)context).deleteBookmark(dataMembers.Bookmark_title,dataMembers.Bookmark_link,dataMembers.Host_url);
        }
    });
        holder.bookmark_link.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            String urllink =dataMembers.Bookmark_link;
            // Any receiver registered with LocalBroadcastManager for "handle_intent" gets the URL,
            // and the bookmarks screen then closes.
            Intent intent = new Intent("handle_intent");
            intent.putExtra("name",urllink);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            ((Bookmarks)context).finish();

        }
    });
        // A tap on the title behaves exactly like a tap on the link.
        holder.bookmark_title.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {


            String urllink =dataMembers.Bookmark_link;
            Intent intent = new Intent("handle_intent");
            intent.putExtra("name",urllink);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            ((Bookmarks)context).finish();

        }
    });
        }

@Override
public int getItemCount() {
        return bookmarks.size();
        }

public class Vholder extends RecyclerView.ViewHolder{

    ImageView image,bookmarkimg2;
    TextView bookmark_title,bookmark_link;
    LinearLayout holderlayout;

    public Vholder(View itemView) {
        super(itemView);
        image = (ImageView)itemView.findViewById(R.id.bookmark_image);
        bookmarkimg2 = (ImageView)itemView.findViewById(R.id.bookmark_image2);
        bookmark_title = (TextView)itemView.findViewById(R.id.bookmark_title);
        bookmark_link =(TextView)itemView.findViewById(R.id.bookmark_link);
        holderlayout =(LinearLayout)itemView.findViewById(R.id.bookmarks_recyclerview);


    }
}
}
