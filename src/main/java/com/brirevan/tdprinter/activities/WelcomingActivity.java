/*
 * Splash screen that applies the app language and, after 2 seconds, opens MainActivity and
 * finishes itself. onDestroy removes the pending runnable, so leaving early does not launch
 * MainActivity.
 */
package com.brirevan.tdprinter.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brirevan.tdprinter.AppContext;

import java.util.Locale;

public class WelcomingActivity extends Activity {
    private Handler handler;
    // Uses the saved language setting, falling back to the system locale
    private void applyLocale() {
        Configuration config;
        Resources resources;
        DisplayMetrics dm;
        // Order of checks: a saved language containing "CN" selects simplified Chinese. One
        // containing "EN" selects English. Otherwise a system language containing "zh" selects
        // simplified Chinese, and anything else selects English. A saved value containing both
        // "CN" and "EN" gets Chinese.
        if (AppContext.getInstance().getLanguage().contains("CN")) {
            Log.i("当前语言", AppContext.getInstance().getLanguage());
            resources = getResources();
            config = resources.getConfiguration();
            dm = resources.getDisplayMetrics();
            config.locale = Locale.SIMPLIFIED_CHINESE;
            resources.updateConfiguration(config, dm);
        } else {
            if (AppContext.getInstance().getLanguage().contains("EN")) {
                Log.i("当前语言", AppContext.getInstance().getLanguage());
            } else if (getResources().getConfiguration().locale.getLanguage().contains("zh")) {
                Log.i("able", getResources().getConfiguration().locale.getLanguage());
                resources = getResources();
                config = resources.getConfiguration();
                dm = resources.getDisplayMetrics();
                config.locale = Locale.SIMPLIFIED_CHINESE;
                resources.updateConfiguration(config, dm);
                // Returns so the English setting below does not override the Chinese one.
                return;
            } else {
                Log.i("able", getResources().getConfiguration().locale.getLanguage());
            }
            resources = getResources();
            config = resources.getConfiguration();
            dm = resources.getDisplayMetrics();
            config.locale = Locale.ENGLISH;
            resources.updateConfiguration(config, dm);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361870);
        applyLocale();
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomingActivity.this, MainActivity.class);
                WelcomingActivity.this.startActivity(intent);
                WelcomingActivity.this.finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token removes every callback and message on this handler, including the
            // delayed launch.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
