/*
 * Shows the help text resource in one padded TextView that fills the screen, with no other views
 * or actions.
 */
package com.jaltezo.flashlight;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Says what each button of the app does.
 */
public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.help_text);
        setContentView(text);
    }
}
