/*
 * Shows a list of map rows in a popup anchored under a text view, acting as a drop-down picker.
 * The constructor builds the popup, list and adapter at once, so every setter may be called right
 * after it. A click on the text view opens the popup. Picking a row stores its index, copies that
 * row's showVal entry into the text view, notifies the optional listener and dismisses. Dismissing
 * swaps the arrow icon back and resets lastView's margin. The popup layout must contain tv_title
 * and listview, and each row layout an item view.
 */
package com.velnerix.yishequ.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dravirex.xflibrary.manage.AppManage;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.dravirex.xflibrary.utils.PopupHelper;
import com.velnerix.yishequ.R;

import java.util.List;
import java.util.Map;

/**
 * 弹出方式的spinner
 * @summary 弹出方式的spinner
 */
public class XfSpinner
{

	public static final int TYPE_DEF = 0;
	public static final int TYPE_BAR_CENTER = 1;
	private Context mContext;
	/**
	 * Index into mData of the current choice. It starts at 0, so getSelected reads the first row
	 * before anything is picked.
	 */
	private int curIndex = 0;
	private int mResource, mItemResource;
	/**
	 * Held by reference; the adapter reads its size and rows each time it draws.
	 */
	private List<Map<String, Object>> mData;
	private TextView mTextView;
	private PopupWindow pop;
	private ListView listview;
	private TextView tv_title;
	private AdapterView.OnItemClickListener onItemClickListener;
	/**
	 * Map key whose value is shown in the text view and in each row.
	 */
	private String showVal;
	private View popupView;
	private View downView;

	/** 缓存所用的键值 */
	private String filekey, keyCache;
	/** view 恢复到原来的位置 */
	private View lastView;
	/**
	 * Height read back from the list in setType or autoMaxHeight, used as lastView's top margin
	 * while the popup is open.
	 */
	private int listViewMaxHeight;
	private boolean isCache = false;
	private Drawable unfoldImg;
	private Drawable foldImg;
	/**
	 * Only LEFT and RIGHT make a click show the popup; any other value leaves it hidden.
	 */
	public int gravity = Gravity.LEFT;
	/**
	 * xPos is overwritten for right gravity and the centred type; yPos only grows through
	 * setDistance.
	 */
	private int xPos = 0, yPos = 0;
	private int yMargin = 0;
	private int type = TYPE_DEF;

	/***
	 * 
	 * 
	 * @param context
	 *            上下文对象
	 * @param resource 弹出的布局id
	 * @param itemResource
	 *            itme id
	 * @param data 数据
	 * @param showVal
	 *            显示的内容
	 * @param textView
	 *            点击的view
	 */
	public XfSpinner(Context context, int resource, int itemResource, List<Map<String, Object>> data,
			String showVal, TextView textView, Drawable foldImg, Drawable unfoldImg)
	{
		mContext = context;
		mResource = resource;
		mItemResource = itemResource;
		mTextView = textView;
		this.foldImg = foldImg;
		this.unfoldImg = unfoldImg;
		mData = data;
		this.showVal = showVal;
		initPop();
	}

	/** 设置第一行要显示的字符串 */
	public void setTitle(String title)
	{
		// Needs the popup layout to contain tv_title, since findViewById returns null otherwise.
		tv_title.setText(title);
	}
	
	public void setDownView(View v)
	{
		downView = v;
	}

	public void setLastView(View lastView)
	{
		this.lastView = lastView;
	}

	public PopupWindow getPopupWindow()
	{
		return pop;
	}

