package com.drararia.push.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.drararia.push.PushTestBase;
import com.drararia.push.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TestSplashActivityTest extends PushTestBase {

    @Test
    public void launcherShowsTheDevicesImsi() {
        // Reading the subscriber id needs READ_PHONE_STATE, so it is granted before the screen
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");

        TestSplashActivity activity = Robolectric.setupActivity(TestSplashActivity.class);

        assertEquals("460001234567890", ((TextView) activity.findViewById(R.id.tv_test)).getText().toString());
    }
}
