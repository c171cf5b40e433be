/*
 * Checks SettingActivity and the screens it opens, using the fake cloud and Robolectric's shadows.
 * Each test opens settings, clicks one row and confirms a dialog where one appears. It then
 * asserts on toasts, text, visibility, the stored user or the cloud's last request. The cache test
 * works on the image loader's real disk cache directory and measures it with size before and after
 * clearing.
 */
package com.brirevan.tdprinter.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.AboutActivity;
import com.brirevan.tdprinter.activities.DisclaimerActivity;
import com.brirevan.tdprinter.activities.FeedBackActivity;
import com.brirevan.tdprinter.activities.SettingActivity;
import com.brirevan.tdprinter.util.FileSizeUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/** The settings screen: image cache, network check, logout, and the feedback, about and disclaimer screens. */
public class SettingsTest extends AccountTestBase {

    /**
     * Sums the lengths of the files directly inside the directory without descending into
     * subfolders; listFiles gives null for a path that is not a directory, which would throw here.
     */
    private static long size(File directory) {
        long size = 0;
        for (File file : directory.listFiles()) {
            size += file.length();
        }
        return size;
    }

    @Test
    public void clearingTheImageCacheEmptiesItAndShowsTheNewSize() throws IOException {
        AppContext.getImageLoader().clearDiskCache(); // the loader lives on from earlier tests
        File cache = AppContext.getImageLoader().getDiskCache().getDirectory();
        // A 4096-byte file makes the cache non-empty, so the shown size must change after
        // clearing.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "cached-image"))) {
            out.write(new byte[4096]);
        }
        long before = size(cache);
        SettingActivity settings = open(SettingActivity.class);
        // The screen's text is compared with formatSize of the same summed length, so both sides
        // measure the cache the same way.
        assertEquals(FileSizeUtils.formatSize(before), text(settings, R.id.cache_size_text));
        click(settings, R.id.clear_cache_layout);
        confirmLatestDialog();

        assertFalse(new File(cache, "cached-image").exists());
        // The written file must be gone; the size check still allows smaller files to remain.
        assertTrue(size(cache) < 4096);
        assertEquals(FileSizeUtils.formatSize(size(cache)), text(settings, R.id.cache_size_text));
    }

    @Test
    public void theNetworkCheckToastsWhetherThereIsANetwork() {
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.network_layout);
        assertEquals(app.getString(R.string.network_available), toast());
        // A null active network makes the same click toast no_network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(settings, R.id.network_layout);
        assertEquals(app.getString(R.string.no_network), toast());
    }

    @Test
    public void logoutClearsTheStoredUser() {
        logIn("1", "maker01", "造物者", "13800000001", "maker01@mail.example");
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.logout_button);
        confirmLatestDialog();

        assertTrue(settings.isFinishing());
        // After logout the stored user and currentUser both have an empty getTitle, and a freshly
        // opened settings screen hides the logout button.
        assertEquals("", AppContext.getInstance().getUser(app).getTitle());
        assertEquals("", AppContext.currentUser.getTitle());
        assertEquals(View.GONE, open(SettingActivity.class).findViewById(R.id.logout_button).getVisibility());
    }

    @Test
    public void feedbackPostsTheContentForTheUser() {
        logIn("2", "designer", "Lin", "", "designer@mail.example");
        click(open(SettingActivity.class), R.id.feedback_layout);
        FeedBackActivity feedback = openStarted(FeedBackActivity.class);
        type(feedback, R.id.content, "The bed heats slowly");
        type(feedback, R.id.contact_way, "designer@mail.example");
        click(feedback, R.id.submit_button);
        waitFor(feedback::isFinishing);

        // lastRequest gives the parameters of the latest createfeedback call, keyed by form field
        // name.
        Map<String, String> sent = cloud.lastRequest("/mobile/createfeedback");
        assertEquals("2", sent.get("userId"));
        assertEquals("The bed heats slowly", sent.get("content"));
        assertEquals("designer@mail.example", sent.get("contactWay"));
        assertEquals(app.getString(R.string.feedback_success), toast());
    }

    @Test
    public void feedbackNeedsALogin() {
        // No logIn here, so the submit is refused locally with feedback_reg and no request reaches
        // the cloud.
        FeedBackActivity feedback = open(FeedBackActivity.class);
        type(feedback, R.id.content, "Hello");
        click(feedback, R.id.submit_button);
        assertEquals(app.getString(R.string.feedback_reg), toast());
        settle();
        assertNull(cloud.lastRequest("/mobile/createfeedback"));
    }

    @Test
    public void aboutShowsTheDomainAndWebsiteOnlyInChinese() {
        SettingActivity settings = open(SettingActivity.class);
        // The language is set after settings opens but before the click, so AboutActivity sees it
        // when it opens; commit writes it at once.
        app.getSharedPreferences("LANGUAGES", Context.MODE_PRIVATE).edit().putString("LANGUAGE", "CN").commit();
        click(settings, R.id.about_layout);
        AboutActivity about = openStarted(AboutActivity.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_domain).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_my_website).getVisibility());

        app.getSharedPreferences("LANGUAGES", Context.MODE_PRIVATE).edit().putString("LANGUAGE", "EN").commit();
        click(settings, R.id.about_layout);
        about = openStarted(AboutActivity.class);
        // In English both items are INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, about.findViewById(R.id.about_domain).getVisibility());
        assertEquals(View.INVISIBLE, about.findViewById(R.id.about_my_website).getVisibility());
    }

    @Test
    public void theDisclaimerShowsThePrivacyTextAndGoesBack() {
        click(open(SettingActivity.class), R.id.disclaimer_layout);
        DisclaimerActivity disclaimer = openStarted(DisclaimerActivity.class);
        assertTrue(text(disclaimer, R.id.disclaimer_content).contains("support@printcloud.example"));
        // Besides showing the privacy text, the screen must finish on goback.
        click(disclaimer, R.id.goback);
        assertTrue(disclaimer.isFinishing());
    }
}
