/*
 * Drives the community screens against the `cloud` server: search, topics, manufacturer picks, the
 * user ranking, a user's uploads and user 1's collection. Each test opens an activity, waits on
 * the main looper until a list reaches an expected row count, then checks the row texts and which
 * activity a tap starts. Failure cases either point the `tdprinter.cloud` system property at a
 * path that answers with a 404 page or stop the server, then check the spinner, toast or retry
 * view. The paging tests first make user 1 collect all 13 models, so the collection spans a page
 * of 10 and a page of 3.
 */
package com.brirevan.tdprinter.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.MenufactoryRecommandActivity;
import com.brirevan.tdprinter.activities.ModelDetailsActivity;
import com.brirevan.tdprinter.activities.MyUploadActivity;
import com.brirevan.tdprinter.activities.PersonCollectionActivity;
import com.brirevan.tdprinter.activities.SearchActivity;
import com.brirevan.tdprinter.activities.TopicActivity;
import com.brirevan.tdprinter.activities.TopicDetailAcitivty;
import com.brirevan.tdprinter.activities.UserInfoActivity;
import com.brirevan.tdprinter.activities.UserRankActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/** Search, topics, manufacturer picks, the ranking, my uploads and my collection. */
public class CommunityTest extends LibraryTestBase {

    /**
     * Waits until the adapter reports exactly `rows` items, then returns the same list so the call
     * can be chained into `texts` or `row`. A count that jumps past `rows` without stopping on it
     * never satisfies the condition.
     */
    private static RecyclerView loaded(RecyclerView list, int rows) {
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * Row view id holding a model's title. The expected values show that long titles appear cut to
     * eight characters plus "...", for example "Dragon F...".
     */
    private static final int NAME = R.id.listitem_model_classification_name;

    /** A finger pulls the layout down from its top and lets go: a refresh. */
    private static void pullDown(View layout) {
        // All four events share one down time, so the layout reads them as a single gesture; each
        // later event is stamped 50 ms after the one before it.
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // y runs 10, 410, 810, 810 because Math.min caps i at 2. The finger drags 800 px down
            // and lifts where the last move ended.
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], 100, 10 + Math.min(i, 2) * 400, 0);
            layout.dispatchTouchEvent(event);
            // Obtained events come from a shared pool, so each one is recycled once it has been
            // dispatched.
            event.recycle();
        }
    }

    /** maker01's collection of all 13 models, opened at its first page of 10. */
    private RecyclerView openFullCollection() throws IOException {
        logIn("1", "maker01");
        collectEveryModel();
        // Only the first page of 10 is waited for; the remaining 3 arrive only with the next-page
        // request the tests trigger.
        return loaded(open(PersonCollectionActivity.class).findViewById(R.id.rv_models), 10);
    }

    /** maker01 collects all 13 models: a page of 10, then 3. */
    private void collectEveryModel() throws IOException {
        for (int model = 1; model <= 13; model++) {
            // The check lets this run again after a restarted server without re-posting models
            // that are already collected; the collection tests show that a post for a collected
            // model cancels it.
            if (!cloud.collections("1").contains(String.valueOf(model))) {
                post("/mobile/operatecollection", "userId", "1", "modelId", String.valueOf(model));
            }
        }
    }

    @Test
    public void searchFindsModelsByNameAndOpensOne() {
        SearchActivity search = open(SearchActivity.class);
        ((EditText) search.findViewById(R.id.edittext_list_search_input)).setText("gear");
        // Tapping the search bar layout runs the search for the typed word.
        search.findViewById(R.id.linearlayout_list_search).performClick();
        RecyclerView list = loaded(search.findViewById(R.id.recyclerview_list_search), 1); // Planet Gear awaits its check

        assertEquals(Collections.singletonList("Gear Set"), texts(list, NAME));
        row(list, 0).performClick();
        assertEquals("3", openStarted(ModelDetailsActivity.class).getIntent().getStringExtra("modelId"));
    }

    @Test
    public void aSearchRefreshThatCannotLoadEndsItsSpinnerAndSaysSo() {
        SearchActivity search = open(SearchActivity.class);
        ((EditText) search.findViewById(R.id.edittext_list_search_input)).setText("gear");
        search.findViewById(R.id.linearlayout_list_search).performClick();
        RecyclerView list = loaded(search.findViewById(R.id.recyclerview_list_search), 1);
        // The header progress bar is the refresh spinner. It is fetched once and checked after
        // each pull, first shown and then hidden.
        View spinner = search.findViewById(R.id.progressbar_header);

        System.setProperty("tdprinter.cloud", cloud.url() + "/gone"); // the reply is the server's 404 page
        pullDown(search.findViewById(R.id.swiperefreshlayout_search));
        assertTrue(spinner.isShown());
        // Waiting for the spinner to hide, rather than for the toast, checks that a failed load
        // ends the refresh instead of leaving it spinning.
        waitFor(() -> !spinner.isShown());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.load_failure)));

        cloud.stop(); // no reply at all
        pullDown(search.findViewById(R.id.swiperefreshlayout_search));
        assertTrue(spinner.isShown());
        waitFor(() -> !spinner.isShown());
        // Two toasts in all, one per failed refresh, so the second failure (no connection at all)
        // also told the user.
        assertEquals(2, ShadowToast.shownToastCount());
        // Neither failure cleared the list: the row from the first search stays.
        assertEquals(Collections.singletonList("Gear Set"), texts(list, NAME));
    }

    @Test
    public void aTopicOpensItsDetailsWithItsModels() {
        TopicActivity topics = open(TopicActivity.class);
        // Two topics load; row 0 is the latest one.
        RecyclerView list = loaded(topics.findViewById(R.id.list_topics), 2);
        row(list, 0).findViewById(R.id.item_container).performClick(); // the latest topic

        TopicDetailAcitivty topic = openStarted(TopicDetailAcitivty.class);
        assertEquals("Toys for a rainy day", text(topic, R.id.tv_topic_detail_title));
        RecyclerView models = loaded(topic.findViewById(R.id.rv_topic_models), 4);
        assertEquals(Arrays.asList("Dragon F...", "Bridge B...", "Chess Kn...", "Robot Kit"), texts(models, NAME));
    }

    @Test
    public void manufacturerPicksFollowTheBoundPrintersMaker() {
        logIn("1", "maker01"); // printer 101 is a Brirevan
        MenufactoryRecommandActivity picks = open(MenufactoryRecommandActivity.class);
        // Only the two models matching the bound printer's maker load.
        RecyclerView list = loaded(picks.findViewById(R.id.content_recycler_view), 2);

        assertEquals(Arrays.asList("Gear Set", "Spice Rack"), texts(list, NAME));
        // Row 1, Spice Rack, is model 1.
        row(list, 1).performClick();
        assertEquals("1", openStarted(ModelDetailsActivity.class).getIntent().getStringExtra("modelId"));
    }

    @Test
    public void aRankedUserOpensThatUsersUploads() throws IOException {
        post("/mobile/update", "userId", "3", "cnName", ""); // printfan clears the nickname on another phone
        UserRankActivity rank = open(UserRankActivity.class);
        RecyclerView users = loaded(rank.findViewById(R.id.recyclerView), 3);
        // An empty nickname must not reach the ranking as the literal text "null".
        assertFalse(texts(users, R.id.role_name_text).contains("null"));
        row(users, 1).findViewById(R.id.rank_item_container).performClick();

        UserInfoActivity designer = openStarted(UserInfoActivity.class);
        assertEquals("Lin", text(designer, R.id.name_tv));
        // That user's four uploads, in the screen's order.
        RecyclerView models = loaded(designer.findViewById(R.id.recyclerView), 4);
        assertEquals(Arrays.asList("Bridge B...", "Robot Kit", "Wall Bra...", "Gear Set"), texts(models, NAME));
    }

    @Test
    public void myUploadsListEveryUploadOfMine() {
        logIn("4", "newcomer"); // one waiting for its check, one refused
        MyUploadActivity uploads = open(MyUploadActivity.class);
        // Both uploads are listed, whatever their check status.
        RecyclerView list = loaded(uploads.findViewById(R.id.classification_list), 2);

        assertEquals(Arrays.asList("Broken Cup", "Planet G..."), texts(list, NAME));
    }

    @Test
    public void myCollectionListsItAndCancelsOne() {
        logIn("1", "maker01"); // collected Gear Set, then Robot Kit
        PersonCollectionActivity collection = open(PersonCollectionActivity.class);
        RecyclerView list = loaded(collection.findViewById(R.id.rv_models), 2);
        // The most recently collected model comes first.
        assertEquals(Arrays.asList("Robot Kit", "Gear Set"), texts(list, NAME));

        row(list, 0).findViewById(R.id.listitem_model_classification_favorite).performClick();
        // Waits for the cancelled row to leave the list before the server's record is read.
        loaded(list, 1);
        // The server now keeps only model 3, Gear Set.
        assertEquals(Collections.singletonList("3"), cloud.collections("1"));
        assertEquals(Collections.singletonList("Gear Set"), texts(list, NAME));
    }

    @Test
    public void scrollingMyCollectionToTheBottomAsksForTheNextPageOnce() throws IOException {
        RecyclerView list = openFullCollection();
        list.scrollBy(0, 100000); // to the bottom: the next page
        list.scrollBy(0, -1);
        list.scrollBy(0, 1); // at the bottom again while that page is on its way
        // Waiting for at least 13, not exactly 13, lets a duplicate request show itself: a second
        // next-page reply would append 3 more rows and give 16.
        waitFor(() -> list.getAdapter().getItemCount() >= 13);
        // Lets any second page land before the exact count is checked.
        settle();
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void aNextPageOfMyCollectionThatFailsKeepsTheRowsAndTheNextScrollAsksAgain() throws IOException {
        RecyclerView list = openFullCollection();
        settle(); // a second first page (on resume) may be on its way

        // With the server stopped, the next-page request fails.
        cloud.stop();
        list.scrollBy(0, 100000); // to the bottom: the next page, which fails
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.network_error)));
        assertTrue(list.isShown());
        // A failed page keeps the 10 rows already shown and does not hide the list.
        assertEquals(10, list.getAdapter().getItemCount());

        startCloud();
        // Collects all 13 again on the restarted server; the check inside skips any model already
        // collected.
        collectEveryModel();
        list.scrollBy(0, -1);
        list.scrollBy(0, 1); // at the bottom again
        // The scroll after the failure asks again and the full 13 arrive, so the failed request
        // does not block later ones.
        loaded(list, 13);
    }

    @Test
    public void withoutTheCloudEachListOffersARetry() {
        // Stopped before login and before any screen opens, so each screen's first load fails.
        cloud.stop();
        logIn("1", "maker01");
        retryShown(open(TopicActivity.class), R.id.retry_button);
        retryShown(open(UserRankActivity.class), R.id.tv_reload);
        // UserInfoActivity takes its user from the userInfo extra; here that is the logged-in
        // user.
        retryShown(open(UserInfoActivity.class, new Intent().putExtra("userInfo", AppContext.currentUser)), R.id.reload_btn);
        retryShown(open(MenufactoryRecommandActivity.class), R.id.retry_button);
        retryShown(open(MyUploadActivity.class), R.id.reload_button);
        retryShown(open(PersonCollectionActivity.class), R.id.tv_retry);
    }

    @Test
    public void anUnreadableListOfMyUploadsOrCollectionOffersARetryToo() {
        System.setProperty("tdprinter.cloud", cloud.url() + "/gone"); // every reply is the server's 404 page
        logIn("1", "maker01");
        retryShown(open(MyUploadActivity.class), R.id.reload_button);
        retryShown(open(PersonCollectionActivity.class), R.id.tv_retry);
    }

    /**
     * Waits until the screen's retry view is shown. Each screen uses a different id for it, so the
     * caller passes the id.
     */
    private static void retryShown(Activity screen, int retry) {
        waitFor(() -> screen.findViewById(retry).isShown());
    }
}
