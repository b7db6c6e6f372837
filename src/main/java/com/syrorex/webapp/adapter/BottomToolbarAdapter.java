/*
 * Shows toolbar items as icon-only rows, each of which sends its value to WebActivity.HandleIntent
 * when tapped, so the context must be that activity. An item with no image URL gets the bundled
 * placeholder drawable. Resource URIs load without Glide's disk cache, and other URLs load with
 * default caching.
 */
package com.syrorex.webapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.datamember.DataMembers_Toolbar;

import java.util.List;

public class BottomToolbarAdapter extends RecyclerView.Adapter<BottomToolbarAdapter.Vholder>{

private final Context context;
private final List<DataMembers_Toolbar> toolbarItems;


public BottomToolbarAdapter(Context context, List<DataMembers_Toolbar> toolbarItems){

        this.context = context;
        this.toolbarItems = toolbarItems;

        }

@NonNull
@Override
public Vholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bottom_toolbar_list,parent,false);

        return new Vholder(view);
        }

@Override
public void onBindViewHolder(@NonNull Vholder holder, int position) {

        // The click listener captures this item, so it opens the value of the item bound at this
        // position.
        final  DataMembers_Toolbar dataMembers = toolbarItems.get(position);

        // Any failure while loading the icon is printed and ignored, and the click listener below
        // is still attached.
        try {

            if(dataMembers.imgurl == null){
                // The placeholder is read through a package context for this app's own package,
                // which can throw NameNotFoundException and is caught below.
                final Context otherContext = context.createPackageContext(context.getPackageName(), 0);
                Resources resources = otherContext.getResources();
                holder.image.setImageDrawable(resources.getDrawable(R.drawable.image_placeholder));
            }else {
                Log.d("toolbar adapter",dataMembers.imgurl);
                // Resource URIs skip the disk cache, matching how menu icons built as
                // android.resource URIs are loaded elsewhere.
                if(dataMembers.imgurl.startsWith("android.resource://")){
                    Glide.with(context).load(dataMembers.imgurl).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(holder.image);
                }else
                    Glide.with(context).load(dataMembers.imgurl).centerCrop().into(holder.image);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The whole row is the tap target; the holder marks itemView clickable for this.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        String urllink =dataMembers.value;
        ((WebActivity)context).HandleIntent(urllink);
        }
        });

        }

@Override
public int getItemCount() {
        return toolbarItems.size();
        }


public class Vholder extends RecyclerView.ViewHolder{

    ImageView image;
    LinearLayout holderlayout;


    public Vholder(View itemView) {
        super(itemView);
        itemView.setClickable(true);
        image = (ImageView)itemView.findViewById(R.id.bottomtbar_image);
        holderlayout =(LinearLayout)itemView.findViewById(R.id.bottom_recyc);

        }
}



}
