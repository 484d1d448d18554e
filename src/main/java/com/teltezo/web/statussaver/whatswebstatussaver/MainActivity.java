/*
 * Shows the main menu layout and wires its two buttons, each of which starts one story screen
 * through an explicit intent: one for recent statuses and one for saved statuses. Nothing is kept
 * between clicks, so each tap starts a fresh screen.
 */
package com.teltezo.web.statussaver.whatswebstatussaver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.teltezo.web.statussaver.whatswebstatussaver.recentStories.RecentStoryActivity;
import com.teltezo.web.statussaver.whatswebstatussaver.savedStories.SavedStoryActivity;

/**
 * The screen the splash opens: leads to the recent statuses and the saved statuses screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.recentStoriesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity.this is needed because a bare this inside the anonymous listener is
                // the listener, not a Context.
                startActivity(new Intent(MainActivity.this, RecentStoryActivity.class));
            }
        });

        findViewById(R.id.savedStoriesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SavedStoryActivity.class));
            }
        });
    }
}
