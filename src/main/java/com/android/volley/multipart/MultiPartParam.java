package com.android.volley.multipart;

/**
 * A text part of a multipart request: its content type and value.
 */
public class MultiPartParam
{

	public final String contentType;

	public final String value;

	/**
	 * Both fields are stored as given and cannot change afterwards.
	 */
	public MultiPartParam(final String contentType, final String value)
	{
		this.contentType = contentType;
		this.value = value;
	}

}
