/*
 * Shows a swipeable tour of image pages with a dot indicator, updating one shared title and
 * description as pages change, and passes the create-account tap to a listener. The page count
 * comes from IMAGE_IDS, while a page's title and description are read from TITLE_IDS and
 * DESCRIPTION_IDS at the same index. onFinishInflate builds the adapter, attaches it to the pager
 * and the indicator, and wires the listeners.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvidor.app.R;
import com.viewpagerindicator.CirclePageIndicator;

public class TourView extends LinearLayout {
    public interface ViewListener {
        public void onCreateAccountRequested();
    }

    private ViewPager m_viewPager;
    private TourPagerAdapter m_pagerAdapter;
    private ViewListener m_viewListener = null;
    private TextView m_tourTopicTitle;
    private TextView m_tourTopicDescription;

    /**
     * Parallel arrays indexed by page position. All three must stay the same length, since
     * getCount uses this one and onPageSelected indexes the other two.
     */
    static final int[] IMAGE_IDS = {
            R.drawable.preva_tour_s1,
            R.drawable.preva_tour_s2,
            R.drawable.preva_tour_s3,
            R.drawable.preva_tour_s4,
            R.drawable.preva_tour_s5
    };

    static final int[] TITLE_IDS = {
        R.string.Get_Focused,
        R.string.Get_Active,
        R.string.Get_Connected,
        R.string.Get_Guidance,
        R.string.Get_Recognized
    };

    static final int[] DESCRIPTION_IDS = {
        R.string.get_focused_description,
        R.string.get_active_description,
        R.string.get_connected_description,
        R.string.get_guidance_description,
        R.string.get_recognized_description
    };

    public static TourView getInstance(Context context) {
        TourView view = (TourView)(View.inflate(context, R.layout.activity_tour, null));
        return(view);
    }

    public TourView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(ViewListener listener) {
        m_viewListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        m_tourTopicTitle = (TextView)findViewById(R.id.tourTopicTitle);
        m_tourTopicDescription = (TextView)findViewById(R.id.tourTopicDescription);

        // Register adapter to handle pager data.
        m_pagerAdapter = new TourPagerAdapter();

        // Get references to views.
        m_viewPager = (ViewPager)findViewById(R.id.view1);
        m_viewPager.setAdapter(m_pagerAdapter);
        m_viewPager.setCurrentItem(0);

        CirclePageIndicator piv = (CirclePageIndicator)findViewById(R.id.circlePageIndicator);
        piv.setViewPager(m_viewPager);
        // The page-change listener goes on the indicator, which is bound to the pager above. It is
        // attached after setCurrentItem(0), so the first page shows the layout's own title and
        // description text until a page is selected.
        piv.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position comes from the pager and stays below getCount, which keeps both
                // lookups in range.
                m_tourTopicTitle.setText(TITLE_IDS[position]);
                m_tourTopicDescription.setText(DESCRIPTION_IDS[position]);
            }
        });

        findViewById(R.id.tour_create_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_viewListener != null) {
                    m_viewListener.onCreateAccountRequested();
                }
            }
        });
    }

    // Implementation of PagerAdapter
    private class TourPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return TourView.IMAGE_IDS.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is inflated fresh, and only its image varies by position.
            View pagerLayout = View.inflate(getContext(), R.layout.tour_pager, null);

            ImageView tourImage = (ImageView)pagerLayout.findViewById(R.id.imageContainer);
            tourImage.setImageResource(TourView.IMAGE_IDS[position]);

            container.addView(pagerLayout);

            return pagerLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Undoes the addView from instantiateItem, using the same page view as the key.
            container.removeView(view);
        }
    }
}
