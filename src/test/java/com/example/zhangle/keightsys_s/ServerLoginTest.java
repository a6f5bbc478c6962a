/*
 * Logs a newly made simulated account in through the shared test base, checks that the main
 * screen's user-name field shows the name that account was given, then winds the screen down.
 */
package com.example.zhangle.keightsys_s;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.example.zhangle.keightsys_s.activities.MainActivity_;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ServerLoginTest extends AppTestBase {

    @Test
    public void simulatedAccountLogsInAndMainShowsItsName() throws Exception {
        ActivityController<MainActivity_> main = login(newSimulatedAccount("王小明"), "123456", true);
        assertEquals("王小明", ((TextView) main.get().findViewById(R.id.main_user_name)).getText().toString());
        main.pause().stop().destroy();
    }
}
