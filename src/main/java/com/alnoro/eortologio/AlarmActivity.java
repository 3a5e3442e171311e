/*
 * Started by the alarm-clock PendingIntent from AlarmReceiver.showAlarmClock, this activity shows
 * no UI: onCreate hands off the daily notification work, arms the next alarm and finishes at once.
 */
package com.alnoro.eortologio;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class AlarmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Background service starts are restricted from API 26, so there a one-off job with id 0
        // runs AlarmServiceJob 1 to 3 seconds later; older versions start AlarmService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ComponentName componentName = new ComponentName(this, AlarmServiceJob.class);
            JobInfo.Builder builder = new JobInfo.Builder(0, componentName);
            builder.setMinimumLatency(1000L);
            builder.setOverrideDeadline(3000L);
            JobScheduler jobScheduler = getSystemService(JobScheduler.class);
            Objects.requireNonNull(jobScheduler);
            jobScheduler.schedule(builder.build());
        } else {

            Intent intent = new Intent(this, AlarmService.class);
            startService(intent);
        }
        AlarmReceiver.scheduleAlarm(this);
        finish();
    }

}
