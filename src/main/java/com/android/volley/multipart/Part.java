/*
 * A multipart body piece that writes itself and reports its length per boundary.
 */
package com.android.volley.multipart;

import java.io.OutputStream;

public interface Part
{

	void writeTo(OutputStream out, Boundary boundary);

	long getContentLength(Boundary boundary);

}
