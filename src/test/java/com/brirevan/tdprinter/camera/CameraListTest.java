package com.brirevan.tdprinter.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The camera page of the equipment tab: EZVIZ login and the account's cameras. */
public class CameraListTest extends CameraTestBase {

    @Test
    public void withoutTokenTheCameraPageAsksToLogInAndAddLogsIn() {
        ActivityController<MainActivity> main = openCameraTab();
        View page = cameraPage(main.get());
        assertEquals(app.getString(R.string.cammer_list_login_hint), text(page, R.id.empty_text));
        assertFalse(loggedIn());

        page.findViewById(R.id.cam_add_btn_layout).performClick();
        assertTrue(loggedIn());
        main.pause().resume(); // back from the login page
        waitFor(() -> app.getString(R.string.cammer_list_empty_hint).equals(text(page, R.id.empty_text)));
    }
}
