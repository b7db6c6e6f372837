/*
 * Lists notifications, each with a title, a description, a date and an optional image. The See
 * More and Share buttons appear only when the post URL is non-empty. Tapping the row starts a new
 * WebActivity with the URL in its "url" extra and finishes the NotificationList activity. See More
 * instead broadcasts the URL locally under the "handle_intent" action and finishes the current
 * activity. Share opens the system chooser with the description and URL as plain text.
 */
package com.syrorex.webapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.NotificationList;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.datamember.DataMembers_Page_Menu;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Vholder> {

    private final Context context;
    private final List<DataMembers_Page_Menu> notifications;


    public NotificationAdapter(Context context, List<DataMembers_Page_Menu> notifications){

        this.context = context;
        this.notifications= notifications;

    }

    @Override
    public Vholder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.notification_items,parent,false);

        return new Vholder(view);
    }

    @Override
    public void onBindViewHolder(final Vholder holder, int position) {

     // The listeners capture this item, so they act on the notification bound at this position.
     final DataMembers_Page_Menu dataMembers = notifications.get(position);

        holder.titletext.setText(dataMembers.postTitle);


        holder.description.setText(dataMembers.postdescription);
        holder.date.setText(dataMembers.date);

        // The image view is shown only when there is an image URL; hiding it otherwise also clears
        // any image left over from a recycled row.
        if(dataMembers.imgurl != null){
            Glide.with(context).
                    load(dataMembers.imgurl).
                    placeholder(R.drawable.image_placeholder).
                    centerCrop().
                    into(holder.image);
            holder.image.setVisibility(View.VISIBLE);

        }else{
            holder.image.setVisibility(View.GONE);
        }

        // A null or empty URL hides both buttons, because neither has a link to act on.
        if(dataMembers.posturl == null || "".equals(dataMembers.posturl)){
            holder.SeeMore_Button.setVisibility(View.GONE);
            holder.Share_Notification_Button.setVisibility(View.GONE);
        }else{
            holder.SeeMore_Button.setVisibility(View.VISIBLE);
            holder.Share_Notification_Button.setVisibility(View.VISIBLE);
        }

        holder.holderlayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Only a null posturl is skipped here, so an empty string still opens WebActivity
                // with an empty "url" extra.
                Intent openNotificationLink=new Intent(context, WebActivity.class);

                // The cast requires the context to be a NotificationList, and that screen closes
                // after the new activity starts.
                if(dataMembers.posturl != null) {
                    openNotificationLink.putExtra("url", dataMembers.posturl);
                    context.startActivity(openNotificationLink);
                    ((NotificationList)context).finish();

                }

            }
        });
        holder.Share_Notification_Button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = dataMembers.postdescription+" "+dataMembers.posturl;
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // createChooser makes the system show the app picker instead of opening a default
                // share target.
                context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }

        });
        holder.SeeMore_Button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {


                // Unlike the row tap, this does not start a new WebActivity. It broadcasts the URL
                // so that a registered receiver can load it, then closes this screen through a
                // plain Activity cast.
                if(dataMembers.posturl != null) {
                    String urllink = dataMembers.posturl;
                    Intent intent = new Intent("handle_intent");
                    intent.putExtra("name", urllink);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    ((Activity)context).finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class Vholder extends RecyclerView.ViewHolder{

        ImageView image;
        Button SeeMore_Button;
        TextView titletext,description,date;
        Button Share_Notification_Button;
        LinearLayout holderlayout;

        public Vholder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.info_img);
            titletext = (TextView)itemView.findViewById(R.id.notification_title);
            SeeMore_Button =(Button) itemView.findViewById(R.id.notify_sseemore);
            Share_Notification_Button = (Button)itemView.findViewById(R.id.notify_share);
            date = (TextView)itemView.findViewById(R.id.notif_date);
            description = (TextView)itemView.findViewById(R.id.notification_content);
            holderlayout = (LinearLayout) itemView.findViewById(R.id.notification_layout);
        }
    }


}
