/*
 * Turns a JSON menu tree into a flat RecyclerView list of section headings and clickable links.
 * setDataByString hands the root's "childList" to addDataListByLoop, which walks the tree
 * depth-first and appends one MenuLinkData per node to the list shared with the caller. It places
 * each node directly before its children. getItemViewType returns the view type stored on each
 * entry, onCreateViewHolder picks the heading or link layout from it, and onBindViewHolder fills
 * in the text and optional icon. Tapping a link row passes its URL to the hosting WebActivity, so
 * the context must be that activity.
 */
package com.syrorex.webapp.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.datamember.MenuLinkData;
import com.syrorex.webapp.datamember.code.MenuType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMenuAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * The caller's list reference is kept as is, so items that addDataListByLoop appends also
     * appear in the caller's list.
     */
    private final List<MenuLinkData> dataMembers;


    public AppMenuAdapter(Context context, List<MenuLinkData> dataMembers){

        this.context = context;
        this.dataMembers= dataMembers;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater =(LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Headings use menu_title and links use menu_items; any other view type value also falls
        // back to the link layout and ItemViewHolder.
        if (viewType == MenuType.MENU_NAME) {
            View view = inflater.inflate(R.layout.menu_title, parent, false);
            return new TitleViewHolder(view);
        }else if(viewType == MenuType.MENU_LINK) {
            View view = inflater.inflate(R.layout.menu_items, parent, false);
            return new ItemViewHolder(view);
        }
        View view = inflater.inflate(R.layout.menu_items, parent, false);
        return new ItemViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
       // The position indexes straight into the list, so the display order is the depth-first
       // order built by addDataListByLoop.
       final MenuLinkData dataMember = dataMembers.get(position);

        if(viewHolder instanceof TitleViewHolder){
            TitleViewHolder holder = (TitleViewHolder)viewHolder;
            holder.titletext.setText(dataMember.getPostContent());

            // A null icon URL hides the icon view; setting GONE on every bind also clears an icon
            // left over from a recycled holder.
            if(dataMember.getImgurl() !=null) {
                Log.d("menu adapter", dataMember.getImgurl());
                holder.menuIcon.setVisibility(View.VISIBLE);
                // Resource URIs built by addDataListByLoop bypass Glide's disk cache, while other
                // URLs use Glide's default caching.
                if (dataMember.getImgurl().startsWith("android.resource://")) {
                    Glide.with(context).load(dataMember.getImgurl()).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(holder.menuIcon);
                } else {
                    Glide.with(context).load(dataMember.getImgurl()).centerCrop().into(holder.menuIcon);
                }
            }else{
                holder.menuIcon.setVisibility(View.GONE);
            }
    }else if(viewHolder instanceof ItemViewHolder){
            ItemViewHolder holder = (ItemViewHolder)viewHolder;
            holder.titletext.setText(dataMember.getPostContent());
            if(dataMember.getImgurl() !=null) {
                Log.d("menu adapter", dataMember.getImgurl());
                holder.image.setVisibility(View.VISIBLE);
                if (dataMember.getImgurl().startsWith("android.resource://")) {
                    Glide.with(context).load(dataMember.getImgurl()).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(holder.image);
                } else {
                    Glide.with(context).load(dataMember.getImgurl()).centerCrop().into(holder.image);
                }

            }else{
                holder.image.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind so that it captures this position's item
            // rather than one from an earlier binding of the recycled holder.
            holder.itemlayout.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // value holds the node's linkUrl, the same string stored in posturl; the cast throws
            // ClassCastException if the context is not a WebActivity.
            String urllink = dataMember.getValue();
            ((WebActivity)context).HandleIntent(urllink);

        }
    });
    }

    }

    @Override
    public int getItemCount() {
        return dataMembers.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView titletext;
        LinearLayout holderlayout;
        LinearLayout itemlayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.recyc_menu_icon);
            titletext = (TextView) itemView.findViewById(R.id.recyc_menu_text);
            holderlayout =(LinearLayout)itemView.findViewById(R.id.menu_recyclerview);
            itemlayout =(LinearLayout)itemView.findViewById(R.id.menu_page_home);
        }

    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        ImageView menuIcon;
        TextView titletext;
        LinearLayout holderlayout;
        LinearLayout itemlayout;
        public TitleViewHolder(View itemView) {
            super(itemView);
            menuIcon = (ImageView)itemView.findViewById(R.id.LinkMenuIcon);
            titletext = (TextView)itemView.findViewById(R.id.LinkMenuName);
            holderlayout =(LinearLayout)itemView.findViewById(R.id.menu_recyclerview);
            itemlayout =(LinearLayout)itemView.findViewById(R.id.main_menu_layout);
        }

    }

    @Override
    public int getItemViewType(int position) {


        // The view type was fixed per item in addDataListByLoop, so this method only reads it
        // back.
        MenuLinkData category = dataMembers.get(position);


        return category.getViewType();
    }


    // Looks up a drawable resource id of this app by its name
    private int getResource(String resourceName,Context c) throws PackageManager.NameNotFoundException {


        // Resolves the name against this app's own package; getIdentifier returns 0 when no
        // drawable has that name.
        final Context otherContext = c.createPackageContext(c.getPackageName(), 0);
        Resources resources = otherContext.getResources();
            return   resources.getIdentifier(resourceName, "drawable", c.getPackageName());
    }

    /**
     * Appends each node and then recurses into its children, giving pre-order: [A{childList [B,
     * C]}, D] yields A, B, C, D.
     */
    public void addDataListByLoop(JSONArray menuList) throws JSONException, PackageManager.NameNotFoundException {

        for(int idx=0; idx< menuList.length(); idx++){

            JSONObject menuOb = (JSONObject)menuList.get(idx);

            // Every key is optional, and a missing key leaves its local variable null.
            String lp_menu =null;
            String lp_type =null;
            String lp_value =null;
            JSONArray lp_submenu = null;
            MenuLinkData menuItem = null;
            String activeImgType;
            String linkMeta =null;
            String iconImgUrl = null;

            if(menuOb.has("menuName")) {
                lp_menu = menuOb.getString("menuName");
            }

            if(menuOb.has("menuActionTypeCode")) {
                lp_type = menuOb.getString("menuActionTypeCode");
            }
            if(menuOb.has("linkUrl")) {
                lp_value = menuOb.getString("linkUrl");
            }
            if(menuOb.has("linkMeta")) {
                linkMeta = menuOb.getString("linkMeta");
            }
            JSONObject linkMetaJson = null;
            String appPackageName;
            // A missing or unparseable linkMeta is swallowed here, leaving linkMetaJson null so
            // the item gets no icon.
            try {
                linkMetaJson = new JSONObject(linkMeta);

            }catch (Exception e){
            }

            // icon-type chooses the key that holds the icon: "font-icon" reads icon-css,
            // "file-url" reads icon-url, and any other type leaves iconImgUrl null.
            if(linkMetaJson !=null && linkMetaJson.has("icon-type")) {
                activeImgType = linkMetaJson.getString("icon-type");
                if("font-icon".equals(activeImgType)){
                    if(linkMetaJson.has("icon-css"))
                        iconImgUrl = linkMetaJson.getString("icon-css");

                }else if("file-url".equals(activeImgType)){
                    if(linkMetaJson.has("icon-url"))
                        iconImgUrl = linkMetaJson.getString("icon-url");

                }


                appPackageName = context.getPackageName();
                // Non-http icons are treated as local drawable names
                if(iconImgUrl!=null &&
                        !(iconImgUrl.startsWith("http://") || iconImgUrl.startsWith("https://"))){

                    try {
                        Uri imgUri = Uri.parse("android.resource://" + appPackageName + "/"
                                + getResource(iconImgUrl, context));

                        iconImgUrl = imgUri.toString();


                    } catch (PackageManager.NameNotFoundException e) {
                        // If the package context can't be created, iconImgUrl keeps the raw name.
                        e.printStackTrace();
                    }


                }

            }


            if(menuOb.has("childList")) {
                lp_submenu = menuOb.getJSONArray("childList");
            }



                menuItem = new MenuLinkData();
                menuItem.setPostTitle(lp_menu);
                menuItem.setPostContent(lp_menu);
                menuItem.setPosturl(lp_value);
                menuItem.setValue(lp_value);

                // A node with a non-empty childList is always a heading, whatever its type code.
                // Otherwise "MENU" makes a heading and every other code, including null, makes a
                // link.
                if (lp_submenu != null && lp_submenu.length() > 0) {
                    menuItem.setViewType(MenuType.MENU_NAME);
                } else if ("MENU".equals(lp_type)) {
                    menuItem.setViewType(MenuType.MENU_NAME);
                } else if("APP_PAGE".equals(lp_type)){
                    menuItem.setViewType(MenuType.MENU_LINK);
                }else if("LINK".equals(lp_type)){
                    menuItem.setViewType(MenuType.MENU_LINK);
                }else{
                    menuItem.setViewType(MenuType.MENU_LINK);
                }

                menuItem.setImgurl(iconImgUrl);

                // The parent is added before its children are recursed into, so a heading sits
                // directly above its items.
                dataMembers.add(menuItem);


            if (lp_submenu != null){
                if(lp_submenu.length()>0) {
                    addDataListByLoop(lp_submenu);
                }
            }


        }

    }

    /**
     * Only the root's childList becomes items, and the root's own name and link are ignored. Any
     * exception, including a missing childList, is printed and swallowed, and items appended
     * before the failure stay in the list.
     */
    public void setDataByString(JSONObject jObj) {
        if (jObj != null) {
            JSONArray menuList = null;
            try {
                menuList = jObj.getJSONArray("childList");


                addDataListByLoop(menuList);



            } catch (Exception e) {
                e.printStackTrace();
                }
        }
    }

    /**
     * Reads the first item's view type and discards it; it throws IndexOutOfBoundsException when
     * the list is empty.
     */
    public void getPos(){
        getItemViewType(0);
    }

}
