/*
 * Decodes one RFB framebuffer-update blob whose rectangles use Tight encoding, and hands each
 * decoded rectangle to the session as a Bitmap. parseBlobRfb first copies the bytes into
 * mDecodedBlob as unsigned ints and reads the update header. It then loops over 12-byte rectangle
 * headers, parses each into frameBuffer, and runs handleTightPng on the body that follows. All
 * readers share the cursor mRQi, and only initValues resets it, so initValues must be called
 * before each parseBlobRfb.
 */
package com.renrerel.mobile.android.appsharelib.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.renrerel.android.basekvlib.interfaces.as.IAppshareSession;

import java.io.ByteArrayInputStream;

public class ASTightVncRfbParser {
	private IAppshareSession asSession;
	private static final String TAG = ASTightVncRfbParser.class.getCanonicalName();
	/**
	 * The current blob, one int per byte in 0..255; every read helper indexes it through mRQi.
	 */
	private int 		mDecodedBlob[];
    /**
     * Read cursor into mDecodedBlob, advanced by each read and reset only by initValues.
     */
    private int 		mRQi;
    /**
     * Geometry and encoding of the rectangle being decoded, plus how many rectangles remain in the
     * update.
     */
    private FrameBuffer 		frameBuffer;

    public ASTightVncRfbParser( IAppshareSession session ) {
		this.asSession = session;
		frameBuffer = new FrameBuffer();
	    // A zero count makes the first handleTightPng call allocate the images array.
	    frameBuffer.imageCount = 0;
    }

    /**
     * Replaces mDecodedBlob with the blob widened to unsigned values, so byte -1 becomes 255; the
     * read cursor is left where it was.
     */
    private void convertFromByteToUnsignedInt( byte[] bits ) {
        int[] unsigned = new int[ bits.length ];
        mDecodedBlob = new int[ bits.length ];
		int temp = 0;

		for ( int i = 0; i < bits.length; i++ ) {
            temp = (int) bits[ i ];
            unsigned[ i ] = temp & 0xff;

            // Adding values
            mDecodedBlob[ i ] = 0;
            mDecodedBlob[ i ] += unsigned[ i ];
        }
    }

    /**
     * Reads the Tight compact length: up to three bytes, seven value bits each, where a set high
     * bit means another byte follows and the third byte adds all eight bits. Returns [bytes
     * actually used, length]. Three bytes are always consumed, so the caller rewinds the unused
     * ones. Example: 0x90 0x4E gives top 2 and length 0x10 + (0x4E << 7) = 10000.
     */
    private int[] getImageDataLength() {
        int[] val = new int[3];
        val[0] = readUnsignedByte();
        val[1] = readUnsignedByte();
        val[2] = readUnsignedByte();

        int top = 0;
        int mul = 0;
        if ((val[0] & 0x80) != 0) {
        	top = 2;
        	mul += (val[0] & 0x7F);
        	if ((val[1] & 0x80) != 0) {
        		++top;
        		mul += ((val[1] & 0x7F) << 7);
        		mul += ((val[2]) << 14);
        	} else {
        		mul += ((val[1]) << 7);
        	}
        } else {
        	top = 1;
        	mul += val[0];
        }
        val[0] = top;
        val[1] = mul;
        return val;
    }

	/**
	 * Narrows each value back to a signed byte, so 200 becomes -56, restoring the original bit
	 * pattern for the image decoder.
	 */
	private byte[] convertToByte( int[] bits ) {
        byte[] unsigned = new byte[ bits.length ];
        for ( int i = 0; i < bits.length; i++ ) {
            unsigned[i] = (byte) bits[i];
        }
        return unsigned;
    }

    /**
     * BitmapFactory.decodeStream returns null when the bytes are not a decodable image.
     */
    private Bitmap getJpegPng( byte[] imageBits ) {
        return BitmapFactory.decodeStream( new ByteArrayInputStream( imageBits ) );
    }
    
    /**
     * Decodes the Tight body of the current rectangle and draws it at frameBuffer.x, y. Returns
     * false only when the JPEG/PNG data runs past the blob end, which happens before rectCount is
     * decremented. Other compression types read nothing further and still count as handled.
     */
    public boolean handleTightPng ( long timestamp ) {
    	
		int[] Qbytes;
		if (frameBuffer.imageCount == 0 ) {
			// create the bitmap array of the frame buffer
			frameBuffer.images = new Bitmap[10];
		}

		/* read compression control byte */
		int  ccb = readUnsignedByte( );
		// Only the high nibble selects the compression; the low nibble is ignored here.
		final int compressType = ccb >> 4;

		switch (compressType) {
	        case 8: {/* 1000, typically special use (filledRect) */
                // Two bytes of fill colour in little-endian RGB565, painted across the whole
                // rectangle.
                Qbytes = shiftrQBytes( 2 );
                int color[] = toColor( Qbytes );
				Bitmap bitmap = Bitmap.createBitmap(
					frameBuffer.width, frameBuffer.height, Bitmap.Config.ARGB_8888);
				int paintColor = Color.rgb(
						color[0],
						color[1],
						color[2]);
				bitmap.eraseColor(paintColor);
				asSession.drawFrameUpdate(
						bitmap, frameBuffer.x, frameBuffer.y, timestamp);
	        }	break ;

	        case 9: case 11: { /* 1001, 1011 JPEG or PNG compression */
                int [] imageLengthInfo = getImageDataLength( );
                /*
                 * Rolling back the extra bytes read for the image
                 * Length
                 */
                int toRollBack = 3 - imageLengthInfo[0];
                // Example: a one-byte length leaves two bytes read ahead, so the cursor steps back
                // by two to the start of the image data.
                mRQi = ( mRQi - toRollBack );
                Qbytes = shiftrQBytes(imageLengthInfo[1]);
                if (Qbytes == null) {
                    return false;
                }
                try {
                    byte[] compressedValue = convertToByte(Qbytes);
                    // If decoding fails, bitmapImage is null and the scaling that follows throws;
                    // the catch logs it and the rectangle is not drawn.
                    Bitmap bitmapImage = getJpegPng(compressedValue);
                    // For image placement set the frameBuffer coordinates and dimensions
                     Bitmap sizedBitmap = Bitmap.createScaledBitmap(bitmapImage, frameBuffer.width, frameBuffer.height, true);
                     asSession.drawFrameUpdate( sizedBitmap, frameBuffer.x, frameBuffer.y, timestamp );
                } catch ( Exception ne ) {
                    Log.d( TAG, "Null pointer Somewhere" );
                }
	        }	break;
        }
		   
		// Reached for every compression type, so a rectangle counts as done even when nothing was
		// drawn.
		frameBuffer.rectCount--;

		return true;
    }

