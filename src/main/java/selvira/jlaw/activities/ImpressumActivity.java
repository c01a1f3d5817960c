package selvira.jlaw.activities;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import selvira.jlaw.R;

/**
 * Shows the imprint (placeholder text) as a scrolling text screen; up returns to the main screen.
 * TermsOfUseActivity is the same screen with another text.
 */
public class ImpressumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        float density = getResources().getDisplayMetrics().density;
        TextView textView = new TextView(this);
        textView.setId(R.id.content);
        textView.setPadding((int) (16 * density), (int) (16 * density), (int) (16 * density), (int) (16 * density));
        textView.setText(getTextResource());
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }

    protected int getTextResource() {
        return R.string.impressum_text;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
