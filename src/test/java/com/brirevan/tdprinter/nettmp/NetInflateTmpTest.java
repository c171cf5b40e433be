package com.brirevan.tdprinter.nettmp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.brirevan.tdprinter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// temporary check by helper "net": every layout of the area inflates (deleted after the run)
@RunWith(RobolectricTestRunner.class)
public class NetInflateTmpTest {
    @Test
    public void inflate() {
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        a.setTheme(R.style.AppTheme);
        int[] ls = {R.layout.fragment_equipment_list, R.layout.item_bind_device_menu, R.layout.fragment_net_printer_list,
                R.layout.header_deviceplugv5, R.layout.listitem_net_printer, R.layout.fragment_hero_control,
                R.layout.layout_net_handel_control, R.layout.file_list, R.layout.listitem_net_file,
                R.layout.partial_list_view_refresher, R.layout.partial_list_refresher_header, R.layout.slice_setting_layout,
                R.layout.ac_printing_layout, R.layout.activity_handle_config_printer, R.layout.print_history_activity,
                R.layout.pull_to_load_footer, R.layout.pull_to_refresh_header, R.layout.item_history_folder,
                R.layout.item_option, R.layout.activity_bind_device, R.layout.activity_bind_option, R.layout.activity_test,
                R.layout.capture};
        for (int l : ls) {
            View v = LayoutInflater.from(a).inflate(l, null);
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, 1080, 1920);
        }
    }
}