	/**
	 * Unpacks little-endian RGB565 into 0..255 channels by scaling each field to its maximum.
	 * Example: bytes [0x00, 0xF8] give 0xF800, so r = 31/31*255 = 255, g = 0 and b = 0, which is
	 * red.
	 */
	private int[] toColor(int[] bytes) {
		int b1 = (bytes[1]&0xff)<<8;
		int b2 = bytes[0] & 0xff;
		int val = b1|b2;
		int mask1 = 0xF800;
		int r = (int)(((val & mask1) >> 11)/31f*255);
		int mask2 = 0x07E0;
		int g = (int)(((val & mask2) >> 5)/63f*255);
		int mask3 = 0x001F;
		int b = (int)((val & mask3) /31f * 255);
		return new int[]{r,g,b};
	}

	/**
	 * Copies the next length values and advances the cursor; if fewer remain, it returns null
	 * without moving the cursor.
	 */
	private int[] shiftrQBytes( int length ) {
		if (mRQi + length > mDecodedBlob.length) {
            /* No enough data in buffer */

            return null;
        }

        int rep[] = new int[ length ];
        for ( int i = 0; i < length; i++ ) {
            rep[ i ] = mDecodedBlob[ mRQi++ ];
        }
        return rep;
    }

    /**
     * Unlike shiftrQBytes, this checks no bound, so reading past the blob end throws
     * ArrayIndexOutOfBoundsException.
     */
    private int readUnsignedByte( ) {
        return mDecodedBlob[ mRQi++ ];
    }
    
    /**
     * Resets rectangle state and the read cursor; parseBlobRfb does not reset mRQi itself, so call
     * this before each new blob.
     */
    public void initValues( ) {
    	frameBuffer.encoding = 0;
		frameBuffer.height = 0;
		frameBuffer.width = 0;
		frameBuffer.y = 0;
		frameBuffer.x = 0;
		mRQi = 0;
    }
    
    /**
     * Reads the update header (message type, padding, big-endian rectangle count), then decodes
     * rectangles until the count reaches zero, a 12-byte header can't be read, or the
     * last-rectangle marker appears. Always returns true.
     */
    public boolean parseBlobRfb( long timestamp, byte[] msgObject ) {

        // Covert byte array to unsigned int
        convertFromByteToUnsignedInt( msgObject );

        int messageType = readUnsignedByte( );
        int padding = readUnsignedByte();
        frameBuffer.rectCount = readUnsignedShort();
        frameBuffer.subRects = 0;

        while ( frameBuffer.rectCount > 0 && parseRectangleMainHeader ( shiftrQBytes( 12 ) ) ) {

            // Encoding 7 is RFB Tight. Any other encoding, or a failed decode, is logged, and the
            // loop reads the next 12 bytes as another header without decrementing rectCount.
            if ( frameBuffer.encoding == 7 && handleTightPng( timestamp ) ) {
                continue;
            }
            Log.w( TAG, "parseBlobRfb: invalid encoding scheme found for frame : " + timestamp );
        }
        
        return true;
    }

    private boolean parseRectangleMainHeader( int [] rectangle ) {
        if ( rectangle == null ) {
            return false;
        }

        // x, y, width and height are big-endian 16-bit values; the encoding is a signed 32-bit
        // value.
        frameBuffer.x = ( rectangle[ 0 ] << 8 ) + rectangle[ 1 ];
        frameBuffer.y = ( rectangle[ 2 ] << 8 ) + rectangle[ 3 ];
        frameBuffer.width = ( rectangle[ 4 ] << 8 ) + rectangle[ 5 ];
        frameBuffer.height = ( rectangle[ 6 ] << 8 ) + rectangle[ 7 ];
        frameBuffer.encoding = ( rectangle[ 8 ] << 24 ) + ( rectangle[ 9 ] << 16 ) + ( rectangle[ 10 ] << 8 ) + rectangle[ 11 ];

        // last rectangle marker ends the update
        if ( frameBuffer.encoding == -224 ) {
            frameBuffer.rectCount = 0;
            return false;
        }

        return true;
    }

    private int readUnsignedShort( ) {
        // Java evaluates the left operand first, so the first byte read is the high byte; for
        // example, 0x01 0x2C gives 300.
        return ( mDecodedBlob[mRQi++] << 8 ) + mDecodedBlob[mRQi++];
    }
}