	private void initPop()
	{
		pop = PopupHelper.newBasicPopupWindow(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(mResource, null);
		tv_title = (TextView) popupView.findViewById(R.id.tv_title);
		listview = (ListView) popupView.findViewById(R.id.listview);
		// Optional backdrop view; when present, tapping it closes the popup.
		View v_bg = popupView.findViewById(R.id.v_bg);
		if (v_bg != null)
		{
			v_bg.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					pop.dismiss();

				}
			});
		}
		pop.setContentView(popupView);
		mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, foldImg, null);
		final SpinnerAdapter sa = new SpinnerAdapter();
		listview.setAdapter(sa);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Storing the selection before the adapter redraws moves the highlight to the
				// tapped row; the dismissal after it then runs onDismiss.
				selection(position);

				sa.notifyDataSetChanged();
				pop.dismiss();
			}
		});
		mTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Made visible on each open because onDismiss hides it.
				listview.setVisibility(View.VISIBLE);
				mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, unfoldImg, null);
				// Rerun on each open so the centred offset uses the current widths.
				setType(type);
				switch (gravity)
				{
				case Gravity.LEFT:
					pop.showAsDropDown(v, xPos, yPos + yMargin);
					break;
				case Gravity.RIGHT:
					// Aligns the right edges: a 300 px text view with a 200 px popup gives an x
					// offset of 100.
					xPos = mTextView.getWidth() - pop.getWidth();
					pop.showAsDropDown(v, xPos, yPos + yMargin);
					break;
				default:
					break;
				}
				// Scrolls the list so the current choice is in view.
				listview.setSelection(curIndex);
				if (lastView != null)
				{
					// lastView must use LinearLayout.LayoutParams or this cast fails. Its top
					// margin makes room for the list and is reset to 0 on dismiss.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lastView.getLayoutParams();
					params.topMargin = listViewMaxHeight;
					lastView.setLayoutParams(params);
				}
			}
		});
		pop.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				listview.setVisibility(View.GONE);
				mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, foldImg, null);
				if (lastView != null)
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lastView.getLayoutParams();
					params.topMargin = 0;
					lastView.setLayoutParams(params);
				}
			}
		});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            透明度
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		// mContext must be an Activity, otherwise this cast throws ClassCastException.
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	/**
	 * 设置显示位置。 默认居左 , Gravity.LEFT(居左) Gravity.RIGHT(居右)
	 */
	public void setGravity(int gravity)
	{
		this.gravity = gravity;
	}

	public void setYmargin(int yMargin)
	{
		// Converted from dp with the application context; it replaces any earlier value rather
		// than adding to it.
		this.yMargin = AppAdaTool.dip2px(AppManage.getApplicationContext(), yMargin);
	}

	/**
	 * 显示PopupWindow的样式， 默认 TYPE_DEF 默认 TYPE_BAR_CENTER 居中
	 * 居中方式只适合listview的height给定px 和 固定dp 的同时使用 此方法会自动设置listview的高度
	 * <p>
	 * 还有一种方式居中的办萨 便是listview 使用字母长度一样 height = dp 或 px 水平方向text
	 * gravity="center"
	 * 
	 * @param type
	 */
	public void setType(int type)
	{
		this.type = type;
		switch (type)
		{
		case TYPE_DEF:

			break;
		case TYPE_BAR_CENTER:
			int rootWidth = pop.getWidth();
			// Centres the popup under the text view: a 400 px popup and a 100 px text view give
			// -200 + 50 = -150.
			xPos = (rootWidth / 2 * -1) + (mTextView.getMeasuredWidth() / 2);
			AppAdaTool.listViewMaxHeight(listview, 3);
			// Read back after the helper call so that lastView's margin can match the list height.
			listViewMaxHeight = listview.getLayoutParams().height;
			break;
		default:
			break;
		}
	}

	/** 将下拉高度自动适配 */
	public void autoMaxHeight()
	{
		AppAdaTool.listViewMaxHeight(listview);
		listViewMaxHeight = listview.getLayoutParams().height;
	}

	/** 离上面的距离 dp */
	public void setDistance(int distance)
	{
		// Adds to the existing offset, so two calls with 10 dp move the popup 20 dp down in total.
		yPos += AppAdaTool.dip2px(mContext, distance);
	}

	/**
	 * 
	 * @param resid
	 *            传入的资源id
	 */
	public void setBackgroundResource(int resid)
	{
		listview.setBackgroundResource(resid);
	}

	/**
	 * 设置宽度
	 * @dpValue 宽度 dp
	 */
	public void setWidth(int dpValue)
	{
		pop.setWidth(AppAdaTool.dip2px(mContext, dpValue));
	}

	/**
	 * 设置高度
	 * @dpValue 高度 dp
	 */
	public void setHeight(int dpValue)
	{
		pop.setHeight(AppAdaTool.dip2px(mContext, dpValue));
	}

	public void setSelection(int position)
	{
		selection(position);
	}

	/**
	 * 选择已有的某个value
	 * 
	 * @param key
	 *            键
	 * @param val
	 *            值
	 */
	public boolean setSelection(String key, String val)
	{
		for (int x = 0; x < mData.size(); x++)
		{
			// Compares string forms, so a missing key or a null value reads as "null". The first
			// match wins, and returning false leaves the current choice unchanged.
			String a = mData.get(x).get(key) + "";
			if (val.equals("" + a))
			{
				selection(x);
				return true;
			}
		}
		return false;
	}

	private void selection(int position)
	{
		curIndex = position;

		// A position outside mData fails here, before the stored index is used anywhere else.
		mTextView.setText(mData.get(curIndex).get(showVal) + "");

		if (onItemClickListener != null)
		{
			// Also runs for programmatic selections. The listener gets a null parent, the text
			// view as view and id 0.
			onItemClickListener.onItemClick(null, mTextView, position, 0);
		}
	}

	public <T> T getSelected(String key)
	{
		// Unchecked cast: the caller's target type must match the stored value, or a
		// ClassCastException follows at the call site.
		return (T) mData.get(curIndex).get(key);
	}

	public boolean isCache()
	{
		return isCache;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	private class SpinnerAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = LayoutInflater.from(mContext);

		@Override
		public int getCount()
		{
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// View recycling: a new row inflates the item layout and xUtils fills the holder's
			// annotated fields once, and reused rows read the holder back from the tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(mItemResource, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set the selected state, because a recycled row may still carry the
			// previous row's state.
			if (position == curIndex)
			{
				holder.item.setSelected(true);
				// itemed is optional in the row layout, hence the null checks.
				if (holder.itemed != null)
				{
					holder.itemed.setSelected(true);
				}
			}
			else
			{
				holder.item.setSelected(false);
				if (holder.itemed != null)
				{
					holder.itemed.setSelected(false);
				}
			}
			holder.item.setText(mData.get(position).get(showVal) + "");

			return convertView;
		}

		private class ViewHolder
		{
			@ViewInject(R.id.item)
			TextView item;
			@ViewInject(R.id.itemed)
			TextView itemed;
		}
	}
}
