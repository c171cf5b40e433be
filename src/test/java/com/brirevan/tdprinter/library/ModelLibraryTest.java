/*
 * Drives ModelLibraryActivity through the two-level classification popup, the order popup, paging
 * on scroll to the bottom, the heart that collects, and the retry view when the server is down.
 * openLibrary waits for the first page of 10 rows and the listmodellibrary request, then settles,
 * so each test starts from a loaded list. popup() returns the content of the latest popup window
 * after asserting it is showing, and names() reads each row's title.
 */
package com.brirevan.tdprinter.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.ModelDetailsActivity;
import com.brirevan.tdprinter.activities.ModelLibraryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** Browsing the library (ModelLibraryActivity): types, orders, pages, collect. */
public class ModelLibraryTest extends LibraryTestBase {

    private ModelLibraryActivity library;
    private RecyclerView list;

    private void openLibrary() {
        library = open(ModelLibraryActivity.class);
        list = library.findViewById(R.id.recycler);
        // Waits for both the first 10 rows and the library request reaching the server; settle
        // then lets any pending reply finish before the test acts.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && cloud.lastRequest("/mobile/listmodellibrary") != null);
        settle();
    }

    private List<String> names() {
        return texts(list, R.id.listitem_model_classification_name);
    }

    private View popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Asserting here fails the test at the tap that should have opened the popup.
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void aTypeFromTheClassificationPopupShowsItsModelsAndARowOpensOne() {
        openLibrary();
        library.findViewById(R.id.btn_classify).performClick();
        row(popup().findViewById(R.id.modelParentDirectoryRC), 1).performClick(); // Household
        row(popup().findViewById(R.id.modelChildDirectoryRC), 1).performClick();  // Kitchen
        // Kitchen holds two models.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(Arrays.asList("Cookie C...", "Spice Rack"), names());
        assertEquals("Kitchen", text(library, R.id.tv_classify));
        // Choosing a type keeps the default "latest" order in the listmodels request.
        assertEquals("latest", cloud.lastRequest("/mobile/listmodels").get("orderType"));
        row(list, 1).performClick();
        assertEquals("1", openStarted(ModelDetailsActivity.class).getIntent().getStringExtra("modelId"));
    }

    @Test
    public void anOrderFromTheOrderPopupOrdersTheList() {
        openLibrary();
        library.findViewById(R.id.btn_order).performClick();
        row(popup().findViewById(R.id.recycler_model), 2).performClick(); // most downloaded
        // Waits on the first title rather than a count, since reordering leaves the count at 10.
        waitFor(() -> names().get(0).equals("Dragon F..."));

        assertEquals(Arrays.asList("Dragon F...", "Robot Kit", "Gear Set"), names().subList(0, 3));
        assertEquals(library.getString(R.string.order_most_downloaded), text(library, R.id.tv_order));
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPageUntilTheTotal() {
        openLibrary(); // 11 published models, 10 a page
        // Measured and laid out at a fixed size so scrollBy has a viewport to move through and can
        // reach the bottom.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600); // a phone screen's worth of rows
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        settle();

        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Spice Rack", names().get(10));
        // Once all 11 are in, the last row shows its listview_empty_item view.
        assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.listview_empty_item).getVisibility());
        settle(); // laying the longer list out at the bottom asks for no further page
        // Page 2 is the last one requested: 11 models at 10 a page need only two pages.
        assertEquals("2", cloud.lastRequest("/mobile/listlatestormostcollectionmodels").get("page"));
    }

    @Test
    public void theHeartTogglesTheCollectionOnTheCloudOnlyWhenLoggedIn() {
        openLibrary();
        row(list, 0).findViewById(R.id.listitem_model_classification_favorite).performClick();
        // Logged out, the heart only toasts.
        assertEquals(library.getString(R.string.toast_collect_not_login), ShadowToast.getTextOfLatestToast());

        logIn("3", "printfan");
        row(list, 0).findViewById(R.id.listitem_model_classification_favorite).performClick(); // Hinge, model 11
        waitFor(() -> cloud.collections("3").contains("11"));
        settle();
        assertEquals(library.getString(R.string.toast_operate_collected_success), ShadowToast.getTextOfLatestToast());
        // The icon is checked through the resource it was created from. The condition re-reads row
        // 0 on each check because the list reloads after the change.
        waitFor(() -> shadowOf(((ImageView) row(list, 0).findViewById(R.id.listitem_model_classification_favorite))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_expand_grey_24dp); // the reloaded row shows it collected
    }

    @Test
    public void theAllTypeShowsEveryModelAgain() {
        openLibrary();
        library.findViewById(R.id.btn_classify).performClick();
        row(popup().findViewById(R.id.modelParentDirectoryRC), 2).performClick(); // Toys
        row(popup().findViewById(R.id.modelChildDirectoryRC), 0).performClick();  // all toys
        // Toys holds four models.
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        library.findViewById(R.id.btn_classify).performClick();
        // Picking parent row 0 alone, with no child, brings back all models and resets the label.
        row(popup().findViewById(R.id.modelParentDirectoryRC), 0).performClick(); // all models
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(library.getString(R.string.label_model_all), text(library, R.id.tv_classify));
    }

    @Test
    public void withoutTheCloudTheListShowsTheRetryView() throws IOException {
        cloud.stop();
        library = open(ModelLibraryActivity.class);
        // The retry button becoming visible marks the failed first load.
        waitFor(() -> library.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);

        assertEquals(library.getString(R.string.label_no_network), text(library, R.id.tv_no_data));
        // The swipe-refresh list is gone, not just empty.
        assertEquals(View.GONE, library.findViewById(R.id.layout_swipe_refresh).getVisibility());

        startCloud(); // back online: retry loads the list
        library.findViewById(R.id.btn_retry).performClick();
        // The list is first read here because openLibrary was not used in this test.
        list = library.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.isShown());
    }
}
