package com.brirevan.tdprinter.stl;

import android.content.Intent;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.AppTestBase;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.StlPrepareSettingActivity;
import com.brirevan.tdprinter.model.ModelFile;

import org.junit.Before;

/**
 * User maker01 (id 1) logged in with printer 101 bound and chosen, as the printers tab leaves it; the STL
 * file of model 1 as the model details screen hands it on.
 */
public abstract class StlTestBase extends AppTestBase {

    protected final ModelFile stlFile = new ModelFile("stl", "spice_rack.stl", "0.5KB", "1002", "/files/models/1002/spice_rack.stl");

    @Before
    public void logInWithPrinter101() {
        logIn("1", "maker01");
        choosePrinter101();
        AppContext.receiverRegistered = false;
    }

    /** The slicing settings of printer 101 for the STL, shown once both loads (device and other language) are in. */
    protected StlPrepareSettingActivity openSettings(float deltaChange) {
        StlPrepareSettingActivity settings = open(StlPrepareSettingActivity.class,
                new Intent().putExtra("deltaChange", deltaChange).putExtra("ModelFile", stlFile));
        TextView supportType = settings.findViewById(R.id.tv_support_type_value);
        waitFor(() -> supportType.getText().toString().equals("Touching build plate"));
        return settings;
    }
}
