package com.drasaza.market.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.drasaza.market.common.AppSettings;

import java.util.List;

/**
 * 省心装: while the setting is on, clicks the system installer's buttons by their text, so an APK
 * handed to the installer goes through without the user tapping.
 */
public class MyAccessibilityService extends AccessibilityService {
	private static final String[] BUTTON_TEXTS = {"下一步", "安装", "完成"};

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (!AppSettings.isShengxinInstall(this)) {
			return;
		}
		AccessibilityNodeInfo root = getRootInActiveWindow();
		if (root == null) {
			return;
		}
		for (String text : BUTTON_TEXTS) {
			List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
			for (AccessibilityNodeInfo node : nodes) {
				// findAccessibilityNodeInfosByText also matches longer texts, so only an exact
				// label is clicked.
				if (node.getText() != null && text.equals(node.getText().toString()) && node.isEnabled()) {
					AccessibilityNodeInfo target = node;
					while (target != null && !target.isClickable()) {
						target = target.getParent();
					}
					if (target != null) {
						target.performAction(AccessibilityNodeInfo.ACTION_CLICK);
					}
				}
			}
		}
	}

	@Override
	public void onInterrupt() {
	}
}
