/*
 * Backs a grid of image paths that ends with an add tile while fewer than CommonDefine.maxNum
 * images are listed. The list passed in is kept, not copied, so the CAMERA_DEFAULT placeholder it
 * appends and every later add, del or reset also change the caller's list. getView binds each row
 * through a ViewHolder. It shows the add drawable for the placeholder and the image otherwise,
 * with a clear button whose visibility follows the isShowDel flag set by showDel and hideDel.
 */
package com.lorrito.multiplechoicealbun.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.lorrito.multiplechoicealbun.util.CommonDefine;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.helper.BitmapHelper;

import java.util.ArrayList;

/**
 * 类名 : GridImageAdapter
 * 类描述 : 图片宫格适配器
 */
public class GridImageAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mDataList;
    /**
     * Whether image rows show their clear button; changed only by showDel and hideDel, each of
     * which redraws the grid.
     */
    private Boolean isShowDel = false;

    /**
     * Adds the placeholder when there is room: with maxNum 9, three paths become four entries with
     * the add tile last, while nine paths stay nine with no tile.
     */
    public GridImageAdapter(Context c, ArrayList<String> dataList) {
        mContext = c;
        mDataList = dataList;
        if (mDataList.size() < CommonDefine.maxNum) {
            mDataList.add(CommonDefine.CAMERA_DEFAULT);
        }
    }

    /**
     * Builds the same list as the two-argument constructor.
     */
    public GridImageAdapter(Context c, ArrayList<String> dataList, ImageLoader loader,
                            DisplayImageOptions options) {
        mContext = c;
        mDataList = dataList;
        if (mDataList.size() < CommonDefine.maxNum) {
            mDataList.add(CommonDefine.CAMERA_DEFAULT);
        }
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid rather than an exception.
        if (mDataList == null) {
            return 0;
        }

        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the raw entry, which may be the placeholder, so callers test it with contains before
     * acting on it.
     */
    public String getPath(int position) {
        return mDataList.get(position);
    }

    /**
     * Replaces the contents in place, so the list object shared with the caller stays the same,
     * then appends the add tile if there is room.
     */
    public void reset(ArrayList<String> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
        if (mDataList.size() < CommonDefine.maxNum) {
            mDataList.add(CommonDefine.CAMERA_DEFAULT);
        }

        notifyDataSetChanged();
    }

    public void add(String path) {
        if (mDataList == null) {
            mDataList = new ArrayList<String>();
        }

        // With the tile present it stays last and the new path goes just before it. With maxNum 9
        // and eight images plus the tile, the insert makes ten entries, so the tile is dropped and
        // nine images remain.
        if (mDataList.contains(CommonDefine.CAMERA_DEFAULT)) {
            mDataList.add(mDataList.size() - 1, path);
            if (mDataList.size() > CommonDefine.maxNum) {
                mDataList.remove(CommonDefine.CAMERA_DEFAULT);
            }
        } else {
            // Without the tile the path is appended, and the tile returns only if the list is
            // still below maxNum.
            mDataList.add(path);
            if (mDataList.size() < CommonDefine.maxNum) {
                mDataList.add(CommonDefine.CAMERA_DEFAULT);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The position counts the tile too. Removing one image from a full grid of nine leaves eight,
     * so the add tile is appended again as the ninth entry.
     */
    public void del(int position) {
        mDataList.remove(position);
        if (!mDataList.contains(CommonDefine.CAMERA_DEFAULT) && mDataList.size() < CommonDefine.maxNum) {
            mDataList.add(CommonDefine.CAMERA_DEFAULT);
        }
        notifyDataSetChanged();
    }

    public void del(ArrayList<String> delDataList) {
        if (delDataList == null || delDataList.size() == 0) {
            return;
        }
        // removeAll drops every entry equal to any given path, so duplicates of a path all go.
        mDataList.removeAll(delDataList);
        if (!mDataList.contains(CommonDefine.CAMERA_DEFAULT) && mDataList.size() < CommonDefine.maxNum) {
            mDataList.add(CommonDefine.CAMERA_DEFAULT);
        }
        notifyDataSetChanged();
    }

    public void showDel() {
        // Only the change from hidden to shown redraws and vibrates, so repeated long presses do
        // not vibrate again.
        if (!isShowDel) {
            isShowDel = true;
            notifyDataSetChanged();

            Vibrator mVibrator = (Vibrator) (mContext.getSystemService(Context.VIBRATOR_SERVICE));
            mVibrator.vibrate(200);// 震动200毫秒
        }
    }

    public void hideDel() {
        if (isShowDel) {
            isShowDel = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Type 1 marks any entry containing the placeholder text and type 0 an image. Because
     * getViewTypeCount returns 2, the grid only hands back a recycled row of the same type, so a
     * tile row never reuses an image row's clear listener.
     */
    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).contains(CommonDefine.CAMERA_DEFAULT) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    convertView = View.inflate(mContext, R.layout.item_grid_img, null);
                    holder.imageview = (ImageView) convertView.findViewById(R.id.row_gridview_imageview);
                    AppAdaTool.adaView(mContext, holder.imageview);
                    holder.ibtn_clear = (ImageButton) convertView.findViewById(R.id.ibtn_clear);
                    // Only image rows get a clear listener, and it deletes whatever position the
                    // holder records at click time.
                    holder.ibtn_clear.setOnClickListener(new View.OnClickListener() {
                        // set() stores the row's holder and returns the listener so it can be
                        // registered inline. A recycled row shows another position, so the holder
                        // keeps the one it shows now.
                        private ViewHolder holder;

                        public View.OnClickListener set(ViewHolder holder) {
                            this.holder = holder;
                            return this;
                        }

                        @Override
                        public void onClick(View v) {
                            del(holder.position);
                        }
                    }.set(holder));
                    break;
                case 1:
                    convertView = View.inflate(mContext, R.layout.item_grid_img, null);
                    holder.imageview = (ImageView) convertView.findViewById(R.id.row_gridview_imageview);
                    AppAdaTool.adaView(mContext, holder.imageview);
                    holder.ibtn_clear = (ImageButton) convertView.findViewById(R.id.ibtn_clear);
                    break;
            }
            convertView.setTag(holder);
        }

        // Refreshed on every bind, including recycled rows, so the clear button deletes the entry
        // this row now shows.
        holder.position = position;
        String path = mDataList.get(position);
        // The tile never shows a clear button, whatever isShowDel is.
        if (path.contains(CommonDefine.CAMERA_DEFAULT)) {
            holder.imageview.setImageResource(R.drawable.addphoto_button_pressed);
            holder.ibtn_clear.setVisibility(View.GONE);
        } else {
            if (isShowDel) {
                holder.ibtn_clear.setVisibility(View.VISIBLE);
            } else {
                holder.ibtn_clear.setVisibility(View.GONE);
            }
            BitmapHelper.getBitmapUtils().display(holder.imageview, path);
        }

        return convertView;
    }

    /**
     * Caches a row's views and the list index the row currently shows; it is stored as the row's
     * tag.
     */
    static class ViewHolder {
        ImageView imageview;
        ImageButton ibtn_clear;
        int position;
    }
}
