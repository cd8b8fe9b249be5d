/*
 * Stateless checks on user input, plus a stable reordering of the camera list by presence.
 */
package com.prisavan.viewer.camera.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import com.galdaDor.AvsBean;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

/**
 * Checks of what the user types, and the order of the camera list.
 */
public class CommonUtil {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** Characters a name or nickname may not hold: they would break the server's JSON and pages. */
	private static final String ILLEGAL = "\\\"'<>&%";

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean notEmpty(String text) {
		return !isEmpty(text);
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	/**
	 * @return true when the text holds digits only
	 */
	public static boolean isNumeric(String text) {
		// Empty and null give false, as do signs and decimal points.
		return notEmpty(text) && text.matches("[0-9]+");
	}

	/**
	 * @return true when the text holds letters only
	 */
	public static boolean isWord(String text) {
		// Only ASCII letters count; accented letters give false.
		return notEmpty(text) && text.matches("[a-zA-Z]+");
	}

	/**
	 * @return false when the text holds a character a name may not have; "" is legal
	 */
	public static boolean isLegal(String text) {
		if (text == null) {
			return true;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Control characters below 0x20, such as tab and newline, are rejected as well as the
			// listed ones.
			if (c < 0x20 || ILLEGAL.indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Puts the online cameras first, keeping the order of the rest.
	 */
	public static void compareCid(List<AvsBean> list) {
		// Collections.sort is stable, which is what keeps the relative order inside each group.
		Collections.sort(list, new Comparator<AvsBean>() {
			@Override
			public int compare(AvsBean a, AvsBean b) {
				// Ranks are 0 or 1, so the difference cannot overflow.
				return rank(a) - rank(b);
			}

			private int rank(AvsBean bean) {
				return bean.getStatus() == StreamerPresenceState.ONLINE.intValue() ? 0 : 1;
			}
		});
	}

	/**
	 * @return the language the servers answer in: 1 Chinese, 2 English
	 */
	public static int getLanguageValue() {
		// Any language other than Chinese, whatever the region, gives 2.
		return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage()) ? 1 : 2;
	}
}
