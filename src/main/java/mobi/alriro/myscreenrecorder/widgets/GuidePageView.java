/*
 * Shows a three-page guide in a ViewPager, with a page indicator and a done button, and calls a
 * QuitListener when the user leaves. initViews inflates the container and each page separately and
 * keeps the pages in a list served by a PagerAdapter. It also sets the guide typeface on text
 * views in the pages and the container, and changes the indicator image as pages are selected. The
 * skip and done buttons both call quitListener directly, so setListener has to be called before
 * they can be pressed. recycleImages passes one image view from each page to ImageRecycler.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

import image.ImageRecycler;

public class GuidePageView extends FrameLayout {
    private QuitListener quitListener;
    private View page1, page2, page3;
    private ViewPager viewPager;
    /**
     * The page views in display order; the adapter indexes into this list by position.
     */
    private List pages;
    private ImageView pageIndicator;

    public GuidePageView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GuidePageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.guide_pages_view, this, true);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Pages are inflated without a parent so the pager adapter can attach and detach them.
        page1 = inflater.inflate(R.layout.guide_page_1, null, false);
        page2 = inflater.inflate(R.layout.guide_page_2, null, false);
        page3 = inflater.inflate(R.layout.guide_page_3, null, false);
        pageIndicator = (ImageView) findViewById(R.id.page_indicator);
        pages = new ArrayList();
        pages.add(page1);
        pages.add(page2);
        pages.add(page3);
        // Only the third page has a skip button wired.
        page3.findViewById(R.id.btn_skip).setOnClickListener(view -> onSkipClicked(view));
        viewPager.setAdapter(new GuidePagerAdapter());
        findViewById(R.id.btn_done).setOnClickListener(view -> onDoneClicked(view));
        applyGuideFont(page1, R.id.txt_1);
        applyGuideFont(page1, R.id.txt_audio_1);
        applyGuideFont(page1, R.id.txt_screenshot_1);
        applyGuideFont(page1, R.id.txt_camera_1);
        applyGuideFont(page1, 2131362802);
        applyGuideFont(page2, R.id.txt_2);
        applyGuideFont(page2, R.id.txt_audio_1);
        applyGuideFont(page3, R.id.txt_2);
        applyGuideFont(page3, R.id.btn_quality);
        applyGuideFont(this, 2131362808);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 show their own indicator image; the last page hides the indicator.
                if (position == 0) {
                    pageIndicator.setVisibility(View.VISIBLE);
                    pageIndicator.setImageResource(R.mipmap.page_1);
                } else if (position == 1) {
                    pageIndicator.setVisibility(View.VISIBLE);
                    pageIndicator.setImageResource(R.mipmap.page_2);
                } else {
                    pageIndicator.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * The three page views stay alive for the whole life of the view. destroyItem only detaches a
     * view from the pager, and isViewFromObject compares by identity because instantiateItem
     * returns the view itself as its key.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void onSkipClicked(View view) {
        quitListener.onQuit();
    }

    private void onDoneClicked(View view) {
        quitListener.onQuit();
    }

    /**
     * Each id must resolve to a TextView inside the given container; the typeface is a shared
     * field on the application class.
     */
    private void applyGuideFont(View container, int id) {
        TextView textView = container.findViewById(id);
        textView.setTypeface(MyScreenRecorderApplication.GuideTextFont);
    }

    public void recycleImages() {
        ImageRecycler.recycle((ImageView) page1.findViewById(R.id.page_view_1));
        ImageRecycler.recycle((ImageView) page2.findViewById(R.id.mask_layout_2));
        ImageRecycler.recycle((ImageView) page3.findViewById(R.id.mask_layout_2));
    }

    public void setListener(QuitListener listener) {
        this.quitListener = listener;
    }


    public interface QuitListener {
        void onQuit();
    }
}
