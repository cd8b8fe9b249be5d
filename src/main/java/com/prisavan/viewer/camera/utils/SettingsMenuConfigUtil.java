package com.prisavan.viewer.camera.utils;

import android.content.Context;
import android.view.View;

public class SettingsMenuConfigUtil {
	/**
	 * @param paramId
	 *            配置文件中的id
	 * @return 返回对应参数的boolean值
	 */
	private static boolean getSettingsMenuItemVisible(Context context,
			int paramId) {
	
		return context.getResources().getBoolean(paramId);
	}
	
	/**
	 * 根据配置文件中的boolean值设置菜单项是否显示
	 * 
	 * @param view
	 *            菜单项控件
	 * @param context
	 *            应用上下文
	 * @param paramId
	 *            配置文件中的id
	 */
	public static void CheckMenuItemStatus(View view, Context context,
			int paramId) {
		
		// Visibility comes from the boolean resource paramId. false gives GONE, so the item also
		// takes no layout space.
		if (getSettingsMenuItemVisible(context, paramId)) {
			view.setVisibility(View.VISIBLE);
		}else {
			view.setVisibility(View.GONE);
		}
	
	}
	
}
