package selvira.jlaw.activities.standard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Three fixed search tabs. Position p shows StandardSearchPagerFragment section p + 1: books,
 * sections, judgements.
 */
public class StandardSearchPagerAdapter extends FragmentStatePagerAdapter {

    public StandardSearchPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return StandardSearchPagerFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "B\u00fccher";
            case 1:
                return "Paragraphen";
            case 2:
                return "Urteile";
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so the lists pick up the
        // current filters and results.
        return POSITION_NONE;
    }
}
