package com.dravirex.xflibrary.base;

import java.util.Map;

/**
 * 注册了该接口的都需要在onCreate生命周期中赋予上获取到的数据<br/>
 * {@linkplain ActivityTempImpl 描述对应实现类}</br></br>
 * 这是一个页面模板接口 该接口用于包括对 控件初始化 数据初始话，或合并<br/>
 * 通常具体步骤是这样的<br/>
 * 1、 初始化视图控件</br>
 * 2、对控件进行注册处理，例如按钮的点击事件</br>
 * 3、初始化数据</br>
 * 
 */
public interface IPageTemp {
	/**
	 * 初始化视图控件</br>
	 * 在这里找到该页面所有页面控件</br>
	 * 
	 * @param data
	 *            如果在生命周期中为空的话，则该参数为空。</br>如果不为空，则将有其生命周期中的数据决定
	 */
	public void initView(Map<String, Object> data);

	/**
	 * 重新载入所有的数据及最初的数据加载<br/>
	 * 这里是强调完全要把数据修改完毕，让该页面真真正正数据全部更新
	 * 
	 * @param data
	 *            如果在生命周期中为空的话，则该参数为空。</br>如果不为空，则将有其生命周期中的数据决定
	 */
	public void resetData(Map<String, Object> data);
}
