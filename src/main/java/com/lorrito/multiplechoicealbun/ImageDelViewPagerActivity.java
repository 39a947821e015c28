/*
 * Previews the passed paths in a ViewPager and removes the shown one on demand. The
 * ImagePagerAdapter gets the same dataList object, so removing from dataList and calling
 * notifyDataSetChanged is enough to update the pager. refTitle keeps the "n/size" title current
 * after a swipe and after each removal.
 */
package com.lorrito.multiplechoicealbun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.bar.BarTool;
import com.lorrito.multiplechoicealbun.adapter.ImagePagerAdapter;
import com.velnerix.yishequ.R;

import java.util.ArrayList;

/**
 * 预览/删除: the chosen pictures of the "selectedDataList" extra, opened at "position". 删除 drops the
 * shown picture; the result (RESULT_OK, "delDataList" = the dropped paths) is set on every removal,
 * so going back returns it. Removing the last picture closes the screen.
 */
public class ImageDelViewPagerActivity extends AbsActivity {
    private ArrayList<String> dataList;
    /**
     * Collects every removed path in removal order; the whole list is sent again with each result.
     */
    private ArrayList<String> delDataList = new ArrayList<String>();
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_del);
        title = BarTool.create(this).back().getTitle();
        dataList = getIntent().getStringArrayListExtra("selectedDataList");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Shares dataList by reference, so the removal in the delete handler is what the pager
        // sees.
        adapter = new ImagePagerAdapter(this, dataList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refTitle();
            }
        });
        // Called explicitly after setCurrentItem, because onPageSelected does not fire when the
        // page is already current, as with position 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        refTitle();

        findViewById(R.id.bar_top_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(int) returns the removed path. With three pictures, deleting on the
                // second page leaves two, and the former third now shows as "2/2".
                delDataList.add(dataList.remove(viewPager.getCurrentItem()));
                Intent data = new Intent();
                data.putStringArrayListExtra("delDataList", delDataList);
                // The result is set before the empty check, so closing at the last removal still
                // returns it.
                setResult(RESULT_OK, data);
                if (dataList.isEmpty()) {
                    finish();
                    return;
                }
                adapter.notifyDataSetChanged();
                refTitle();
            }
        });
    }

    private void refTitle() {
        // The title is 1-based; page index 0 of 4 reads "1/4".
        title.setText((viewPager.getCurrentItem() + 1) + "/" + dataList.size());
    }
}
