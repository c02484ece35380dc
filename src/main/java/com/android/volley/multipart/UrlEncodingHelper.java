package com.android.volley.multipart;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helper class for url encoding.
 *
 */
public class UrlEncodingHelper {

	/**
	 * Percent encodes the given value for application/x-www-form-urlencoded.
	 * @param value the value to encode
	 * @param encoding the charset name, or null for ISO-8859-1
	 * @return percent encoded value
	 */
	public static String encode(final String value, final String encoding)
	{
		try
		{
			// URLEncoder turns spaces into "+", as form encoding expects, not "%20".
			return URLEncoder.encode(value, encoding != null ? encoding : "ISO-8859-1");
		}
		catch (final UnsupportedEncodingException e)
		{
			// An unknown charset name becomes an unchecked exception, so callers need not catch
			// the checked one.
			throw new IllegalArgumentException(e);
		}
	}

	private UrlEncodingHelper()
	{
	}

}
