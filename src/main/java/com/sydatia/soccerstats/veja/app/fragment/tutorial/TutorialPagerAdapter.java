/*
 * Supplies the tutorial pages to a ViewPager, building one TutorialSlideFragment per position with
 * its image, scale type and padding flag.
 */
package com.sydatia.soccerstats.veja.app.fragment.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.ImageView.ScaleType;

import com.sydatia.soccerstats.veja.app.R;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the cases in getItem. The pager asks only for positions below this count, and any
     * other position throws.
     */
    private static final int TUTORIAL_SLIDES_COUNT = 5;

    public TutorialPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        int slideResId;

        // The first slide is stretched to fill with no padding, while later slides are top-aligned
        // and padded; for example, position 2 gets FIT_START with padding true.
        ScaleType scaleType = position == 0? ScaleType.FIT_XY : ScaleType.FIT_START;
        Boolean Padding = position != 0;

        switch (position) {
            case 0:
                slideResId = R.drawable.ayuda_1;
                break;
            case 1:
                slideResId = R.drawable.ayuda_2;
                break;
            case 2:
                slideResId = R.drawable.ayuda_3;
                break;
            case 3:
                slideResId = R.drawable.ayuda_4;
                break;
            case 4:
                slideResId = R.drawable.ayuda_6;
                break;
            default:
                throw new IllegalArgumentException("Slide doesn't exist");
        }

        return TutorialSlideFragment.newInstance(slideResId, scaleType, Padding);
    }

    @Override
    public int getCount() {
        return TUTORIAL_SLIDES_COUNT;
    }
}
