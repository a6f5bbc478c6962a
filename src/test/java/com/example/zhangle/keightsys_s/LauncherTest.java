/*
 * Checks that starting the app from its launcher entry ends on the login screen, with both
 * credential fields visible and the account type preset to 实盘账户.
 */
package com.example.zhangle.keightsys_s;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class LauncherTest extends AppTestBase {

    @Test
    public void launcherGuideEndsOnLoginScreen() throws Exception {
        Activity login = launchToLogin().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_id).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_psw).getVisibility());
        assertEquals("实盘账户", ((TextView) login.findViewById(R.id.login_type)).getText().toString());
    }
}
