/*
 * Runs the app's start-up under Robolectric against the local CloudServer that AppTestBase starts
 * before each test and stops after it. launch() goes through AppTestBase.launchApp, which shows
 * the splash, moves the looper's clock on by 2 s and builds the MainActivity that the splash
 * started; settle() then lets the main screen's cloud loads land. The tests check which tab
 * fragment is shown after each tap, the index page's failure once the cloud is stopped, and back
 * pressed on the splash. They also check the terms dialog's answer kept in the "ACCEPT"
 * preferences and the language kept in the "LANGUAGES" preferences.
 */
package com.brirevan.tdprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.brirevan.tdprinter.activities.LanguageActivity;
import com.brirevan.tdprinter.activities.MainActivity;
import com.brirevan.tdprinter.activities.WelcomingActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/**
 * The app started as Android starts it, against the stand-in cloud: the launcher's splash, its 2 s,
 * then the main screen with its three tabs and the terms dialog. Run it with
 * {@code mvn -B test -Dtest=StartAppTest}.
 */
public class StartAppTest extends AppTestBase {

    /**
     * The three arrays run in parallel: entry i of each is the fragment tag, the tab button and
     * the tab's label of the same tab, in the order index, equipment, person.
     */
    private static final String[] TAGS = {"indexfragment_tag", "equipmentlist_tag", "personcenter_tag"};
    private static final int[] TABS = {R.id.tab_index, R.id.tab_equipment, R.id.tab_person};
    private static final int[] LABELS = {R.id.index_text, R.id.equipment_text, R.id.person_text};

    /** Launches WelcomingActivity, lets its 2 s pass, builds the MainActivity it starts and lets its loads land. */
    private MainActivity launch() {
        // launchApp already asserts that the splash is finishing; settle() idles the main looper
        // 20 times, 25 ms apart, so that replies posted by the cloud calls have run before the
        // test looks at the screen.
        MainActivity main = launchApp().get();
        settle();
        return main;
    }

    private static AlertDialog termsDialog() {
        // After launch the latest dialog is the terms dialog; the test fails here unless one was
        // created and is still showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String accepted() {
        // Null until the dialog has stored an answer; the tests compare the result with the
        // strings "true" and "false".
        return app.getSharedPreferences("ACCEPT", Context.MODE_PRIVATE).getString("ACCEPT", null);
    }

    @Test
    public void startsAtMainWithThreeTabs() {
        MainActivity main = launch();
        termsDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View index = main.getSupportFragmentManager().findFragmentByTag(TAGS[0]).getView();
        // The index page's content layout only shows once its cloud load has landed, so this polls
        // for up to the default 5 s.
        waitFor(() -> index.findViewById(R.id.contentLayout).isShown());

        // from the last tab to the first, so that each tap changes the tab shown
        for (int i = TABS.length - 1; i >= 0; i--) {
            // Going from the last tab to the first means the first tap already changes the shown
            // tab.
            main.findViewById(TABS[i]).performClick();
            settle();
            for (int j = 0; j < TAGS.length; j++) {
                Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(TAGS[j]);
                // Exactly the tapped tab's fragment must be both visible and shown, and the tag is
                // the message, so a failure names the wrong fragment.
                assertEquals(TAGS[j], i == j, fragment.isVisible() && fragment.getView().isShown());
            }
            System.out.println("MainActivity, tab \"" + text(main.getWindow().getDecorView(), LABELS[i]) + "\" shows "
                    + main.getSupportFragmentManager().findFragmentByTag(TAGS[i]).getClass().getSimpleName());
        }
    }

    @Test
    public void withoutCloudTheIndexShowsTheLoadFailure() {
        // Stopping the cloud before launch makes the index page's load fail.
        cloud.stop();
        MainActivity main = launch();
        View index = main.getSupportFragmentManager().findFragmentByTag(TAGS[0]).getView();
        // The failure text the page shows is the error string followed directly by the reload
        // string.
        String failed = app.getString(R.string.error) + app.getString(R.string.reload);
        waitFor(() -> failed.equals(text(index, R.id.loadingText)));

        assertFalse(index.findViewById(R.id.contentLayout).isShown());
        assertEquals(app.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnTheSplashOpensNoMainScreen() {
        ActivityController<WelcomingActivity> welcome = show(WelcomingActivity.class, new Intent());
        welcome.get().onBackPressed();
        // The splash is destroyed before its 2 s pass, so moving the clock on by 2 s runs any
        // delayed start that was still queued.
        welcome.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Null shows that no screen was started, neither by back nor by the splash's delay.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void acceptingTheTermsStoresTrueAndTheDialogStaysAway() {
        MainActivity main = launch();
        AlertDialog dialog = termsDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals("true", accepted());
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        // A second MainActivity is built while the stored answer is "true"; the latest dialog
        // staying the same object shows that no new terms dialog was created.
        launch();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingTheTermsStoresFalseAndClosesTheMainScreen() {
        MainActivity main = launch();
        // The negative button refuses the terms.
        termsDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();

        assertEquals("false", accepted());
        assertTrue(main.isFinishing());
    }

    /** Chooses a language on LanguageActivity, saves it and builds the main screen it starts. */
    private MainActivity chooseLanguage(int row) {
        LanguageActivity language = open(LanguageActivity.class);
        language.findViewById(row).performClick();
        language.findViewById(R.id.confirm_button).performClick();
        // openStarted asserts that the screen started last is MainActivity and builds it from that
        // intent.
        MainActivity main = openStarted(MainActivity.class);
        settle();
        return main;
    }

    private String storedLanguage() {
        return app.getSharedPreferences("LANGUAGES", Context.MODE_PRIVATE).getString("LANGUAGE", null);
    }

    /** A string resource in the given locale. */
    private String string(Locale locale, int id) {
        // A copy is changed so that the app's own configuration keeps its locale; the context made
        // from it gives the expected string whatever locale the app is in.
        Configuration configuration = new Configuration(app.getResources().getConfiguration());
        configuration.setLocale(locale);
        return app.createConfigurationContext(configuration).getString(id);
    }

    @Test
    public void choosingChineseOrEnglishRebuildsTheMainScreenInIt() {
        MainActivity first = launch();
        termsDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        MainActivity chinese = chooseLanguage(R.id.chinese_layout);
        assertEquals("CN", storedLanguage());
        // The main screen that was showing before the language change is finished once
        // LanguageActivity starts the new one.
        assertTrue(first.isFinishing());
        assertEquals(string(Locale.SIMPLIFIED_CHINESE, R.string.main_tab_index), text(chinese.getWindow().getDecorView(), R.id.index_text));
        assertEquals(string(Locale.SIMPLIFIED_CHINESE, R.string.main_tab_person), text(chinese.getWindow().getDecorView(), R.id.person_text));

        // Switching back from Chinese to English checks that the choice is applied each time, not
        // only the first time.
        MainActivity english = chooseLanguage(R.id.english_layout);
        assertEquals("EN", storedLanguage());
        assertEquals(string(Locale.ENGLISH, R.string.main_tab_index), text(english.getWindow().getDecorView(), R.id.index_text));
        assertEquals(string(Locale.ENGLISH, R.string.main_tab_person), text(english.getWindow().getDecorView(), R.id.person_text));
    }
}
