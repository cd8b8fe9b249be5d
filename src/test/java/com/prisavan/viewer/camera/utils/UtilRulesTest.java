/*
 * Pins down utility rules that other screens depend on: CommUtil's Blowfish string encryption,
 * CommonUtil's field checks and camera-list sort, JsonSerializer's parsing into reply beans, and
 * DateUtil's date-format conversions. Each test calls the static helpers directly with fixed
 * inputs, with no screen and no shared state.
 */
package com.prisavan.viewer.camera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galdaDor.AvsBean;
import com.http.JsonSerializer;
import com.http.bean.SyncCidResp;
import com.prisavan.viewer.camera.command.commandcallback.CommandCallbackBaseBean;

/** The rules the login, camera list, settings and album screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void storedCredentialsAreReallyEncryptedAndComeBack() {
		String encrypted = CommUtil.blowfishEcvrypt("10001");
		assertNotEquals("10001", encrypted);
		// The encrypted form must not be all digits, or isNumeric would take it for an unencrypted
		// CID.
		assertFalse("a stored CID must not read as a plain legacy row", CommonUtil.isNumeric(encrypted));
		// Encryption is deterministic, so a stored value can be found again by encrypting the
		// value being searched for.
		assertEquals("the same value is found again by its encryption", encrypted, CommUtil.blowfishEcvrypt("10001"));
		assertEquals("10001", CommUtil.blowfishDecrypt(encrypted));
		assertEquals("pass word 12", CommUtil.blowfishDecrypt(CommUtil.blowfishEcvrypt("pass word 12")));
		// Empty, null and undecodable input all decrypt to an empty string instead of throwing.
		assertEquals("", CommUtil.blowfishDecrypt(""));
		assertEquals("", CommUtil.blowfishDecrypt(null));
		assertEquals("", CommUtil.blowfishDecrypt("not base64 !"));
	}

	@Test
	public void loginAndCameraFieldChecks() {
		assertTrue(CommonUtil.isEmail("user.name+cam@mail.example.com"));
		assertFalse(CommonUtil.isEmail("user@"));
		assertFalse(CommonUtil.isEmail("user mail.com"));
		assertTrue(CommonUtil.isEmpty(null));
		assertTrue(CommonUtil.isEmpty(""));
		// notEmpty counts a lone space as content; it does not trim.
		assertTrue(CommonUtil.notEmpty(" "));
		// the camera password rule: at least 6, not all digits, not all letters
		assertTrue(CommonUtil.isNumeric("123456"));
		assertTrue(CommonUtil.isWord("abcdef"));
		assertFalse(CommonUtil.isNumeric("abc123"));
		assertFalse(CommonUtil.isWord("abc123"));
		// isLegal accepts an empty string, letters, digits and spaces, but rejects a double quote.
		assertTrue("an empty nickname passes on the login path", CommonUtil.isLegal(""));
		assertTrue(CommonUtil.isLegal("Garage cam 2"));
		assertFalse(CommonUtil.isLegal("cam\"1"));
	}

	@Test
	public void onlineCamerasComeFirstAndTheRestKeepTheirOrder() {
		List<AvsBean> list = new ArrayList<AvsBean>();
		for (String cid : new String[] { "3", "1", "2", "4" }) {
			AvsBean bean = new AvsBean(cid, "admin", "pw");
			// CIDs 2 and 4 get status 1 and the others status 2. After compareCid, status 1 comes
			// first and each group keeps its original order (2 before 4, then 3 before 1), so the
			// sort is stable.
			bean.setStatus(cid.equals("2") || cid.equals("4") ? 1 : 2);
			list.add(bean);
		}
		CommonUtil.compareCid(list);
		List<String> order = new ArrayList<String>();
		for (AvsBean bean : list) {
			order.add(bean.getCid());
		}
		assertEquals(Arrays.asList("2", "4", "3", "1"), order);
	}

	@Test
	public void jsonRepliesAreReadIntoTheBeans() {
		// Trailing spaces after the JSON are accepted; ts stays a string and bindFlag is read as
		// an int.
		SyncCidResp sync = JsonSerializer.deSerialize("{\"code\":1000,\"desc\":{\"ts\":\"1700\",\"extra\":1,"
				+ "\"cidlist\":[{\"cid\":\"10001\",\"cuser\":\"admin\",\"cpasswd\":\"pw\","
				+ "\"bind\":{\"bindFlag\":2,\"bindBySelf\":true}}]}}    ", SyncCidResp.class);
		assertEquals(1000, sync.getCode());
		assertEquals("1700", sync.getDesc().getTs());
		assertEquals("10001", sync.getDesc().getCidlist().get(0).getCid());
		assertEquals(2, sync.getDesc().getCidlist().get(0).getBind().getBindFlag());
		assertTrue(sync.getDesc().getCidlist().get(0).getBind().isBindBySelf());

		CommandCallbackBaseBean reply = JsonSerializer.deSerialize(
				"{\"msgname\":\"setSoundRsp\",\"requestId\":\"5\",\"param\":{\"status\":0}}", CommandCallbackBaseBean.class);
		// requestId is the string "5" in the JSON, but getRequestid returns the number 5, so the
		// string is converted and the name matches despite the different case.
		assertEquals(5, reply.getRequestid());
		assertEquals("setSoundRsp", reply.getMsgname());
		assertEquals(0, reply.getParam().getStatus());

		// Null input and a non-JSON page both give null instead of an exception.
		assertNull(JsonSerializer.deSerialize(null, SyncCidResp.class));
		assertNull(JsonSerializer.deSerialize("<html>busy</html>", SyncCidResp.class));
	}

	@Test
	public void albumDateFormats() {
		// dateString2dateString parses with the first pattern and formats with the second. Digits
		// and colons in the output pattern, such as 23:59:59, are copied as literal text.
		assertEquals("2024-03-05 14:07:09", DateUtil.dateString2dateString("20240305140709", "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
		assertEquals("20240305", DateUtil.dateString2dateString("2024-03-05 14:07:09", "yyyy-MM-dd HH:mm:ss", "yyyyMMdd"));
		assertEquals("2024-03-05 23:59:59", DateUtil.dateString2dateString("2024-03-05", "yyyy-MM-dd", "yyyy-MM-dd 23:59:59"));
		// calculateByDate adds days: 2024 is a leap year, so one day after 29 February is 1 March.
		assertEquals("2024-03-01", DateUtil.calculateByDate("2024-02-29", "yyyy-MM-dd", 1));
		// Text that does not parse is returned unchanged.
		assertEquals("not a date", DateUtil.dateString2dateString("not a date", "yyyyMMdd", "yyyy-MM-dd"));
		// getTime gives fourteen digits, matching the yyyyMMddHHmmss form.
		assertTrue(DateUtil.getTime().matches("\\d{14}"));
	}
}
