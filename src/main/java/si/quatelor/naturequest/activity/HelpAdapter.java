/*
 * Supplies five help pages to a ViewPager, which asks getCount for the page count and getItem for
 * each page by position. Every call builds a new fragment, as the state-saving adapter may destroy
 * pages and ask for them again; any position past 3 gets HelpFragment4.
 */
package si.quatelor.naturequest.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import si.quatelor.naturequest.fragment.HelpFragment0;
import si.quatelor.naturequest.fragment.HelpFragment1;
import si.quatelor.naturequest.fragment.HelpFragment2;
import si.quatelor.naturequest.fragment.HelpFragment3;
import si.quatelor.naturequest.fragment.HelpFragment4;

/**
 * The help pages of HelpActivty, one HelpFragment per page.
 */
public class HelpAdapter extends FragmentStatePagerAdapter {

    public HelpAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new HelpFragment0();
            case 1:
                return new HelpFragment1();
            case 2:
                return new HelpFragment2();
            case 3:
                return new HelpFragment3();
            default:
                return new HelpFragment4();
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem, where positions 0 to 4 each map to their own fragment.
        return 5;
    }

}
