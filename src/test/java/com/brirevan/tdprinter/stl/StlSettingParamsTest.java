/*
 * Tests that each row of the slicing settings screen opens a list of values for that setting, and
 * that the chosen value comes back to that screen. openRow must run first in each test, because it
 * fills the shared settings and opened fields that the later checks use. A number that is picked
 * is posted to the cloud before its list screen closes. A choice, or the Done button, returns the
 * value at once. Robolectric does not pass a result back to the caller by itself, so each test
 * hands it to the settings screen by hand before it reads the label shown there.
 */
package com.brirevan.tdprinter.stl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.StlPrepareSettingActivity;
import com.brirevan.tdprinter.activities.StlSettingParamsActivity;
import com.brirevan.tdprinter.db.SliceParamsDao;

import org.junit.Test;

import java.util.Map;

/** J5: a slicing setting's row opens its values; the value picked goes back to the settings screen. */
public class StlSettingParamsTest extends StlTestBase {

    /**
     * The settings screen that launched the value list; shown() reads its labels, and it receives
     * the result.
     */
    private StlPrepareSettingActivity settings;
    /**
     * The intent the row click started; receiveResult needs it to match the result to that launch.
     */
    private Intent opened;

    /**
     * Opens printer 101's settings with deltaChange 1.0, clicks the given row, takes the intent
     * that click started and launches that activity from it.
     */
    private StlSettingParamsActivity openRow(int rowId) {
        settings = openSettings(1.0f);
        settings.findViewById(rowId).performClick();
        opened = started(StlSettingParamsActivity.class);
        return open(StlSettingParamsActivity.class, opened);
    }

    /**
     * getChildAt counts only the children that are laid out, so a position works here only because
     * each list is short enough to be shown whole.
     */
    private static View row(Activity values, int position) {
        return ((RecyclerView) values.findViewById(R.id.setting_recycleView)).getChildAt(position);
    }

    private String shown(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedNumberIsPostedAndShown() {
        StlSettingParamsActivity values = openRow(R.id.rl_layer_thickness);
        // 0.1, 0.15, 0.2, 0.3 with the recommended 0.2 ticked
        assertEquals(View.VISIBLE, row(values, 2).findViewById(R.id.param_state).getVisibility());
        // Row 3 holds 0.3, which is not the recommended value, so it starts unticked.
        assertEquals(View.GONE, row(values, 3).findViewById(R.id.param_state).getVisibility());
        row(values, 3).performClick();
        // A picked number closes its screen only after its request is done, so the test waits
        // instead of checking at once.
        waitFor(values::isFinishing);

        // The form fields of the last request to that path; type 1 is the code the layer thickness
        // setting is posted with, and printer 101 comes from StlTestBase.
        Map<String, String> posted = cloud.lastRequest("/mobile/createcustomsliceparameters");
        assertEquals("1", posted.get("type"));
        assertEquals("0.3", posted.get("value"));
        assertEquals("101", posted.get("printerId"));
        // Delivers the list's result intent to the settings screen, which then shows 0.3 on the
        // layer thickness row.
        shadowOf(settings).receiveResult(opened, Activity.RESULT_OK, shadowOf(values).getResultIntent());
        assertEquals("0.3", shown(R.id.tv_layer_thickness_value));
    }

    /** A choice needs no request and offers no custom value; its option value is kept for the printer. */
    @Test
    public void pickedChoiceComesBackAtOnce() {
        StlSettingParamsActivity values = openRow(R.id.rl_support_type);
        // Only number settings show the field for adding a custom value.
        assertEquals(View.GONE, values.findViewById(R.id.add_param_layout).getVisibility());
        assertEquals("Everywhere", ((TextView) row(values, 2).findViewById(R.id.param_label)).getText().toString());
        row(values, 2).performClick();
        // Unlike a number, a choice finishes at once, with no wait, because it sends nothing.
        assertTrue(values.isFinishing());
        assertNull(cloud.lastRequest("/mobile/createcustomsliceparameters"));

        shadowOf(settings).receiveResult(opened, Activity.RESULT_OK, shadowOf(values).getResultIntent());
        assertEquals("Everywhere", shown(R.id.tv_support_type_value));
        // The screen shows the label "Everywhere", but the stored setting for printer 101 holds
        // the option value "everywhere".
        assertEquals("everywhere", new SliceParamsDao(app).findByPrinterId("101").getSupportType());
    }

    /** Done returns the ticked value as it is, without a request. */
    @Test
    public void doneReturnsTheTickedValue() {
        StlSettingParamsActivity values = openRow(R.id.rl_print_temperature);
        // Nothing was picked, so the value returned is the one ticked when the list opened, 210.
        values.findViewById(R.id.confirm_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(values).getResultCode());
        assertEquals("210", shadowOf(values).getResultIntent().getStringExtra("paramsResult"));
        assertNull(cloud.lastRequest("/mobile/createcustomsliceparameters"));
    }
}
