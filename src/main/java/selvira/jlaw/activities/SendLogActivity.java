/*
 * Builds its whole screen in code: a vertical layout padded by 16 dp holds an intro text, the
 * error text and a send button. The button hands the same text to a share chooser and closes this
 * screen.
 */
package selvira.jlaw.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import selvira.jlaw.R;

/**
 * Started after a crash with the error text in the extra ERRORMESSAGE. The user may send the text
 * through any app that accepts plain text.
 */
public class SendLogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the click listener can read it; getStringExtra gives null when the intent has
        // no such extra.
        final String errorMessage = getIntent().getStringExtra("ERRORMESSAGE");
        float density = getResources().getDisplayMetrics().density;
        // 16 dp in pixels; at density 2.0 this is 32 px, and the cast drops any fraction, so 1.5
        // gives 24.
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView intro = new TextView(this);
        intro.setText(R.string.send_log_text);
        layout.addView(intro);

        TextView message = new TextView(this);
        message.setId(R.id.content);
        // Padding only above and below, spacing the message from the intro and the button.
        message.setPadding(0, padding, 0, padding);
        message.setText(errorMessage);
        layout.addView(message);

        Button send = new Button(this);
        send.setText(R.string.send_log_button);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "jlaw Fehlerbericht");
                intent.putExtra(Intent.EXTRA_TEXT, errorMessage);
                intent.setType("text/plain");
                // The chooser lists the apps that accept text/plain; finish runs right after, so
                // back from the chosen app does not return here.
                startActivity(Intent.createChooser(intent, "Versenden mit"));
                finish();
            }
        });
        layout.addView(send);

        setContentView(layout);
    }
}
