package com.cloud.modernhousemcmods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cloud.modernhousemcmods.config.Constants;
import com.cloud.modernhousemcmods.config.KeyConstants;
import com.cloud.modernhousemcmods.net.RequestTask;

import app.data.DataParser;
import app.model.ContentRecord;
import core.common.app.net.RequestCallback;

import java.util.ArrayList;

/**
 * Creates the local table, fetches a link list with mode 0, then sends one mode-1 request per
 * link. MainActivity opens once: after a success for every link, or 2 s after a failure.
 */
public class SplashActivity extends AppCompatActivity {
    String tableNames[]=new String[1];
    /**
     * One table with five columns, indexed to match tableNames[0].
     */
    String tableData[][]=new String[1][5];
    ArrayList<ContentRecord> links=new ArrayList<>();
    int loadCount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tableNames[0]=getResources().getString(R.string.table_string);
        tableData[0][0] = Constants.COLUMN_ID;
        tableData[0][1] = Constants.COLUMN_TITLE;
        tableData[0][2] = Constants.COLUMN_LINK;
        tableData[0][3] = Constants.COLUMN_IMAGE;
        tableData[0][4] = Constants.COLUMN_DESCRIPTION;
        DataParser.createTables(tableNames,tableData,this,getResources().getString(R.string.db_string),2);
        RequestTask requestTask = new RequestTask(requestCallback, 0,this);
        requestTask.execute();
    }

    RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onSuccess(int mode, Object result, String message) {
            super.onSuccess(mode, result, message);
            switch (mode){
                case 0:
                    // Request the data behind each received link
                    links = (ArrayList<ContentRecord>) result;
                    // The first link is sent with FIRST_KEY and every later link with SECOND_KEY.
                    for(int i=0;i<links.size();i++){
                        RequestTask requestTask=new RequestTask(requestCallback, 1,SplashActivity.this);
                        requestTask.addParam("link",links.get(i).getString(Constants.KEY_LINK));
                        requestTask.addParam("key",i==0? KeyConstants.FIRST_KEY:KeyConstants.SECOND_KEY);
                        requestTask.execute();
                    }
                    break;
                case 1:
                    // Open the main screen once every link's data request has succeeded
                    loadCount++;
                    if(loadCount==links.size()){
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(SplashActivity.this,MainActivity.class));
                                finish();
                            }
                        }, 0);
                    }
                    break;
            }
        }

        @Override
        public void onFail(int mode, String message) {
            super.onFail(mode, message);
            Log.d("AppErr","Fail get data on SplashActivity");
            Handler h = new Handler();
            // Every failed request of either mode schedules a start after 2000 ms. Only one
            // start runs: once MainActivity is started, this screen is finishing.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    startActivity(new Intent(SplashActivity.this,MainActivity.class));
                    finish();
                }
            }, 2000);

        }


    };
}
