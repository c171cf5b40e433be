/*
 * Checks the home tab of MainActivity: the topic title, the star users and the banner of
 * recommended models, and where their taps lead, plus the load-failure, no-printer and left-app
 * paths. showHome opens MainActivity and stores the view of the fragment tagged indexfragment_tag
 * in `home`. `text` and `bannerImage` read from that view, so `showHome` or `openHome` must run
 * first. openHome also waits until both the stars and the banner have loaded.
 */
package com.brirevan.tdprinter.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.MainActivity;
import com.brirevan.tdprinter.activities.MenufactoryRecommandActivity;
import com.brirevan.tdprinter.activities.ModelDetailsActivity;
import com.brirevan.tdprinter.activities.UserInfoActivity;
import com.brirevan.tdprinter.model.Book;
import com.brirevan.tdprinter.views.AutoLoopViewPager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;

/** The home tab (IndexFragment) against the stand-in cloud. */
public class HomeTest extends LibraryTestBase {

    /**
     * Root view of the home fragment, set by showHome and read by every helper below.
     */
    private View home;

    private void openHome() {
        showHome();
        // Home counts as ready only when both the third star's name is filled and the banner pager
        // has an adapter, so neither part is read half-loaded.
        waitFor(() -> !((TextView) home.findViewById(R.id.star3Name)).getText().toString().isEmpty()
                && ((AutoLoopViewPager) home.findViewById(R.id.bannerPager)).getAdapter() != null);
    }

    private void showHome() {
        MainActivity main = open(MainActivity.class);
        home = main.getSupportFragmentManager().findFragmentByTag("indexfragment_tag").getView();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The banner page holding this recommended model's title, as the pager shows it. */
    private View bannerImage(String title) {
        ViewGroup pager = home.findViewById(R.id.bannerPager);
        // Searches the pager's created child pages, not its adapter, because the tap has to land
        // on a real page view. The image inside the matching page is the view that takes the
        // click.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.text_title_one)).getText().toString().equals(title)) {
                return page.findViewById(R.id.image_first);
            }
        }
        throw new AssertionError("no banner page starts with " + title);
    }

    @Test
    public void homeShowsTheBannerTopicAndStarsAndABannerTapOpensThatModel() {
        openHome();
        assertEquals("Toys for a rainy day", text(R.id.topicTitle));
        assertEquals("造物者", text(R.id.star1Name));
        assertEquals("Lin", text(R.id.star2Name));
        // Three recommended models fill the banner.
        assertEquals(3, ((AutoLoopViewPager) home.findViewById(R.id.bannerPager)).getAdapter().getCount());

        bannerImage("Dragon Figure").performClick(); // the most downloaded recommendation comes first
        ModelDetailsActivity details = openStarted(ModelDetailsActivity.class);
        // Dragon Figure is model 10.
        assertEquals("10", details.getIntent().getStringExtra("modelId"));
    }

    @Test
    public void aStarOpensThatUsersPage() throws IOException {
        post("/mobile/update", "userId", "2", "cnName", ""); // designer clears the nickname on another phone
        openHome();
        // A cleared nickname must not show as the literal text "null" under the star.
        assertNotEquals("null", text(R.id.star2Name));

        home.findViewById(R.id.star2Layout).performClick();
        UserInfoActivity user = openStarted(UserInfoActivity.class);
        // The star passes its user to UserInfoActivity as a Book whose author is the user name.
        assertEquals("designer", ((Book) user.getIntent().getSerializableExtra("userInfo")).getAuthor());
        assertEquals("designer", text(user, R.id.name_tv)); // the user name stands for the missing nickname
    }

    @Test
    public void anUnreadableHomeReplyShowsTheLoadFailureInsteadOfSpinning() {
        System.setProperty("tdprinter.cloud", cloud.url() + "/gone"); // every reply is the server's 404 page
        showHome();
        // The failure text is the error string joined directly to the reload string, with no
        // separator.
        String failed = app.getString(R.string.error) + app.getString(R.string.reload);
        waitFor(() -> text(R.id.loadingText).equals(failed)); // no longer the turning "loading" one
        // The loading layout stays visible to carry that text, and a time-out toast is shown as
        // well.
        assertTrue(home.findViewById(R.id.loadingLayout).isShown());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.time_out)));
    }

    @Test
    public void theFourthStarPlaceOpensNothingWhenOnlyThreeStarsCame() {
        openHome();
        // Only three stars load, so the fourth place keeps an empty name.
        assertEquals("", text(R.id.star4Name));
        home.findViewById(R.id.star4Layout).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void manufacturerPicksOpenOnlyWithABoundPrinter() {
        openHome();
        // Before printerCount is set, the tap only toasts that no printer is bound and starts
        // nothing.
        home.findViewById(R.id.factoryLayout).performClick();
        assertEquals(app.getString(R.string.message_no_pf), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        AppContext.printerCount = 1;
        home.findViewById(R.id.factoryLayout).performClick();
        openStarted(MenufactoryRecommandActivity.class);
    }

    @Test
    public void aReplyThatFailsAfterTheAppIsLeftIsDropped() throws IOException {
        // The home screen's calls are held on this socket while MainActivity goes through pause,
        // stop and destroy. Closing it afterwards makes them fail only once no screen is left.
        ServerSocket held = holdCloudCalls();
        ActivityController<MainActivity> main = show(MainActivity.class, new Intent());
        main.pause().stop().destroy();
        held.close();
        closeScreens(); // the failures land here, with no screen to show them
    }
}
