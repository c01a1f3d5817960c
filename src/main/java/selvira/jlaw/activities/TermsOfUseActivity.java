package selvira.jlaw.activities;

import selvira.jlaw.R;

/**
 * Shows the terms of use (placeholder text) on the imprint's text screen.
 */
public class TermsOfUseActivity extends ImpressumActivity {

    @Override
    protected int getTextResource() {
        return R.string.terms_of_use_text;
    }
}
