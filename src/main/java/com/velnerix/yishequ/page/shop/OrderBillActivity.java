/*
 * Lets the user choose between no invoice and an invoice with a header, then returns the choice
 * with result code 100. The header goes back as "name", or as "不开发票" when no invoice is wanted,
 * and the caller's "position" is echoed back unchanged.
 */
package com.velnerix.yishequ.page.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rey.material.widget.RadioButton;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.ActivityBase;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;

@ContentView(R.layout.act_order_bill)
public class OrderBillActivity extends ActivityBase {


	public static final int resultCode = 100;
	
	@ViewInject(R.id.rbtn_bill_no)
	private RadioButton rbtn_bill_no;
	@ViewInject(R.id.rbtn_bill_yes)
	private RadioButton rbtn_bill_yes;
	@ViewInject(R.id.ll_taitou)
	private LinearLayout ll_taitou;
	@ViewInject(R.id.ll_type)
	private LinearLayout ll_type;
	
	@ViewInject(R.id.et_name)
	private EditText et_name;//发票抬头
	
	/**
	 * Stays -1 when the caller supplied no "position" extra, and is returned as is.
	 */
	private int position=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BarTool.create(getContext())
		.back();
		
		init();
	}

	private void init(){
		// The screen always opens on "no invoice" with the header and type rows hidden, even when
		// a header was passed in; that header is only prefilled into et_name.
		rbtn_bill_no.setChecked(true);
		
		ll_taitou.setVisibility(View.GONE);
		ll_type.setVisibility(View.GONE);
		
		String name = getIntent().getStringExtra("name");// 发票抬头
		position=getIntent().getIntExtra("position", -1);
		
		if (!"不开发票".equals(name)) {
			et_name.setText(name);//如果为不开发票，不填入抬头
		}
		
	}
	
	
	@OnClick(R.id.rbtn_bill_no)
	private void rbtn_bill_no(View v) {
		// Each click handler unchecks the other radio button, keeping only one of the two
		// selected.
		rbtn_bill_yes.setChecked(false);
		et_name.setEnabled(false);
		
		ll_taitou.setVisibility(View.GONE);
		ll_type.setVisibility(View.GONE);
	}
	@OnClick(R.id.rbtn_bill_yes)
	private void rbtn_bill_yes(View v) {
		rbtn_bill_no.setChecked(false);
		et_name.setEnabled(true);
		
		ll_taitou.setVisibility(View.VISIBLE);
		ll_type.setVisibility(View.VISIBLE);
	}
	
	
	@OnClick(R.id.ok)
	private void ok(View v) {
		
		if(rbtn_bill_no.isChecked()){
			Intent data = new Intent();
			data.putExtra("name", "不开发票");// 发票抬头
			data.putExtra("position", position);//发票位置
			setResult(resultCode, data);
		}else if(rbtn_bill_yes.isChecked()){
			String name=et_name.getText().toString().trim();
			// A blank or whitespace-only header blocks the result: the toast is shown and the
			// screen stays open.
			if("".equals(name)){
				 ToastUtils.showShort(getContext(), "请填写发票抬头");
				return;
			}
			
			Intent data = new Intent();
			data.putExtra("name", name);// 发票抬头
			data.putExtra("position", position);//发票位置
			setResult(resultCode, data);
		}
		// If neither button is checked no result is set, so the caller receives the default
		// cancelled result.
		finish();
	}

}
