/*
 * Detail screen for one record passed in the launching intent under "data". It shows the record's
 * name and description, an auto-sliding image pager with a page indicator, and a download list
 * that appears both inline and inside a guide overlay. Setup runs onCreate, then bindViews, then
 * initData, which wires the listeners, keeps the loading dialog up until the ad callback fires,
 * and parses the image and download lists from JSON strings held in the record. Favorite state is
 * looked up by the record's id in a local table and toggled by inserting or deleting the record.
 * AppPrefs tracks whether the guide overlay is showing.
 */
package com.cloud.modernhousemcmods;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.data.DataParser;
import app.model.ContentRecord;
import app.util.ItemListParser;
import com.cloud.modernhousemcmods.actionter.AdCallback;
import com.cloud.modernhousemcmods.adapter.DownloadAdapter;
import com.cloud.modernhousemcmods.adapter.ThumbAdapter;
import com.cloud.modernhousemcmods.ads.AdHelper;
import com.cloud.modernhousemcmods.config.Constants;
import com.cloud.modernhousemcmods.net.AppPrefs;
import com.zhpan.indicator.IndicatorView;
import com.zhpan.indicator.option.IndicatorOptions;

import java.util.ArrayList;

import org.json.JSONException;

public class DetailItemActivity extends BaseSwipeBackActivity {

    /**
     * Bound to the looper of the thread that creates the activity, so autoSlideRunnable runs on
     * that thread.
     */
    public Handler handler = new Handler();
    Toolbar toolbar;
    ImageView decorImage, instructionButton, favoriteButton, closeButton;
    View guideLayout;
    /**
     * Replaced in initData by the intent extra; this empty instance only covers the time before
     * that.
     */
    ContentRecord detailItem = new ContentRecord();
    ArrayList<ContentRecord> imageUrls = new ArrayList<>();
    ArrayList<ContentRecord> downloadItems = new ArrayList<>();
    ArrayList<ContentRecord> favoriteItems = new ArrayList<>();
    TextView nameText, descriptionText;
    /**
     * True while detailItem's id is in the favorites table. It is set in initData and flipped by
     * the favorite button.
     */
    boolean favorited = false;
    Animation inAnimation, outAnimation;
    LinearLayout downloadView, adsContainer, downloadButton;
    RecyclerView recycDownload;
    RecyclerView recycDownloadGuide;
    ThumbAdapter imageAdapter;
    ViewPager2 imagePager;
    RelativeLayout guideOverlay;
    IndicatorView indicator;
    // Advances the image pager by one page, wrapping back to the first.
    private Runnable autoSlideRunnable = new Runnable() {
        @Override
        public void run() {
            // This runnable does not post itself again. Each page change it causes fires
            // onPageSelected, which schedules the next slide 3000 ms later.
            if (imagePager.getCurrentItem() == imageUrls.size() - 1) {
                imagePager.setCurrentItem(0);
            } else {
                imagePager.setCurrentItem(imagePager.getCurrentItem() + 1);
            }
        }
    };

    public void hideView(View v) {
        // The guide flag is cleared before the overlay is animated out.
        AppPrefs.setGuide(false, this);
        v.startAnimation(outAnimation);
        v.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_item);

        // Each opening of the screen starts with the guide flag cleared.
        AppPrefs.setGuide(false, this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // bindViews must run before initData, because initData and the listeners it sets use the
        // fields bindViews fills.
        bindViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending slide so the runnable does not move the pager after the activity is
        // destroyed.
        handler.removeCallbacks(autoSlideRunnable);
    }

