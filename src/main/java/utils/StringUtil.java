/*
 * Static string helpers for placeholder substitution, exception formatting, EUC-KR conversion,
 * blank and error-word checks, gzip round trips and Blob conversion. The class keeps no state of
 * its own besides constant patterns, and each method builds its result from its arguments.
 */
package utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.text.StrSubstitutor;

/**
 * <pre>
 * 
 * StringUtil class
 * 
 * </pre>
 * 
 */
public class StringUtil {

	private static final String NULL_STRING = "null";

	public static String replacePlaceHolder(Map properties,
			String placeHolderPrefix, String placeHolderSuffix, String source) {

		// Line breaks and tabs become spaces before substitution, and a null source returns null.
		source = source != null ? removeNewLine(source) : null;

		if (source != null) {
			StrSubstitutor sub = new StrSubstitutor(properties,
					placeHolderPrefix, placeHolderSuffix);
			// For example, with prefix "${", suffix "}" and the map {a=1}, "x=${a}" becomes "x=1";
			// unknown keys stay as written.
			return sub.replace(source);
		}
		return null;
	}

	public static String prettyPrintExceptionMessage(String message,
			Exception e) {
		String exceptionMessage = e.getMessage();
		String rootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
		// ExceptionUtils gives "ClassName: message" for the deepest cause; if that text already
		// carries a "(root cause)" marker from earlier formatting, it is dropped so the markers do
		// not nest.
		if (rootCauseMessage.contains("(root cause)"))
			rootCauseMessage = "";
		return new StringBuilder(String.valueOf(exceptionMessage))
				.append("\n <p>(root cause)<p>\n").append(rootCauseMessage)
				.toString();
	}

	/**
	 * <pre>
	 * [설명]
	 * Convert Exception Object to Stack Trace String
	 * [/설명]
	 * </pre>
	 * 
	 * @param e
	 * @return
	 */
	public static String getStackTrace(Exception e) {
		// Also prints the trace to standard error before building the string.
		e.printStackTrace();
		String result = null;
		StringWriter stw = new StringWriter();
		PrintWriter pw = new PrintWriter(stw);
		e.printStackTrace(pw);
		// The round trip through EUC-KR replaces characters that the encoding cannot hold with
		// '?'.
		result = StringUtil.newKrString(stw.toString());
		IOUtils.closeQuietly(stw);
		IOUtils.closeQuietly(pw);
		return result;
	}

	/**
	 * <pre>
	 * 
	 * ByteArrayOutputStream을 EUC-KR로 인코딩 한다.
	 * @param stream ByteArrayOutputStream
	 * @return EUC-KR
	 * 
	 * </pre>
	 */
	public static String byteArrayToKrString(ByteArrayOutputStream stream) {
		try {
			return stream.toString("EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return stream.toString();
		}
	}

	/**
	 * <pre>
	 * 
	 * 문자열을 EUC-KR로 변환함
	 * @param str
	 * @return
	 * 
	 * </pre>
	 */
	public static String newKrString(String str) {
		try {
			return new String(str.getBytes("EUC-KR"), "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str;
		}
	}

	/**
	 * <pre>
	 * 
	 * blank 여부를 검사합니다.
	 * @param source
	 * @return
	 * 
	 * </pre>
	 */
	public static boolean isBlank(String source) {
		// True for null, empty and whitespace-only text, and for the word "null" in any case with
		// surrounding spaces, such as " NULL ".
		if (source != null && "null".equalsIgnoreCase(source.trim())
				|| StringUtils.isBlank(source))
			return true;
		return false;
	}

	/**
	 * <pre>
	 * 
	 * 개행문자 제거
	 * @param in
	 * @return
	 * 
	 * </pre>
	 */
	public static String removeNewLine(String in) {
		// "\r" is tried before "\r\n", so "a\r\nb" becomes "a  b" with two spaces.
		return in.replaceAll("(\\r|\\n|\\r\\n|\t)", " ");
	}

	public static List<String> commaSequenceToList(String commaSequence) {
		List<String> result = new ArrayList<String>();
		// split drops trailing empty fields but keeps inner ones, so "a, b,,c," gives [a, b, "",
		// c].
		for (String sec : commaSequence.split(",")) {
			result.add(sec.trim());
		}
		return result;
	}
	
	public static String generateRandomId(int size) {
		// For size 3, min is 100 and max is 999, so nextInt(900) + 100 falls in 100..999; size 1
		// gives 1..9.
		int min = (int) Math.pow(10, size - 1);
		int max = (int) Math.pow(10, size) - 1;
		Random rand = new Random();
		return String.valueOf(rand.nextInt((max - min) + 1) + min);
	}
	

	private static String ERR_PATTERN_ERROR = "error";
	private static String ERR_PATTERN_EXCEPTION = "exception";

	/**
	 * checks whether the text contains "error" or "exception", ignoring case
	 * @param source
	 * @return
	 */
	public static boolean containsError(String source) {
		if (source != null) {
			// This is a plain substring test, so "no errors" or "ExceptionHandler" also counts as
			// an error.
			String temp = source.toLowerCase();
			if (temp.contains(ERR_PATTERN_ERROR)
					|| temp.contains(ERR_PATTERN_EXCEPTION))
				return true;
		}
		return false;
	}

	public static String[] toArray(String... values) {
		return values;
	}


	/**
	 * 맨 마지막 글자를 삭제 한다.
	 * @param source
	 * @return
	 */
	public static String deleteLastChar(String source) {
		// Empty input is returned unchanged, and null throws NullPointerException.
		if (source.length() > 0)
			return source.substring(0, source.length() - 1);
		return source;
	}

	/**
	 * un gzip
	 * @param source
	 * @return
	 */
	public static String ungzip(byte [] source){
		BufferedReader in = null;
		StringBuilder buff = new StringBuilder();
		try {
			in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(source))));
			String line = null;
			while((line = in.readLine()) != null){
				buff.append(line).append(StringConsts.NEW_LINE);
			}
			// Removes the final character of the last NEW_LINE appended.
			if (buff.length() > 0)
				buff.deleteCharAt(buff.length()-1);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}finally{
			IOUtils.closeQuietly(in);
		}
		return buff.toString();
	}

	/**
	 * gzip
	 * @param source
	 * @return
	 */
	public static byte [] gzip(String source){

		byte [] sourceByte = source.getBytes();

		BufferedOutputStream out = null;
		java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
		try {
			out = new BufferedOutputStream(new GZIPOutputStream(bout));
			out.write(sourceByte);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}finally{
			// Closing flushes the buffer and makes GZIPOutputStream write its trailer, which must
			// happen before bout is read below.
			IOUtils.closeQuietly(out);
		}
		return bout.toByteArray();
	}

	/**
	 * sql.Blob -> binary
	 * @param blobData
	 * @return
	 */
	public static byte[] blobToBinary(Blob blobData) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		InputStream in = null;
		try {
			in = blobData.getBinaryStream();
			int n = 0;
			// read returns -1 only at end of stream, so a zero-length read just loops again.
			while ((n = in.read(buf)) >= 0) {
				baos.write(buf, 0, n);
			}
			in.close();
			baos.close();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return baos.toByteArray();
	}

	/**
	 * binary -> sql.Blob
	 * @param byteData
	 * @return
	 */
	public static Blob binaryToBlob(byte[] byteData) {

		Blob blob = null;
		try {
			// On SQLException the trace is printed and null is returned.
			blob = new SerialBlob(byteData);
		} catch (SQLException e) {

			e.printStackTrace();
		}

		return blob;
	}

}
