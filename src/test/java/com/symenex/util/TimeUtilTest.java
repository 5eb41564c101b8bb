/*
 * Tests TimeUtil's conversions between local time text and UTC. Before each test the default zone
 * is set to GMT+05:00, so every local-to-UTC shift is exactly five hours; after each test the
 * saved zone is put back.
 */
package com.symenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TimeUtilTest {
	private TimeZone saved;

	@Before
	public void plusFive() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void millisAreWrittenInUtc() {
		// 90123000 ms is one day plus 3723 s, that is 01:02:03 on the second day. The +05:00 zone
		// does not change it.
		assertEquals("1970-01-02T01:02:03", TimeUtil.getUTCDateTime(90123000L));
		assertEquals("01:02:03", TimeUtil.getUTCTime(90123000L));
	}

	@Test
	public void localTextGoesToUtcAndBack() {
		// 10:30 at +05:00 is 05:30 UTC.
		assertEquals("2024-03-01T05:30:00", TimeUtil.toUTC("2024-03-01T10:30:00"));
		assertEquals("2024-03-01T10:30:00", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
				.format(TimeUtil.utcToDefaultDateTime(TimeUtil.toUTC("2024-03-01T10:30:00"))));
	}

	@Test
	public void badTextIsReturnedOrGivesNull() {
		// Text that cannot be parsed comes back unchanged from toUTC, but gives null from
		// utcToDefaultDateTime.
		assertEquals("yesterday", TimeUtil.toUTC("yesterday"));
		assertNull(TimeUtil.utcToDefaultDateTime("yesterday"));
	}
}
