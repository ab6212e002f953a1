/*
 * Backs a two-page pager, and any position other than 0 yields the file fragment. Each getItem
 * call builds a new fragment, and FragmentPagerAdapter keeps the one it created for each position.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norsalix.app.photocallerscreen.id.FileRingtoneFragment;
import com.norsalix.app.photocallerscreen.id.SystemRingtoneFragment;

/**
 * The ringtone screen's two pages: 0 the system ringtones, 1 the audio files.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new SystemRingtoneFragment() : new FileRingtoneFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
