/*
 * Checks StringUtils' validators and array lookup on fixed inputs, pinning which phone numbers,
 * digit strings and passwords pass and that an absent element gives -1.
 */
package com.landedor.xue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void phoneNumbersAreElevenDigitsStartingWithOne() {
		assertTrue(StringUtils.isCellPhoneNum("13800138000"));
		assertFalse(StringUtils.isCellPhoneNum("1380013800"));
		assertFalse(StringUtils.isCellPhoneNum("23800138000"));
		assertFalse(StringUtils.isCellPhoneNum("1380013800a"));
	}

	@Test
	public void numbersAndPasswords() {
		assertTrue(StringUtils.isNum("123456"));
		assertFalse(StringUtils.isNum("12a"));
		assertFalse(StringUtils.isNum(""));
		assertTrue(StringUtils.isPassword("abc_123"));
		// abc12 has only five characters and abc 1234 contains a space, while abc_123 passes, so
		// an underscore is allowed.
		assertFalse(StringUtils.isPassword("abc12"));
		assertFalse(StringUtils.isPassword("abc 1234"));
	}

	@Test
	public void findIndexReturnsMinusOneWhenAbsent() {
		Object[] names = { "北京市", "上海市" };
		assertEquals(1, StringUtils.findIndexInObjectArray(names, "上海市"));
		assertEquals(-1, StringUtils.findIndexInObjectArray(names, "天津市"));
	}
}
