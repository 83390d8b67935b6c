/*
 * Main screen with a navigation drawer, a tab pager and a search overlay grid. The pager's entries
 * are category records parsed from stored JSON, with a Favorite entry added at the end. onCreate
 * sets up the toolbar, then binds views, builds the drawer toggle and fills the pager and search
 * adapter through initContent. The search view is created later in onCreateOptionsMenu, and
 * onBackPressed reads it. Each change of the search text picks the overlay adapter's source from
 * the current tab, using lastTab to skip reloads, and then filters it. Destroying the screen stops
 * ContentUpdater.
 */
package com.cloud.modernhousemcmods;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cloud.modernhousemcmods.actionter.ActionManager;
import com.cloud.modernhousemcmods.adapter.ItemAdapter;
import com.cloud.modernhousemcmods.adapter.ItemPagerAdapter;
import com.cloud.modernhousemcmods.config.Constants;
import com.cloud.modernhousemcmods.net.AppPrefs;
import com.cloud.modernhousemcmods.updatecontent.ContentUpdater;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import app.data.DataParser;
import app.model.ContentRecord;
import app.ui.BaseActivity;
import app.util.ItemListParser;

import java.util.ArrayList;

import org.json.JSONException;

public class MainActivity extends BaseActivity {
    TabLayout tabLayout;
    Toolbar toolbar;
    ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ViewPager viewPager;
    RecyclerView searchRecycler;
    ItemPagerAdapter pagerAdapter;
    /**
     * Replaced in initContent by the parsed categories plus favoriteItem; until then it is empty.
     */
    ArrayList<ContentRecord> categoryList = new ArrayList<>();
    /**
     * Extra record appended as the last pager entry, titled Favorite with an empty link.
     */
    ContentRecord favoriteItem = new ContentRecord();
    ItemAdapter listAdapter;
    private SearchView searchView;
    /**
     * Tab whose data the search adapter last loaded. Starting at -1 means the first query on any
     * tab loads that tab's source.
     */
    int lastTab = -1;
    View appBarView;

