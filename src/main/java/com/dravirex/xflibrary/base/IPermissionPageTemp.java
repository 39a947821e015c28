/*
 * Callback contract called with data once permission switches have changed.
 */
package com.dravirex.xflibrary.base;

import java.util.Map;

/**
 * 
 * 当有改变权限的时候，改变权限开关，改变完毕后需要进行该动作
 * 
 */
public interface IPermissionPageTemp {
	public void permissionChange(Map<String, Object> data);
}
