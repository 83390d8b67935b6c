/*
 * Settings screen with a toolbar back button, a switch saved as AppPrefs clear mode, and a button
 * that opens the app's folder. The folder path is the external cache directory plus "/", the app
 * name and "/". In onCreate, bindViews runs before initState, which attaches listeners before
 * restoring the switch.
 */
package com.cloud.modernhousemcmods;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.cloud.modernhousemcmods.net.AppPrefs;
import com.cloud.modernhousemcmods.installer.ModInstaller;

public class SettingActivity extends AppCompatActivity {
    SwitchCompat clearSwitch;
    Toolbar toolbar;
    ImageView openFolderButton;
    public void setListeners(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        clearSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setClearMode(isChecked, SettingActivity.this);
            }
        });
        openFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For app name N and cache directory C, this opens "C/N/" through ModInstaller.
                ModInstaller.openFile(getExternalCacheDir().getPath()+"/"+getResources().getString(R.string.app_name)+"/",SettingActivity.this);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The toolbar id here is toolBar, which differs from the main screen's id.
        toolbar= findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        bindViews();
        initState();

    }

    public void initState(){
        // The listener is attached before setChecked, so restoring a saved true state fires it and
        // writes the same value back.
        setListeners();
        if(AppPrefs.isClearMode(this))
            clearSwitch.setChecked(true);
    }


    public void bindViews(){
        clearSwitch=findViewById(R.id.swClear);
        openFolderButton=findViewById(R.id.imgOpenFolder);
    }
}
