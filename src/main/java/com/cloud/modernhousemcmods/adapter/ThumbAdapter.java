/*
 * Shows one addon's images in a RecyclerView. Each record's KEY_FILE_NAME is appended to a fixed
 * server path and the addon id, and the image loader fills the holder's ImageView with the result.
 * setItems swaps in a new list and refreshes every row, and getItem reads from that same list by
 * position.
 */
package com.cloud.modernhousemcmods.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.model.ContentRecord;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cloud.modernhousemcmods.MyApplication;
import com.cloud.modernhousemcmods.R;
import com.cloud.modernhousemcmods.config.Constants;

import java.util.ArrayList;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder> {
    LayoutInflater inflater;
    String addonId;
    private ArrayList<ContentRecord> items = new ArrayList<>();
    /**
     * The inflater is built once from the activity and reused for every row created in
     * onCreateViewHolder.
     */
    public ThumbAdapter(Activity activity, ViewPager2 pager, String addonId) {
        this.addonId = addonId;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbViewHolder holder, int position) {
        // With addonId "42" and file "shot1.png", the URL is the fixed base path followed by
        // "42/shot1.png". Every record uses the one addonId given to the constructor, and all four
        // callbacks do nothing.
        ImageLoader.getInstance().displayImage("https://203.0.113.10/ftp/addons/" + addonId + "/" + getItem(position).getString(Constants.KEY_FILE_NAME), holder.thumbImage, MyApplication.buildImageOptions(), new ImageLoadingListener() {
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
     * Copies the entries into the adapter's own list, so clearing or changing the caller's list
     * afterwards does not affect the rows shown.
     */
    public void setItems(ArrayList<ContentRecord> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_thumb, parent, false);
        return new ThumbViewHolder(view);
    }

    public ContentRecord getItem(int i) {
        return items.get(i);
    }

    /**
     * Holds only the image view, looked up once when the holder is created and reused on each
     * bind.
     */
    class ThumbViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;

        public ThumbViewHolder(View v) {
            super(v);
            thumbImage = v.findViewById(R.id.imgThumb);
        }
    }
}
