package com.bribetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class DesHandlerTest {

	@Test
	public void decryptGivesBackWhatEncryptMade() {
		DesHandler des = DesHandler.getInstance();
		String text = "mobile office 2.5 login";
		// A failed encrypt returns its input, so the cipher text must differ from the text.
		String enc = des.encrypt(text);
		assertNotEquals(text, enc);
		assertEquals(text, des.decrypt(enc));
		String key = "0123456789abcdefghijklmn";
		String encWithKey = des.encrypt(text, key);
		assertNotEquals(text, encWithKey);
		assertEquals(text, des.decrypt(encWithKey, key));
	}
}
