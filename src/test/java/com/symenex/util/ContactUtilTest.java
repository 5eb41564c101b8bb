/*
 * Tests ContactUtil's reading of phone contacts and its number formatting. Each reading test adds
 * contacts through PhoneContacts and reads them back with readContactsFromPhone(app()). Whether a
 * login is saved under "saved_login" decides if different spellings of one number merge.
 */
package com.symenex.util;

import static org.junit.Assert.assertEquals;

import com.symenex.JobSupport;
import com.symenex.host.PhoneContacts;
import com.symenex.models.Friend;

import java.util.List;

import org.junit.Test;

public class ContactUtilTest extends JobSupport {

	@Test
	public void formsOfOneNumberCollapseIntoOneFriendForASevenLogin() {
		// With a saved login, "+7 (916) 123-45-67" and "8 916 123 45 67" both become 79161234567,
		// so only the first contact, "Ivan", is kept.
		prefs().edit().putString("saved_login", PHONE).commit();
		PhoneContacts.add("Ivan", "+7 (916) 123-45-67");
		PhoneContacts.add("Ivan work", "8 916 123 45 67");
		List<Friend> friends = ContactUtil.readContactsFromPhone(app());
		assertEquals(1, friends.size());
		assertEquals("79161234567", friends.get(0).getPhone());
		assertEquals("Ivan", friends.get(0).getName());
	}

	@Test
	public void withNoSavedLoginEveryNumberIsKeptAsWritten() {
		// With no saved login, only the non-digits are dropped, so the leading 8 stays:
		// 89161234567.
		PhoneContacts.add("Ivan", "8 916 123 45 67");
		PhoneContacts.add("Olga", "+7 903 000-11-22");
		List<Friend> friends = ContactUtil.readContactsFromPhone(app());
		assertEquals(2, friends.size());
		assertEquals("89161234567", friends.get(0).getPhone());
		assertEquals("79030001122", friends.get(1).getPhone());
	}

	@Test
	public void formatsLongNumbersOnly() {
		// Eleven digits split as 7, 916, 123, 4567; five digits come back as given.
		assertEquals("+7 (916) 123-4567", ContactUtil.formatPhoneNumber("79161234567"));
		assertEquals("12345", ContactUtil.formatPhoneNumber("12345"));
	}
}