    /**
     * Sets icons by position 0, 1 and 2, so the pager must already hold at least three entries.
     * Otherwise getTabAt returns null for a missing position.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_map);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_mod);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_favorite);
    }

    /**
     * Runs after bindViews and overwrites drawerToggle with a toggle tied to the toolbar. From
     * then on, onConfigurationChanged, onPostCreate and onOptionsItemSelected use this
     * toolbar-bound toggle.
     */
    private void setupDrawer() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the options menu each time the drawer finishes closing or opening.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawer.setDrawerListener(drawerToggle);
    }

    @Override
    public void onBackPressed() {
        // The first back press only collapses an expanded search and hides the result grid. A
        // later press leaves the screen. This relies on onCreateOptionsMenu having already set
        // searchView.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchRecycler.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // MyApplication.onCreate runs before any activity and sets the instance, so getInstance is
        // set here. Each creation of this screen subscribes again and registers another receiver.
        MyApplication.getInstance().subscribeToTopics();


        // Order matters: setupDrawer and initContent use the views that bindViews looks up.
        bindViews();
        setupDrawer();
        initContent();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The only place searchView is assigned, so the search listener and onBackPressed depend
        // on the menu having been created.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search field take the full toolbar width instead of the default cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                try {
                    // Reload the search source only when the selected tab changed; the favourites
                    // are read each time, since a heart may have changed them.
                    switch (viewPager.getCurrentItem()) {
                        // Example: on tab 1, the first keystroke loads the mods list and sets
                        // lastTab to 1. Later keystrokes only filter. Moving to tab 0 and typing
                        // loads the maps list.
                        case 0:
                            if (lastTab != 0)
                                listAdapter.setItems(ItemListParser.parse(AppPrefs.getDataMaps(MainActivity.this)));
                            break;
                        case 1:
                            if (lastTab != 1)
                                listAdapter.setItems(ItemListParser.parse(AppPrefs.getDataMods(MainActivity.this)));
                            break;
                        case 2:
                            listAdapter.setItems(DataParser.loadTable(getContext().getResources().getString(R.string.table_string)));
                            break;
                    }
                    // Skipped when parsing throws, so lastTab keeps its old value and the next
                    // keystroke tries the load again. A tab index outside 0 to 2 still updates
                    // lastTab but leaves the adapter's items unchanged.
                    lastTab = viewPager.getCurrentItem();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty query hides the overlay without filtering. The source is still reloaded
                // above, so it is ready for the next character.
                if (s.isEmpty()) {
                    searchRecycler.setVisibility(View.GONE);
                    return false;
                } else
                    searchRecycler.setVisibility(View.VISIBLE);
                // Returning false leaves the SearchView's default handling in place.
                listAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {

                // Filters whatever items the last text change loaded, without reloading a source.
                listAdapter.getFilter().filter(s);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContentUpdater.stop(this);
        Log.d("MainLog", "onDestroy: ");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Activate the navigation drawer toggle
        if (item.getItemId() == R.id.action_search) {
            // The search item expands its own action view, so it is consumed here and never
            // reaches the drawer toggle.
            return true;
        }
        // The toggle claims the home/up press and opens or closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the hamburger/arrow indicator with the drawer's restored open or closed state
        // once the activity has finished creating.
        drawerToggle.syncState();
    }

    public void setupNavigation() {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.nav_setting:
                                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                                // Starts settings with request code 1.
                                startActivityForResult(intent, 1);
                                break;
                            case R.id.nav_contact:
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                                emailIntent.setType("message/rfc822");
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject of email");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "Body of email");

                                // If no app can handle the send intent, a toast is shown instead
                                // of a crash.
                                try {
                                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                                } catch (android.content.ActivityNotFoundException ex) {
                                    Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.nav_rateus:
                                    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                                    // Opens this app's store page through whichever app handles
                                    // the view intent.
                                    rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.cloud.modernhousemcmods"));
                                    startActivity(rateIntent);

                                break;
                            case R.id.nav_share:
                                // Builds a plain-text share message holding the store link. Any
                                // failure is only logged.
                                try {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                    String shareMessage = "\nLet me recommend you the best Minecraft Mods application\n\n";
                                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + "com.cloud.modernhousemcmods" + "\n\n";
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                                    startActivity(Intent.createChooser(shareIntent, "Choose one"));
                                } catch (Exception e) {
                                    Log.d("AppErr", e.toString());
                                }
                                break;
                        }

                        // The drawer closes after every item, including ids not matched above.
                        // Returning false leaves no menu item marked as selected.
                        drawerLayout.closeDrawer(GravityCompat.START);
                        return false;
                    }
                });
    }


    public void initContent() {
        ActionManager.init(this);
        ActionManager.isReady();
        ActionManager.init(this);
        ActionManager.start();
        setupNavigation();
        // Adapter for the search overlay, shown as a two-column grid. Its items are set by the
        // query listener according to the current tab.
        listAdapter = new ItemAdapter(this, true);
        searchRecycler.setHasFixedSize(true);
        searchRecycler.setItemAnimator(new DefaultItemAnimator());
        searchRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        searchRecycler.setAdapter(listAdapter);
        pagerAdapter = new ItemPagerAdapter(getSupportFragmentManager(), this);
        // The TabLayout is linked before the adapter is set. It follows the pager's adapter, so
        // its tabs come from pagerAdapter once setAdapter runs.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setAdapter(pagerAdapter);
        try {
            // Categories come from stored JSON, and Favorite is appended last, so it is always the
            // final tab. On a JSONException the pager receives no items and the tabs no icons.
            categoryList = ItemListParser.parse(AppPrefs.getDataCategories(this));
            favoriteItem.putString(Constants.KEY_TITLE, "Favorite");
            favoriteItem.putString(Constants.KEY_LINK, "");
            categoryList.add(favoriteItem);
            pagerAdapter.setItems(categoryList);
            // Called after setItems, once the entries the tabs are built from are in place.
            setupTabIcons();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bindViews() {
        // The toolbar, tabs, pager and search grid are looked up inside the app bar view, not the
        // whole layout.
        appBarView = findViewById(R.id.app_bar_main);
        navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        // This first toggle has no toolbar. It is registered as a drawer listener, and setupDrawer
        // later replaces the drawerToggle field.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        toolbar = appBarView.findViewById(R.id.toolbar);
        tabLayout = appBarView.findViewById(R.id.tabLayout);
        viewPager = appBarView.findViewById(R.id.viewPager);
        searchRecycler = appBarView.findViewById(R.id.recycSearch);
    }


}
