/*
 * Robolectric tests of the slicing-settings screen for cloud printer 101, checked against the fake
 * cloud and the local database. The screen opens in one of two ways: from the printer list's
 * setting icon, or straight from an intent carrying "printerData" with AppContext.currentPrinterId
 * set. Either way, openSettings waits until the bed row reads "Heated bed" before any test reads
 * the rows. A value picked in StlSettingParamsActivity is handed back by hand with receiveResult.
 * Leaving through the title bar's back must then show the choice in three places: the result
 * intent, the AppContext.printerSettings entry for "101" and the SliceParamsDao row.
 */
package com.brirevan.tdprinter.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.NetPrinterEditActivity;
import com.brirevan.tdprinter.activities.StlSettingParamsActivity;
import com.brirevan.tdprinter.db.SliceParamsDao;
import com.brirevan.tdprinter.model.PrintConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J7: a printer's slicing settings come from the cloud; a choice goes back to the list and stays with the printer. */
public class PrinterSettingsTest extends NetTestBase {

    /** The settings screen of printer 101 as the list's setting icon opens it, once its arguments are in. */
    private Activity openSettings(Intent intent) {
        Activity edit = show(NetPrinterEditActivity.class, intent).get();
        // The bed row is filled by the load, so its text marks the arguments as present. Returning
        // earlier would let callers read rows that are still empty.
        waitFor(() -> "Heated bed".equals(text(edit.getWindow().getDecorView(), R.id.slice_total_text)));
        return edit;
    }

    @Test
    public void theSettingsIconLoadsTheArgumentsAndAChoiceComesBack() {
        RecyclerView list = openPrinterList().findViewById(R.id.rv_list);
        // The list fills after the screen is up, so row 0 exists only once the count reaches 1.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.listitem_net_printer_setting).performClick();
        // started() takes the intent the setting icon fired, so the screen opens with exactly what
        // the list passed.
        Activity edit = openSettings(started(NetPrinterEditActivity.class));
        View screen = edit.getWindow().getDecorView();
        assertEquals("Office", text(screen, R.id.title_name_text));
        assertEquals("200", text(screen, R.id.slice_discount_text)); // depth
        assertEquals("0.4", text(screen, R.id.slice_note_text)); // nozzle

        // Tapping the bed row starts the picker. Robolectric does not carry a result between
        // activities, so it is delivered by hand below, keyed by this same pick intent.
        edit.findViewById(R.id.slice_total_layout).performClick();
        Intent pick = started(StlSettingParamsActivity.class);
        Activity picker = show(StlSettingParamsActivity.class, pick).get();
        row(picker.findViewById(R.id.setting_recycleView), 0).performClick(); // "No heated bed"
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("No heated bed", text(screen, R.id.slice_total_text));

        // The label "No heated bed" and the stored value "NO" are different forms of one choice.
        // The result intent, the in-memory settings map and the database must all hold "NO".
        edit.findViewById(R.id.back_layout).performClick(); // the title bar's back
        PrintConfig chosen = (PrintConfig) shadowOf(edit).getResultIntent().getSerializableExtra("slicData");
        assertEquals("NO", chosen.getTotal().getRecommendValue());
        assertEquals("NO", AppContext.printerSettings.get("101").getTotal().getRecommendValue());
        assertEquals("NO", new SliceParamsDao(app).findByPrinterId("101").getBedType());
    }

    /** The settings screen opened for printer 101 with the item the list hands it. */
    private Activity openSettings() {
        // The list is skipped on this route, so the current printer id is set here to the printer
        // the intent carries.
        AppContext.currentPrinterId = "101";
        return openSettings(new Intent().putExtra("printerData", printer101()));
    }

    @Test
    public void theCentreZeroSwitchIsSavedOnTheCloud() {
        Activity edit = openSettings();
        // The centre-zero row asks for confirmation first. The switch turns on only after the
        // cloud call, hence the wait rather than an immediate check.
        edit.findViewById(R.id.slice_store_name_layout).performClick();
        confirmLatestDialog();
        waitFor(() -> ((CompoundButton) edit.findViewById(R.id.slice_store_name_switch)).isChecked());
        // The request carries type "24", and the cloud printer then keeps machineCenterIsZero
        // under its custom entry "1".
        assertEquals("24", cloud.lastRequest("/mobile/createcustomsliceparameters").get("type"));
        assertTrue(printer("101").optJSONObject("custom").optJSONObject("1").optBoolean("machineCenterIsZero"));
    }

    // rules

    @Test
    public void aLockedArgumentCannotBeChanged() {
        Activity edit = openSettings();
        edit.findViewById(R.id.slice_logo_layout).performClick(); // head count, fixed by the maker
        // A locked row answers with the slice_item_locked toast only. A null from
        // getNextStartedActivity shows that no picker was started.
        assertEquals(app.getString(R.string.slice_item_locked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
