/*
 * Shows whatever DeviceUtil.getIMSI returns for this activity as the text of tv_test in the test
 * splash layout.
 */
package com.drararia.push.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.drararia.analytics.utils.DeviceUtil;
import com.drararia.push.R;

public class TestSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_splash);
        TextView test= (TextView) findViewById(R.id.tv_test);
        test.setText(DeviceUtil.getIMSI(this));
    }
}
