/*
 * Checks StringUtil's conversions and text helpers in one test: gzip and blob round trips,
 * placeholder filling, error detection, blank checks and small string edits, each pinned to an
 * expected value.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void convertsValues() {
		String text = "first line\nsecond line";
		assertEquals(text, StringUtil.ungzip(StringUtil.gzip(text)));
		// An empty string must also survive the gzip round trip.
		assertEquals("", StringUtil.ungzip(StringUtil.gzip("")));

		// The expected text shows that the newline in the template becomes a space once the
		// placeholder is filled.
		assertEquals("ANI of A vs B", StringUtil.replacePlaceHolder(Collections.singletonMap("g", "A"), "${", "}", "ANI of ${g}\nvs B"));

		// The trailing zero byte checks that the blob round trip keeps zero bytes.
		byte[] bytes = { 1, 2, 3, 0 };
		assertArrayEquals(bytes, StringUtil.blobToBinary(StringUtil.binaryToBlob(bytes)));

		assertTrue(StringUtil.containsError("BLAST Database ERROR: none"));
		assertTrue(StringUtil.containsError("java.io.IOException"));
		assertFalse(StringUtil.containsError("Warning: [blastn]"));
		// The word null with surrounding spaces counts as blank.
		assertTrue(StringUtil.isBlank(" null "));
		assertTrue(StringUtil.isBlank(" "));
		assertFalse(StringUtil.isBlank("x"));

		assertEquals(Arrays.asList("a", "b", "c"), StringUtil.commaSequenceToList(" a, b ,c"));
		assertEquals("ab", StringUtil.deleteLastChar("abc"));
		// Both the newline and the tab turn into single spaces.
		assertEquals("a b c", StringUtil.removeNewLine("a\nb\tc"));
		assertEquals(5, StringUtil.generateRandomId(5).length());
		// The message must end with the innermost cause, not the outer exception.
		assertTrue(StringUtil.prettyPrintExceptionMessage(null, new RuntimeException("outer", new Exception("inner")))
				.endsWith("Exception: inner"));
	}
}
