/*
 * Supplies the two standard tabs, each a StandardPagerFragment for its position and titled by
 * position. Returning POSITION_NONE from getItemPosition makes every notifyDataSetChanged from the
 * activity's observer drop and recreate both fragments, so they fetch fresh lists.
 */
package selvira.jlaw.activities.standard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class StandardPagerAdapter extends FragmentStatePagerAdapter {

    public StandardPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position){
        return StandardPagerFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Heruntergeladen";
            case 1:
                return "Alle";
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }
}
