/*
 * Turns a list of category records into pager pages. Each page is a new CategoryFragment built
 * from the record at that index, and each title is the record's "name" value, or an empty string
 * when it has none. setItems replaces the list and notifies the pager.
 */
package com.cloud.modernhousemcmods.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.model.ContentRecord;
import com.cloud.modernhousemcmods.fragment.BaseFragment;
import com.cloud.modernhousemcmods.fragment.CategoryFragment;

import java.util.ArrayList;

public class ItemPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<ContentRecord> items = new ArrayList<>();

    public ItemPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return items.get(i).getStringOrDefault("name", "");
    }

    public void setItems(ArrayList<ContentRecord> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Builds a new fragment for each call; the state pager decides when to call this and when to
     * reuse saved state.
     */
    @Override
    public BaseFragment getItem(int i) {
        return new CategoryFragment(items.get(i));
    }
}
