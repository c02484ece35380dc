package com.android.volley.multipart;

/**
 * The boundary that separates the parts of a multipart body.
 */
public class Boundary
{

	/**
	 * The text given to the constructor, returned as is, null included.
	 */
	private final String boundary;

	public Boundary(final String boundary)
	{
		this.boundary = boundary;
	}

	public String getBoundary()
	{
		return boundary;
	}

}
