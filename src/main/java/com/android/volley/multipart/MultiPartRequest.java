/*
 * Builds a multipart/form-data body that carries text parameters plus one byte range of a file,
 * for a Volley request whose response parsing is left to subclasses. The constructor fixes the
 * file path, the range (from, lengthOfDataToRead), the file field name and a boundary taken from
 * the current time in seconds. addStringParam fills the text parts, and these must be added before
 * getBody is called. getBody opens the file and calls writeMultiPartChunksToOutStream, which
 * writes every text part, then the file part, then the closing boundary into memory. Reading the
 * range also reports progress to an optional listener.
 */
package com.android.volley.multipart;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public abstract class MultiPartRequest<T> extends Request<T> implements ProgressListener {
    /**
     * Receives parsed results in deliverResponse; may be null, in which case responses are
     * dropped.
     */
    private Response.Listener<T> mListener;

    public static final int TIMEOUT_MS = 30000;
    private static final String TAG = MultiPartRequest.class.getName();
    /**
     * Boundary token in seconds; the Content-Type header uses it bare, while the body lines use
     * boundaryPrefixed.
     */
    private int curTime;
    private String boundaryPrefixed;
    /**
     * Text parts keyed by form field name; a HashMap, so parts are written in hash order, not
     * insertion order.
     */
    private Map<String, MultiPartParam> mMultipartParams = null;
    private String filePath;
    public static final String PROTOCOL_CHARSET = "utf-8"; // default: "utf-8"
    /**
     * Byte offset in the file where the uploaded range starts.
     */
    private int from;
    /**
     * Number of bytes requested from the file; also the size of the read buffer in buildDataPart.
     */
    private int lengthOfDataToRead;
    /**
     * Form field name and filename of the file part, chosen once from isS3.
     */
    private String uploadName;
    public static int UPLOAD_BUFFER_SIZE = 1024 * 1024; // 1 MB
    private boolean isS3;
    private ProgressListener mProgressListener;
    private boolean isFixedStreamingMode;

    public MultiPartRequest(int method, String url, boolean isS3, String filePath, Response.Listener<T> listener, Response.ErrorListener errorListener, int from, int lengthOfDataToRead) {
        super(method, url, errorListener);
        // 30000 ms timeout, one retry, backoff multiplier 1, so a retry waits the same timeout.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1f));

        mListener = listener;
         mMultipartParams=new HashMap<>();
         this.filePath = filePath;
        this.from = from;
        this.lengthOfDataToRead = lengthOfDataToRead;
        this.isS3 = isS3;
        // The file field is named "file" when isS3 is true and "uploaded_file" otherwise; the
        // server side sees only this name.
        if (isS3) {
            uploadName = "file";
        } else {
            uploadName = "uploaded_file";
        }

        // If curTime is 12345, the header says boundary=12345, each part opens with "--12345" and
        // the body ends with "--12345--".
        curTime = (int) (System.currentTimeMillis() / 1000);
        boundaryPrefixed = "--" + curTime;
    }

    /**
     * Writes the file part: boundary, disposition, octet-stream and binary headers, a blank line,
     * then up to length bytes read from offSet.
     */
    private void buildDataPart(OutputStream outputStream, RandomAccessFile byteData, int offSet, int length) throws IOException {
        outputStream.write(getBoundryPrefixed().getBytes("UTF-8"));
        outputStream.write("\r\n".getBytes("UTF-8"));
        outputStream.write(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"", uploadName, uploadName).getBytes("UTF-8"));
        outputStream.write("\r\n".getBytes("UTF-8"));
        outputStream.write("Content-Type: application/octet-stream".getBytes("UTF-8"));
        outputStream.write("\r\n".getBytes("UTF-8"));
        outputStream.write("Content-Transfer-Encoding: binary".getBytes("UTF-8"));
        outputStream.write("\r\n".getBytes("UTF-8"));
        outputStream.write("\r\n".getBytes("UTF-8"));
        // The whole range is held in memory at once, so length bounds the memory used per request.
        byte[] buffer = new byte[length];
        byteData.seek(offSet);
        // read may return fewer than length bytes near the end of file, or -1 at end of file; only
        // bytes actually read are written.
        long len = byteData.read(buffer, 0, length);
        if (len > 0)
            outputStream.write(buffer, 0, (int) len);

        // Reports the end of the requested range, not the bytes read: with offSet 1048576 and
        // length 1048576 it reports 2097152 out of the file's length.
        onProgress((long) (length + offSet), byteData.length());

        outputStream.write("\r\n".getBytes("UTF-8"));
    }

    /**
     * Writes one text part with its own Content-Type, a blank line, the UTF-8 value and a trailing
     * CRLF.
     */
    private void  buildStringPart(OutputStream outputStream, String key, MultiPartParam param) throws IOException {
        outputStream.write(getBoundryPrefixed().getBytes("UTF-8"));
        outputStream.write("\r\n".getBytes("UTF-8"));
        outputStream.write(String.format("Content-Disposition: form-data; name=\"%s\"", key).getBytes("UTF-8"));
        outputStream.write("\r\n".getBytes("UTF-8"));
        outputStream.write(("Content-Type: " + param.contentType).getBytes("UTF-8"));
        outputStream.write("\r\n".getBytes("UTF-8"));
        outputStream.write("\r\n".getBytes("UTF-8"));
        outputStream.write(param.value.getBytes("UTF-8"));
        outputStream.write("\r\n".getBytes("UTF-8"));
    }

    private int lenghtForStringPart(String key, MultiPartParam param) throws IOException {
        int totalBytes = 0;
        totalBytes += getBoundryPrefixed().getBytes("UTF-8").length;
        totalBytes += "\r\n".getBytes("UTF-8").length;
        totalBytes += String.format("Content-Disposition: form-data; name=\"%s\"", key).getBytes("UTF-8").length;
        totalBytes += "\r\n".getBytes("UTF-8").length;
        totalBytes += ("Content-Type: " + param.contentType).getBytes("UTF-8").length;
        totalBytes += "\r\n".getBytes("UTF-8").length;
        totalBytes += "\r\n".getBytes("UTF-8").length;
        totalBytes += param.value.getBytes("UTF-8").length;
        totalBytes += "\r\n".getBytes("UTF-8").length;
        return totalBytes;
    }

    private int lengthForByteDataForOutSteram() throws IOException {
        int totalBytes = 0;
        for (Map.Entry<String, MultiPartParam> entry : getMultipartParams().entrySet()) {
            MultiPartParam part = entry.getValue();
            totalBytes += lenghtForStringPart(entry.getKey(), part);
        }
        totalBytes += lengthForDataPart();

        totalBytes += (getBoundryPrefixed() + "--").getBytes("UTF-8").length;
        totalBytes += "\r\n".getBytes("UTF-8").length;
        return totalBytes;
    }

    /**
     * Length of the file part's headers and line breaks, without the file data itself.
     */
    private int lengthForDataPart() throws IOException {
        int totalByte = 0;
        totalByte += getBoundryPrefixed().getBytes("UTF-8").length;
        totalByte += "\r\n".getBytes("UTF-8").length;
        totalByte += String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"", uploadName, uploadName).getBytes("UTF-8").length;
        totalByte += "\r\n".getBytes("UTF-8").length;
        totalByte += "Content-Type: application/octet-stream".getBytes("UTF-8").length;
        totalByte += "\r\n".getBytes("UTF-8").length;
        totalByte += "Content-Transfer-Encoding: binary".getBytes("UTF-8").length;
        totalByte += "\r\n".getBytes("UTF-8").length;
        totalByte += "\r\n".getBytes("UTF-8").length;
        totalByte += "\r\n".getBytes("UTF-8").length;
        return totalByte;
    }

    /**
     * Emits all text parts first and the file part last, then closes the body with the boundary
     * followed by "--".
     */
    private void writeMultiPartChunksToOutStream(OutputStream outputStream, RandomAccessFile byteData, int offset, int lengthOfDataToRead) throws IOException {
        for (Map.Entry<String, MultiPartParam> entry : getMultipartParams().entrySet()) {
            MultiPartParam part = entry.getValue();
            buildStringPart(outputStream, entry.getKey(), part);
        }
        buildDataPart(outputStream, byteData, offset, lengthOfDataToRead);
        outputStream.write((getBoundryPrefixed() + "--").getBytes("UTF-8"));
        outputStream.write("\r\n".getBytes("UTF-8"));
    }

    /**
     * Every value is sent as text/plain; a repeated key replaces the earlier value. Returns this
     * so calls can be chained.
     */
    public MultiPartRequest<T> addStringParam(String key, String value) {

        mMultipartParams.put(key, new MultiPartParam("text/plain", value));
        return this;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }


    @Override
    public byte[] getBody() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        RandomAccessFile uploadFile = null;
        try {
            File file = new File(filePath);
            // Missing or directory paths raise IOException, which the catch below only logs.
            if (!file.exists()) {
                throw new IOException(String.format("File not found: %s", file.getAbsolutePath()));
            }
            if (file.isDirectory()) {
                throw new IOException(String.format("File is a directory: %s", file.getAbsolutePath()));
            }

            uploadFile = new RandomAccessFile(filePath, "r");
            writeMultiPartChunksToOutStream(outputStream, uploadFile, from, lengthOfDataToRead);

            outputStream.close();

        } catch (IOException e) {
            Log.e(TAG, "MultiPartRequest#getBody: can not write to connection outpustream - " + e.getLocalizedMessage());
        }
        // The file is closed after the try, on both the success and the failure path.
        if (uploadFile != null) {
            try {
                uploadFile.close();
            } catch (IOException e) {
                Log.e(TAG, "MultiPartRequest#getBody: Could not close fileInputStream - " + e.getLocalizedMessage());
            }
        }
        return outputStream.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        // Charset is always utf-8 and the boundary is the bare curTime, matching boundaryPrefixed
        // without its leading dashes.
        return String.format("multipart/form-data; charset=%s; boundary=%s", getProtocolCharset(), getBoundry());
    }


    public int getBoundry() {
        return curTime;
    }

    public String getBoundryPrefixed() {
        return boundaryPrefixed;
    }

    public Map<String, MultiPartParam> getMultipartParams() {
        return mMultipartParams;
    }

    /**
     * Only stored and returned here; nothing in this class reads it to change how the body is
     * built.
     */
    public boolean isFixedStreamingMode() {
        return isFixedStreamingMode;
    }

    @Override
    public void onProgress(long transferredBytes, long totalSize) {
        if (mProgressListener != null)
            mProgressListener.onProgress(transferredBytes, totalSize);
    }

    public void setFixedStreamingMode(boolean fixedStreamingMode) {
        isFixedStreamingMode = fixedStreamingMode;
    }

    public void setOnProgressListener(ProgressListener mProgressListener) {
        this.mProgressListener = mProgressListener;
    }

    public String getProtocolCharset() {
        return PROTOCOL_CHARSET;
    }
}
