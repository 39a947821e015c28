package com.velnerix.yishequ.page.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.ActivityBase;
import com.velnerix.yishequ.R;

/**
 * 网页: shows the page of the "detailurl" extra under a bar titled with the "title" extra.
 */
@ContentView(R.layout.act_web)
public class WebActivity extends ActivityBase {
	@ViewInject(R.id.bar_top_title)
	private TextView bar_top_title;
	@ViewInject(R.id.webview)
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		bar_top_title.setText(getIntent().getStringExtra("title"));
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view rather than in a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("detailurl"));
	}
}
