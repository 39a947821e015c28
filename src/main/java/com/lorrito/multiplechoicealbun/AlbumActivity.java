/*
 * Lists the phone's picture files as a checkable grid and returns the picked paths. onCreate fills
 * allList once from MediaStore, with only the DATA column and sorted by DATE_MODIFIED descending.
 * An anonymous BaseAdapter draws each cell from allList and ticks its CheckBox when
 * selectedDataList holds that path. A grid tap toggles the path in selectedDataList up to
 * CommonDefine.maxNum, redraws the grid and relabels btnOk through refCount.
 */
package com.lorrito.multiplechoicealbun;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.lorrito.multiplechoicealbun.util.CommonDefine;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.helper.BitmapHelper;

import java.util.ArrayList;

/**
 * 相册: the phone's pictures (MediaStore, newest first) in a grid. Taps select up to
 * CommonDefine.maxNum of them, starting from the "selectedDataList" extra; 完成 returns RESULT_OK
 * with the chosen file paths under "selectedDataList".
 */
public class AlbumActivity extends AbsActivity {
    /**
     * Filled once in onCreate in cursor order; grid positions index straight into it.
     */
    private ArrayList<String> allList = new ArrayList<String>();
    /**
     * Paths in the order they were picked. Paths passed in that are not in allList stay here,
     * count toward the cap and are returned.
     */
    private ArrayList<String> selectedDataList;
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_album);
        BarTool.create(this).back();
        // The extra is absent when the caller passes no earlier selection, hence the empty list
        // below.
        selectedDataList = getIntent().getStringArrayListExtra("selectedDataList");
        if (selectedDataList == null) {
            selectedDataList = new ArrayList<String>();
        }

        // The projection holds only DATA, so getString(0) below is the file path of each row.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves allList empty and the grid blank.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                allList.add(cursor.getString(0));
            }
            cursor.close();
        }

        // Counts and items come from allList; the item id is just the position.
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return allList.size();
            }

            @Override
            public Object getItem(int position) {
                return allList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused, so the picture and tick below are set on every call,
                // not only when inflating.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_album, parent, false);
                }
                // Setting the tick on every call clears the state a recycled cell had for another
                // path.
                String path = allList.get(position);
                BitmapHelper.getBitmapUtils().display((ImageView) convertView.findViewById(R.id.image), path);
                ((CheckBox) convertView.findViewById(R.id.check)).setChecked(selectedDataList.contains(path));
                return convertView;
            }
        };
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = allList.get(position);
                // With maxNum 9 and nine picked, tapping a tenth picture only toasts and keeps
                // nine; tapping a picked one still removes it.
                if (selectedDataList.contains(path)) {
                    selectedDataList.remove(path);
                } else if (selectedDataList.size() >= CommonDefine.maxNum) {
                    ToastUtils.showShort(AlbumActivity.this, "最多选择" + CommonDefine.maxNum + "张图片");
                } else {
                    selectedDataList.add(path);
                }
                // Redraws every visible cell so the ticks match selectedDataList.
                adapter.notifyDataSetChanged();
                refCount();
            }
        });

        // btnOk must be set before the first refCount at the end of onCreate, which reads it.
        btnOk = (Button) findViewById(R.id.bar_top_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The caller receives the paths in pick order.
                data.putStringArrayListExtra("selectedDataList", selectedDataList);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Labels the button for the selection passed in, e.g. "完成(2/9)" when two paths came with
        // the intent.
        refCount();
    }

    /**
     * Shows picked/limit on the OK button; called after every grid tap.
     */
    private void refCount() {
        btnOk.setText("完成(" + selectedDataList.size() + "/" + CommonDefine.maxNum + ")");
    }
}
