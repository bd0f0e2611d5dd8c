/* Part of the BigImageViewPager stand-in (not served): full-screen viewer of the images ImagePreview
   passes, one page each, swiped with a ViewPager and loaded with Glide; a tap closes it. */
package cc.shinichi.library.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImagePreviewActivity extends Activity {
    public static final String EXTRA_ORIGINS = "cc.shinichi.library.origins";
    public static final String EXTRA_THUMBNAILS = "cc.shinichi.library.thumbnails";
    public static final String EXTRA_INDEX = "cc.shinichi.library.index";

    private ArrayList<String> origins;
    private ArrayList<String> thumbnails;
    private TextView counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        origins = getIntent().getStringArrayListExtra(EXTRA_ORIGINS);
        thumbnails = getIntent().getStringArrayListExtra(EXTRA_THUMBNAILS);
        if (origins == null) {
            origins = new ArrayList<>();
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new Pages());
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        counter = new TextView(this);
        counter.setTextColor(Color.WHITE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        counter.setPadding(pad, pad, pad, pad);
        root.addView(counter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        pager.setCurrentItem(index, false);
        showCounter(index);
    }

    private void showCounter(int position) {
        counter.setVisibility(origins.size() > 1 ? View.VISIBLE : View.GONE);
        counter.setText((position + 1) + "/" + origins.size());
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return origins.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            String thumbnail = thumbnails != null && position < thumbnails.size() ? thumbnails.get(position) : null;
            String origin = origins.get(position);
            if (thumbnail != null && !thumbnail.equals(origin)) {
                Glide.with(ImagePreviewActivity.this).load(origin)
                        .thumbnail(Glide.with(ImagePreviewActivity.this).load(thumbnail)).into(image);
            } else {
                Glide.with(ImagePreviewActivity.this).load(origin).into(image);
            }
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
