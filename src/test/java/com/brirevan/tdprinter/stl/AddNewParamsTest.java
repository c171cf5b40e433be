/*
 * Tests of AddNewParamsActivity, reached from the slicing settings through a setting's list of
 * values. openAdd walks settings, then values, then add. It keeps the values screen, the intent
 * that started add, and add itself, so a test can later feed add's result back to the values
 * screen. enter types a value, taps confirm and returns the error hint, where an empty hint means
 * accepted. An accepted value is posted to createcustomsliceparameters, and the values list then
 * holds it in numeric order with it selected.
 */
package com.brirevan.tdprinter.stl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.AddNewParamsActivity;
import com.brirevan.tdprinter.activities.StlPrepareSettingActivity;
import com.brirevan.tdprinter.activities.StlSettingParamsActivity;

import org.junit.Test;

import java.util.Map;

/** J6: a custom value is checked, posted and added to the list of values in numeric order. */
public class AddNewParamsTest extends StlTestBase {

    /**
     * Kept so receiveResult can be called on this screen with the intent in opened and add's
     * result.
     */
    private StlSettingParamsActivity values;
    private Intent opened;
    private AddNewParamsActivity add;

    private void openAdd(int rowId) {
        // The scale 1.0 only opens the settings screen. rowId picks which setting's values appear.
        StlPrepareSettingActivity settings = openSettings(1.0f);
        settings.findViewById(rowId).performClick();
        values = openStarted(StlSettingParamsActivity.class);
        values.findViewById(R.id.add_param_layout).performClick();
        opened = started(AddNewParamsActivity.class);
        add = open(AddNewParamsActivity.class, opened);
    }

    private String enter(String value) {
        ((EditText) add.findViewById(R.id.et_params_value)).setText(value);
        add.findViewById(R.id.tv_params_adjust_confirm).performClick();
        // The hint is read straight after confirming, so each call shows the verdict on its own
        // value.
        return ((TextView) add.findViewById(R.id.tv_value_error_hint)).getText().toString();
    }

    @Test
    public void customValueIsPostedAndTicked() {
        openAdd(R.id.rl_print_speed); // 30, 50, 60, 80 mm/s
        assertEquals("", enter("120"));
        waitFor(add::isFinishing);
        Map<String, String> posted = cloud.lastRequest("/mobile/createcustomsliceparameters");
        // Print speed is posted as type "4" together with the typed text.
        assertEquals("4", posted.get("type"));
        assertEquals("120", posted.get("value"));

        shadowOf(values).receiveResult(opened, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        RecyclerView list = values.findViewById(R.id.setting_recycleView);
        // Idling the main looper lets the list take the result before its rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Sorting 120 among 30, 50, 60 and 80 puts it at index 4 of five. selectedParamIndex
        // points there, and a visible param_state marks it ticked.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(4, AppContext.selectedParamIndex);
        View row = list.getChildAt(4);
        assertEquals("120", ((TextView) row.findViewById(R.id.param_label)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.param_state).getVisibility());
    }

    /** Empty, not a positive number, outside 0.05–0.4, already listed: each refused with its hint, nothing posted. */
    @Test
    public void badValuesAreRefused() {
        openAdd(R.id.rl_layer_thickness);
        assertEquals(add.getString(R.string.value_emty), enter(""));
        // "0" and "-1" get the same value_check hint. "0.5" gets the range hint, built from two
        // strings around "0.05～0.4". "0.2" is refused as already listed.
        assertEquals(add.getString(R.string.value_check), enter("0"));
        assertEquals(add.getString(R.string.value_check), enter("-1"));
        assertEquals(add.getString(R.string.build_in_range) + "0.05～0.4" + add.getString(R.string.record_between), enter("0.5"));
        assertEquals(add.getString(R.string.cannot_add_again), enter("0.2"));
        assertFalse(add.isFinishing());
        assertNull(cloud.lastRequest("/mobile/createcustomsliceparameters"));
    }
}
