package com.teldemex.isharesync.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teldemex.isharesync.R;

/**
 * Test screen whose two buttons start and stop NotifyingService.
 */
public class NotifyingController extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain buttons with ids notifyStart and notifyStop. Otherwise
        // findViewById returns null and setting the listener throws.
        setContentView(R.layout.notifying_controller);

        Button button = (Button) findViewById(R.id.notifyStart);
        button.setOnClickListener(mStartListener);

        button = (Button) findViewById(R.id.notifyStop);
        button.setOnClickListener(mStopListener);
    }

    private View.OnClickListener mStartListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Make sure the service is started. It will continue running
            // until someone calls stopService().
            startService(new Intent(NotifyingController.this, NotifyingService.class));
        }
    };

    private View.OnClickListener mStopListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Cancel a previous call to startService(). Note that the
            // service will not actually stop at this point if there are
            // still bound clients.
            stopService(new Intent(NotifyingController.this, NotifyingService.class));
        }
    };
}
