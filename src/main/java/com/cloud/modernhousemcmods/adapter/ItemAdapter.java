/*
 * Shows content records as rows with a name, a thumbnail and a favorite heart, and opens a detail
 * screen on tap. Two lists back it: allItems, replaced by setItems, and filteredItems, replaced
 * only by the name filter; favoritesOnly picks which one getItemCount and getItem read. Favorite
 * state is read again from the DataParser table on every bind, and a heart tap inserts or deletes
 * the record there. An item tap passes ActionChecker, then shows an ad and starts
 * DetailItemActivity with request code 1 whether the ad closes or fails.
 */
package com.cloud.modernhousemcmods.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ContentRecord;
import app.util.ItemListParser;
import app.data.DataParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cloud.modernhousemcmods.DetailItemActivity;
import com.cloud.modernhousemcmods.MyApplication;
import com.cloud.modernhousemcmods.R;
import com.cloud.modernhousemcmods.actionter.ActionChecker;
import com.cloud.modernhousemcmods.ads.AdHelper;
import com.cloud.modernhousemcmods.ads.AdListener;
import com.cloud.modernhousemcmods.config.Constants;

import java.util.ArrayList;

import org.json.JSONException;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> implements Filterable {
    /**
     * When true, rows come from filteredItems, which stays empty until the filter has published a
     * result. When false, rows come from allItems and the filter's output is never shown.
     */
    boolean favoritesOnly = false;
    Activity activity;
    ArrayList<ContentRecord> favoriteItems = new ArrayList<>();
    private ArrayList<ContentRecord> allItems = new ArrayList<>();
    private ArrayList<ContentRecord> filteredItems = new ArrayList<>();
    public ItemAdapter(Activity activity, boolean favoritesOnly) {
        this.activity = activity;
        this.favoritesOnly = favoritesOnly;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Reset before the lookup, because a recycled holder still carries the previous row's
        // heart and flag.
        holder.isFavorite = false;
        holder.favoriteImage.setImageResource(R.drawable.ic_heart);
        // The table is reloaded on every bind and scanned by KEY_ID until the first match; no
        // match leaves the plain heart set above.
        favoriteItems = DataParser.loadTable(activity.getResources().getString(R.string.table_string));
        for (int i = 0; i < favoriteItems.size(); i++) {
            if (getItem(position).getString(Constants.KEY_ID).equals(favoriteItems.get(i).getString(Constants.KEY_ID))) {
                holder.favoriteImage.setImageResource(R.drawable.ic_heart_choose);
                holder.isFavorite = true;
                break;
            }
        }
        // The listener keeps this bind's position rather than calling getAdapterPosition(), so it
        // acts on whichever record was at that index when the row was bound.
        holder.favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing deletes by KEY_ID; adding inserts a one-element list. The icon and flag
                // are then flipped to match without reloading the table.
                if (holder.isFavorite) {
                    DataParser.delete(activity.getResources().getString(R.string.table_string), Constants.KEY_ID, getItem(position).getString(Constants.KEY_ID));
                    holder.favoriteImage.setImageResource(R.drawable.ic_heart);
                    holder.isFavorite = false;
                } else {
                    ArrayList<ContentRecord> arrayList = new ArrayList<>();
                    arrayList.add(getItem(position));
                    DataParser.insert(arrayList, activity.getResources().getString(R.string.table_string));
                    holder.favoriteImage.setImageResource(R.drawable.ic_heart_choose);
                    holder.isFavorite = true;
                }
            }
        });

        holder.nameText.setText(getItem(position).getString(Constants.KEY_NAME));

        // The thumbnail is the first entry of the record's KEY_FILES list. If parsing throws
        // JSONException, or the list is empty, the loader gets no URL and leaves the thumbnail
        // empty.
        ArrayList<ContentRecord> addonFiles = new ArrayList<>();
        try {
            addonFiles = ItemListParser.parse(getItem(position).getString(Constants.KEY_FILES));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With id "42" and first file "a.png", the URL ends in "/addons/42/a.png". All four loader
        // callbacks below do nothing.
        ImageLoader.getInstance().displayImage(addonFiles.isEmpty() ? null : "https://203.0.113.10/ftp/addons/" + getItem(position).getString(Constants.KEY_ID) + "/" + addonFiles.get(0).getString(Constants.KEY_FILE_NAME), holder.thumbImage, MyApplication.buildImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Only allItems changes here. With favoritesOnly set, the visible rows stay the same until the
     * filter runs again, unless the last query was empty and filteredItems is the same list
     * object.
     */
    public void setItems(ArrayList<ContentRecord> items) {
        this.allItems.clear();
        this.allItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Must read the same list as getItem, or bind positions would index past the end of the
        // shorter list.
        return favoritesOnly ? filteredItems.size() : allItems.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_view, parent, false);
        return new ItemViewHolder(view);
    }

    public ContentRecord getItem(int i) {
        return favoritesOnly ? filteredItems.get(i) : allItems.get(i);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<ContentRecord> filtered;
                // An empty query hands back allItems itself, not a copy, so filteredItems and
                // allItems become one list and later setItems calls change both.
                if (charString.isEmpty()) {
                    filtered = allItems;
                } else {
                    ArrayList<ContentRecord> filteredList = new ArrayList<>();
                    for (ContentRecord row : allItems) {
                        // The match ignores case and looks for the query anywhere in the name, so
                        // query "hou" keeps "Modern House".
                        if (row.getString(Constants.KEY_NAME).toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults
                    filterResults) {
                // performFiltering runs on a worker thread. This runs on the UI thread, so the
                // list is set here, before notifying.
                filteredItems = (ArrayList<ContentRecord>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView thumbImage;
        ImageView favoriteImage;
        /**
         * Mirrors the heart icon, so the heart's click handler can tell whether to delete or
         * insert without querying the table.
         */
        boolean isFavorite = false;

        public ItemViewHolder(View v) {
            super(v);
            thumbImage = v.findViewById(R.id.imgThumb);
            nameText = v.findViewById(R.id.txtName);
            favoriteImage = v.findViewById(R.id.imgFavorite);
            nameText.setSelected(true);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // attach precedes canOpenItem, and a false result stops the click before any
                    // ad is shown or any intent is built.
                    ActionChecker.attach(activity);
                    if (!ActionChecker.canOpenItem()) return;
                    final Intent intent = new Intent(activity, DetailItemActivity.class);
                    // The record is passed whole under the "data" key, read at tap time through
                    // getAdapterPosition().
                    intent.putExtra("data", getItem(getAdapterPosition()));
                    // Both callbacks start the same intent, so the detail screen opens whether or
                    // not the ad could be shown.
                    AdHelper.showAd(activity, new AdListener() {
                        @Override
                        public void onAdClosed() {
                            activity.startActivityForResult(intent, 1);
                        }

                        @Override
                        public void onAdFailed() {
                            activity.startActivityForResult(intent, 1);
                        }
                    });
                }
            });
        }
    }
}
