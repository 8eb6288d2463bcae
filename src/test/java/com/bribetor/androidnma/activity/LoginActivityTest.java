package com.bribetor.androidnma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.util.Cache;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void passwordLoginReachesHome() {
		MainActivity main = login();
		assertNotNull(main);
		assertEquals(USER, Cache.USER_ACCOUNT);
	}
}
