/*
 * Checks McLog's file logging under Robolectric with external storage reported as mounted: each
 * call appends a timestamped line to data/mc_tmp.txt, empty and null messages add nothing, and a
 * file already past 1 MiB is moved whole to mc_tmp_back.txt before the next line is written.
 */
package com.welravia.android.mc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

@RunWith(RobolectricTestRunner.class)
public class McLogTest {
	private File dir;

	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// dir is where the tests expect McLog's files and read them back; the second test also
		// creates it before writing its oversized file.
		dir = new File(Environment.getExternalStorageDirectory(), "data");
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void writesLinesAndDropsEmptyMessages() throws Exception {
		McLog.i("first");
		McLog.e("");
		McLog.d(null);
		McLog.e("second");
		String[] lines = read("mc_tmp.txt").split("\n");
		assertEquals(2, lines.length);
		// The pattern is a date and time to the second, then five spaces, then the message; lines
		// are split on a bare newline.
		assertTrue(lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d {5}first"));
		assertTrue(lines[1].endsWith("     second"));
	}

	@Test
	public void rotatesPastOneMebibyte() throws Exception {
		dir.mkdirs();
		// 1048577 bytes, one more than 1024 * 1024, so the next log call finds the file past the
		// limit.
		byte[] big = new byte[1024 * 1024 + 1];
		FileOutputStream out = new FileOutputStream(new File(dir, "mc_tmp.txt"));
		out.write(big);
		out.close();
		McLog.i("after rotation");
		assertEquals(big.length, new File(dir, "mc_tmp_back.txt").length());
		// The old content went to the back file, so the fresh mc_tmp.txt holds only this one line.
		assertTrue(read("mc_tmp.txt").matches("\\S+ \\S+ {5}after rotation\n"));
	}
}
