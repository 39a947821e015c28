package com.velnerix.yishequ.page.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;

@ContentView(R.layout.act_store_shop_filter)
public class StoreShopFilterActivity extends HttpActivity {

	/**
	 * The code that StoreShopSearchListActivity handles in onActivityResult.
	 */
	public static final int resultCode=100;
	
	@ViewInject(R.id.et_lower)
	private EditText et_lower;

	@ViewInject(R.id.et_upper)
	private EditText et_upper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BarTool.create(getContext()).back();
		
		String lower=this.getIntent().getStringExtra("lower");
		String upper=this.getIntent().getStringExtra("upper");
		
		et_lower.setText(lower);
		et_upper.setText(upper);
	}
	
	@OnClick(R.id.rl_trigger)
	private void ok(View v){
		
		String lowerStr=et_lower.getText().toString().trim();
		String upperStr=et_upper.getText().toString().trim();
		
		// For the range check only, a blank lower bound counts as 0 and a blank upper bound as
		// no bound at all.
		int lower = lowerStr.equals("")?0:Integer.parseInt(lowerStr);
		int upper = upperStr.equals("")?Integer.MAX_VALUE:Integer.parseInt(upperStr);
		
		// With lower 50 and upper 20 the range is rejected; lower 50 and a blank upper pass.
		if(lower>upper){
			ToastUtils.showShort(getContext(), "请填写正确的价格区间");
		}else{
			Intent intent=new Intent();
			// The trimmed text goes back, not the parsed number, so a blank field stays blank.
			intent.putExtra("lower", et_lower.getText().toString().trim());
			intent.putExtra("upper", et_upper.getText().toString().trim());
			setResult(resultCode,intent);
			finish();
		}
	}
	
}
