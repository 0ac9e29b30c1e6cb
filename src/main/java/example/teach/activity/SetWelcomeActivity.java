/*
 * Shows the welcome-settings layout and nothing else; unlike the other screens, it extends
 * AppCompatActivity directly.
 */
package example.teach.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import example.teach.R;

public class SetWelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_welcome);
    }
}
