/*
 * A search box that returns its trimmed text as the "name" extra with result code 300, then
 * closes. init() binds Enter and the bar button to search(). It also switches the button between
 * closing and searching as the text goes empty or not. onCreate runs init() before filling the
 * field, so an incoming name already passes through that switch.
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
 * 店内宝贝搜索: ShopSearchActivity's screen for the store and special-offer lists, which read
 * result code 300 and the "name" extra. An incoming "name" extra fills the field.
 */
@ContentView(R.layout.act_shop_search)
public class StoreShopSearchActivity extends HttpActivity {

	@ViewInject(R.id.et_search)
	private EditText et_search;

	@ViewInject(R.id.bar_top_back)
	private Button bar_top_back;

	/**
	 * Callers compare the result code with this value to tell that a search was made.
	 */
	public static final int resultCode = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BarTool.create(getContext()).back();

		init();
		et_search.setText(getIntent().getStringExtra("name"));
	}

	/**
	 * 搜索
	 */
	private void search() {
		Intent data = new Intent();
		// The text is trimmed, so spaces alone give an empty name; Enter searches even when the
		// field is empty.
		data.putExtra("name", et_search.getText().toString().trim());
		setResult(resultCode, data);

		// Hides the keyboard and empties the field before closing; emptying fires the watcher,
		// which sets the button back to 取消.
		AppOperTool.hideSystemKeyBoard(getContext(), et_search);
		et_search.setText("");
		finish();
	}

	/**
	 * 初始化: Enter searches; the bar button reads 取消 (close) while the field is empty, else 搜索.
	 */
	private void init() {
		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN counts, so one press of Enter (down and up) searches once;
				// returning false leaves the key to the EditText as well.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					search();
				}
				return false;
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A new click listener replaces the old one on every change, so the button's text
				// and action always agree.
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
