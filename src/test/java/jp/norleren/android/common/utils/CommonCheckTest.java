/*
 * Checks that CommonCheck's number tests accept a decimal string and answer false for text and
 * null rather than throwing.
 */
package jp.norleren.android.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonCheckTest {

	/**
	 * 数値チェック：null や数値でない文字は false
	 */
	@Test
	public void numberChecksAnswerFalseForNullAndText() {
		assertTrue(CommonCheck.isDouble("1.5"));
		assertFalse(CommonCheck.isDouble("x"));
		assertFalse(CommonCheck.isDouble(null));
		assertFalse(CommonCheck.isInteger(null));
		assertFalse(CommonCheck.isLong(null));
	}
}
