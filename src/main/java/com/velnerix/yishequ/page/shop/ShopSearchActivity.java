/*
 * Collects a search keyword and returns it to the activity that started this one. Pressing Enter,
 * or tapping the top button while text is present, calls search(), which sets result code 500 with
 * the trimmed text under "name" and then finishes. A TextWatcher keeps switching that button
 * between cancel, which finishes without setting a result, and search, depending on whether the
 * field is empty.
 */
package com.velnerix.yishequ.page.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.tool.AppOperTool;
import com.velnerix.yishequ.R;

/**
 * 宝贝搜索Activity
 */
@ContentView(R.layout.act_shop_search)
public class ShopSearchActivity extends HttpActivity {

	@ViewInject(R.id.et_search)
	private EditText et_search;

	/**
	 * Its text and click listener are replaced on every text change.
	 */
	@ViewInject(R.id.bar_top_back)
	private Button bar_top_back;

	/**
	 * Passed to setResult instead of RESULT_OK, so a caller has to check for this value.
	 */
	public static final int resultCode = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BarTool.create(getContext()).back();

		init();
	}

	/**
	 * 搜索
	 */
	private void search() {
		Intent data = new Intent();
		// The text is trimmed, so "  soap " is returned as "soap"; an empty field returns "".
		data.putExtra("name", et_search.getText().toString().trim());
		setResult(resultCode, data);

		AppOperTool.hideSystemKeyBoard(getContext(), et_search);
		// Clearing the field fires onTextChanged, which switches the button back to "取消" just
		// before the page finishes.
		et_search.setText("");
		finish();
	}

	/**
	 * 初始化
	 */
	private void init() {
		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 只在按下时搜索一次
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					search();
				}
				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When the field is empty the button cancels through finish() with no result set;
				// otherwise it runs search().
				if (s.length() == 0) {
					bar_top_back.setText("取消");
					bar_top_back.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}

					});
				} else {
					bar_top_back.setText("搜索");
					bar_top_back.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							search();
						}

					});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}
}