    public void setupListeners() {
        guideOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(guideOverlay);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(guideOverlay);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailItemActivity.this.onBackPressed();
            }
        });

        instructionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instruction button toggles the overlay, and showView and hideView keep
                // AppPrefs in step with it.
                if (guideOverlay.getVisibility() == View.GONE) {
                    showView(guideOverlay);
                } else {
                    hideView(guideOverlay);
                }
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favorited) {
                    // Rows are matched on KEY_ID in the table whose name comes from resources, so
                    // every stored row with this id is removed.
                    DataParser.delete(getResources().getString(R.string.table_string), Constants.KEY_ID, detailItem.getString(Constants.KEY_ID));
                    favoriteButton.setImageResource(R.drawable.ic_heart);
                    favorited = false;
                } else {
                    // insert takes a list, so the single record is wrapped in a list of one.
                    ArrayList<ContentRecord> newList = new ArrayList<>();
                    newList.add(detailItem);
                    DataParser.insert(newList, getResources().getString(R.string.table_string));
                    favoriteButton.setImageResource(R.drawable.ic_heart_choose);
                    favorited = true;
                }
            }
        });

        imagePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Every selection, by swipe or by the runnable, cancels the pending slide and
                // schedules a new one, so a manual swipe restarts the 3000 ms wait.
                handler.removeCallbacks(autoSlideRunnable);
                handler.postDelayed(autoSlideRunnable, 3000);
                indicator.onPageSelected(position);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility;
                // The decor image and the download list always share one visibility and switch
                // between visible and gone together.
                if (downloadView.getVisibility() == View.VISIBLE) {
                    visibility = View.GONE;

                    decorImage.setVisibility(visibility);
                    downloadView.setVisibility(visibility);
                } else {
                    visibility = View.VISIBLE;
                    decorImage.setVisibility(visibility);
                    downloadView.setVisibility(visibility);
                }
            }
        });
    }

    public void setupIndicator() {
        IndicatorOptions options = new IndicatorOptions();
        options.setColors(Color.WHITE, Color.RED);
        options.setSelectedWidth(25F);
        options.setNormalWidth(20F);
        options.setStyle(3);
        options.setAnimationMode(0);
        // The page count is read from the adapter, so its items must be set before this call, as
        // initData does.
        options.setPageCount(imageAdapter.getItemCount());
        indicator.setIndicatorOptions(options);
    }

    public void showView(View v) {
        // The guide flag is set to true before the overlay animates in.
        AppPrefs.setGuide(true, this);
        v.startAnimation(inAnimation);
        v.setVisibility(View.VISIBLE);
    }

    public void initData() {
        setupListeners();
        // Either ad callback dismisses the dialog, so it stays up until the ad loads or fails.
        showProgress(this);
        AdCallback callback = new AdCallback() {
            @Override
            public void onAdLoaded() {
                adsContainer.setVisibility(View.VISIBLE);
                dismissProgress();
            }

            @Override
            public void onAdFailed() {
                dismissProgress();
            }
        };
        AdHelper.loadAd(this, adsContainer, 0, callback);

        // Favorites are loaded first so that the loop below can compare their ids with
        // detailItem's id.
        favoriteItems = DataParser.loadTable(getResources().getString(R.string.table_string));
        nameText.setSelected(true);

        detailItem = getIntent().getParcelableExtra("data");

        for (int i = 0; i < favoriteItems.size(); i++) {
            // Stops at the first favorite with a matching id. With no match, favorited stays false
            // and the default heart icon stays.
            if (detailItem.getString(Constants.KEY_ID).equals(favoriteItems.get(i).getString(Constants.KEY_ID))) {
                favoriteButton.setImageResource(R.drawable.ic_heart_choose);
                favorited = true;
                break;
            }
        }

        // A JSON error stops the parsing where it happens. If the images parse but the downloads
        // fail, downloadItems keeps its empty initial list.
        try {
            imageUrls = ItemListParser.parse(detailItem.getString(Constants.KEY_IMAGES));
            downloadItems = ItemListParser.parse(detailItem.getString(Constants.KEY_DOWNLOADS));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        imageAdapter = new ThumbAdapter(this, imagePager, detailItem.getString(Constants.KEY_ID));
        // The offscreen limit equals the image count (at least 1, the least the pager takes), so
        // every page stays created.
        imagePager.setOffscreenPageLimit(Math.max(1, imageUrls.size()));
        imagePager.setAdapter(imageAdapter);
        imageAdapter.setItems(imageUrls);
        nameText.setText(detailItem.getString(Constants.KEY_NAME));
        descriptionText.setText(detailItem.getString(Constants.KEY_DESCRIPTION));
        setupIndicator();
        // One adapter backs both download lists, so both show the same items, and the setItems
        // call below fills both.
        DownloadAdapter downloadAdapter = new DownloadAdapter(DetailItemActivity.this, detailItem.getString(Constants.KEY_ID));
        recycDownload.setHasFixedSize(true);
        recycDownload.setItemAnimator(new DefaultItemAnimator());
        recycDownload.setLayoutManager(new LinearLayoutManager(DetailItemActivity.this));
        recycDownload.setAdapter(downloadAdapter);

        recycDownloadGuide.setHasFixedSize(true);
        recycDownloadGuide.setItemAnimator(new DefaultItemAnimator());
        recycDownloadGuide.setLayoutManager(new LinearLayoutManager(DetailItemActivity.this));
        recycDownloadGuide.setAdapter(downloadAdapter);

        downloadAdapter.setItems(downloadItems);
    }

    public void bindViews() {
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.in_anim);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.out_anim);
        instructionButton = findViewById(R.id.imgInstruction);
        imagePager = findViewById(R.id.pagerImage);
        favoriteButton = findViewById(R.id.imgFavorite);
        nameText = findViewById(R.id.txtName);
        descriptionText = findViewById(R.id.txtDescription);
        downloadButton = findViewById(R.id.btnDownload);
        indicator = findViewById(R.id.indicatorView);
        recycDownload = findViewById(R.id.recycDownload);
        decorImage = findViewById(R.id.decor);
        downloadView = findViewById(R.id.downloadView);
        adsContainer = findViewById(R.id.adsView);

        guideLayout = findViewById(R.id.guideLayout);
        guideOverlay = findViewById(R.id.viewGuildMain);

        // These two views are looked up inside guideLayout rather than across the whole screen.
        recycDownloadGuide = guideLayout.findViewById(R.id.recycDownloadGuide);
        closeButton = guideLayout.findViewById(R.id.imgClose);
    }
}
