/*
 * Shows a two-column grid of content records for one category. The category record comes in
 * through the constructor, is stored in the fragment arguments, and is read back in onCreateView
 * before the views are bound and the list is loaded. "Maps" and "Mods" lists are parsed from JSON
 * kept in app preferences, while any other category loads a table from a string resource. The
 * "Favorite" category reloads that table whenever the fragment resumes or becomes visible.
 */
package com.cloud.modernhousemcmods.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloud.modernhousemcmods.R;
import com.cloud.modernhousemcmods.adapter.ItemAdapter;
import com.cloud.modernhousemcmods.config.Constants;
import com.cloud.modernhousemcmods.net.AppPrefs;
import app.model.ContentRecord;
import app.util.ItemListParser;
import app.data.DataParser;

import java.util.ArrayList;

import org.json.JSONException;

public class CategoryFragment extends BaseFragment {

    ItemAdapter adapter;
    RecyclerView recycler;
    ArrayList<ContentRecord> items = new ArrayList<>();

    /**
     * Replaced by the "mode" argument in onCreateView, so the argument is what the list actually
     * depends on.
     */
    ContentRecord mode = new ContentRecord();

    public CategoryFragment() {
    }

    @SuppressLint("ValidFragment")
    public CategoryFragment(ContentRecord mode) {
        this.mode = mode;
        // Kept as an argument too, so a fragment that the system rebuilds gets its record back.
        Bundle arguments = new Bundle();
        arguments.putParcelable("mode", mode);
        setArguments(arguments);
    }

    private void prepare() {
    }

    private void loadItems() {
        prepare();

        // On a JSONException the items list keeps its previous value, which is empty on the first
        // load, and the grid shows nothing.
        try {
            if (mode.getString(Constants.KEY_CATEGORY).equals("Maps")) {
                items = ItemListParser.parse(AppPrefs.getDataMaps(getContext()));
            } else if (mode.getString(Constants.KEY_CATEGORY).equals("Mods")) {
                items = ItemListParser.parse(AppPrefs.getDataMods(getContext()));
            } else {
                items = DataParser.loadTable(getContext().getResources().getString(R.string.table_string));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new ItemAdapter(getActivity(), false);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recycler.setAdapter(adapter);

        adapter.setItems(items);
    }

    private void bindViews() {
        recycler = rootView.findViewById(R.id.recycListItem);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mode.getString(Constants.KEY_CATEGORY).equals("Favorite")) {
            items = DataParser.loadTable(getContext().getResources().getString(R.string.table_string));
            adapter.setItems(items);
        }

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            // adapter stays null until onCreateView has run, so a visibility change before the
            // view exists is ignored.
            if (adapter != null) {
                if (mode.getString(Constants.KEY_CATEGORY).equals("Favorite")) {
                    items = DataParser.loadTable(getContext().getResources().getString(R.string.table_string));
                    adapter.setItems(items);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Overwrites the field set by the constructor and needs the "mode" argument to be present,
        // which the one-argument constructor puts there.
        mode = getArguments().getParcelable("mode");
        rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        bindViews();
        loadItems();
        return rootView;
    }
}
