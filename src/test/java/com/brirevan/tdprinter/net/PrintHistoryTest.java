package com.brirevan.tdprinter.net;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.ModelDetailsActivity;
import com.brirevan.tdprinter.activities.PrintHisActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;

/** J8: the user's cloud print history, ten rows a page, newest first; chosen rows are deleted. */
public class PrintHistoryTest extends NetTestBase {

    private Activity history;
    private RecyclerView list;

    /** Eleven more prints of models 1 to 11 beside the seed's print of model 3 (history id 1). */
    @Before
    public void printElevenModelsAndOpen() throws IOException {
        for (int model = 1; model <= 11; model++) {
            post("/mobile/createprinthistory", "userId", "1", "modelFileId", String.valueOf(1000 + 2 * model));
        }
        history = show(PrintHisActivity.class, new Intent()).get();
        list = history.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void theHistoryIsListedPageByPage() {
        assertEquals("Hinge", text(row(list, 0), R.id.text_title));
        list.scrollBy(0, 100000); // to the bottom: the next page
        list.scrollBy(0, -1);
        list.scrollBy(0, 1); // at the bottom again while that page is on its way
        waitFor(() -> list.getAdapter().getItemCount() >= 12);
        settle();
        assertEquals(12, list.getAdapter().getItemCount());
        list.scrollToPosition(11);
        assertEquals("Gear Set", text(row(list, 11), R.id.text_title));

        list.scrollToPosition(0);
        row(list, 0).performClick();
        assertEquals("11", started(ModelDetailsActivity.class).getStringExtra("modelId"));
    }

    @Test
    public void chosenRowsAreDeleted() {
        row(list, 0).performLongClick();
        row(list, 0).performClick();
        row(list, 2).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.deleteIcon).getVisibility());
        history.findViewById(R.id.bottomBar).performClick();

        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("12,10", cloud.lastRequest("/mobile/removeprinthistory").get("ids"));
        assertEquals("Dragon Figure", text(row(list, 0), R.id.text_title));
        assertEquals(View.GONE, history.findViewById(R.id.bottomBar).getVisibility());
    }
}
