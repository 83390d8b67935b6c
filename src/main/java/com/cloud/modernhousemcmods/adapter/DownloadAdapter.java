/*
 * Lists downloadable files by name in a RecyclerView and starts an install when a row is tapped.
 * setItems replaces the backing list and refreshes every row, and onBindViewHolder shows each
 * record's KEY_FILE_NAME. A tap does nothing while the guide preference is on. Otherwise it logs a
 * "Download" event, cuts the file name at its first dot, and asks ActionChecker for permission
 * before passing the record, addonId and base name to ModInstaller.
 */
package com.cloud.modernhousemcmods.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ContentRecord;
import com.cloud.modernhousemcmods.R;
import com.cloud.modernhousemcmods.actionter.ActionChecker;
import com.cloud.modernhousemcmods.config.Constants;
import com.cloud.modernhousemcmods.installer.EventLogger;
import com.cloud.modernhousemcmods.installer.ModInstaller;
import com.cloud.modernhousemcmods.net.AppPrefs;

import java.util.ArrayList;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
    Activity activity;
    String addonId;
    private ArrayList<ContentRecord> items = new ArrayList<>();
    public DownloadAdapter(Activity activity, String addonId) {
        this.activity = activity;
        this.addonId = addonId;
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
        holder.nameText.setText(getItem(position).getString(Constants.KEY_FILE_NAME));
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not shown until setItems is called again.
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
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_download, parent, false);
        return new DownloadViewHolder(view);
    }

    public ContentRecord getItem(int i) {
        return items.get(i);
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public DownloadViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.txtNameFile);
            nameText.setSelected(true);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guide check comes first, so no event is logged and no install starts
                    // while it holds.
                    if (AppPrefs.isGuide(activity)) return;
                    EventLogger.getInstance(activity).logEvent("Download");
                    // Keeps the text before the first dot, so "house.v2.mcworld" becomes "house";
                    // the row's record is looked up again by getAdapterPosition() for each use.
                    String fileName = getItem(getAdapterPosition()).getString(Constants.KEY_FILE_NAME).substring(0, getItem(getAdapterPosition()).getString(Constants.KEY_FILE_NAME).indexOf("."));
                    // attach is called with the current activity before canDownload is checked; a
                    // false result ends the click before ModInstaller is reached.
                    ActionChecker.attach(activity);
                    if (!ActionChecker.canDownload()) return;
                    ModInstaller.getInstance(activity).start(activity, getItem(getAdapterPosition()), addonId, fileName);
                }
            });
        }
    }
}
