/*
 * Reads appshare metadata and frame bytes from a local file whose appshare section starts at a
 * given offset. The section begins with an 8-byte big-endian metadata length and 8 further bytes,
 * followed by the metadata JSON and then the binary frame data. createAsTxtMap reads the JSON and
 * records where the binary part begins. getBlobForCurrentTime then looks up a frame's [offset,
 * length] and reads those bytes through mOkapTempRas. initializeReader runs createAsTxtMap, so it
 * must be called before any blob is fetched.
 */
package com.renrerel.mobile.android.appsharelib.reader;

import android.util.Log;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.basekvlib.api.as.ASFrameUpdate;
import com.renrerel.android.basekvlib.pojos.KapsuleASIndex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import lombok.SneakyThrows;

import org.json.JSONArray;

public class ASReaderLocal extends ASReader {

    private static final String TAG = ASReaderLocal.class.getCanonicalName();
    /**
     * Width of each big-endian length field at the start of the appshare section.
     */
    private static final int FIXED_OFFSET_LENGTH = 8;
    private FileInputStream mOkapFis; // fis - for reading the appshare
    // byte[] as string
    private RandomAccessFile mOkapTempRas; // binary data of appshare
    private String mOkapFilePath;
    /**
     * Distance from the section start to the binary data: the metadata length plus the two 8-byte
     * fields.
     */
    private int mOkapASBinPointer; // offset of the binary appshare data
    // after the metadata
    private int mOkapASChunkOffset; // offset of the appshare chunk in the file


    /**
     * Lombok's SneakyThrows lets the FileNotFoundException from opening the file propagate without
     * a throws clause.
     */
    @SneakyThrows
    public ASReaderLocal(KapsuleASIndex index, String filePath, long asOffset) {
        super ( index );
        this.mOkapFilePath = filePath;
        this.mOkapASChunkOffset = (int) asOffset;
        this.mOkapFis = new FileInputStream( filePath );
        this.mOkapTempRas = new RandomAccessFile ( new File( filePath ), "r" );
        Log.i(TAG, "ASReaderLocal: initialized");
    }

    /**
     * Accumulates the first eight bytes big-endian; for example, 00 00 00 00 00 00 01 F4 gives
     * 500.
     */
    private long getLongFromByteArray( byte[] b ) {
        long value = 0L;
        for ( int i = 0; i < FIXED_OFFSET_LENGTH; i++ ) {
            value = ( value << 8 ) + ( b[ i ] & 0xff );
        }
        return value;
    }

    @Override
    public void createAsTxtMap ( String ignored ) {
        byte[] Lenbuf = new byte[ FIXED_OFFSET_LENGTH ];
        byte[] fisbuf;
        String ok_exe_Path = mOkapFilePath;
        int toskip = 0;

        File file = new File( ok_exe_Path );
        try {
            FileInputStream fis = new FileInputStream( file );
            fis.skip ( mOkapASChunkOffset );

            fis.read( Lenbuf, 0, FIXED_OFFSET_LENGTH ); // metadata length
            long readLength = getLongFromByteArray( Lenbuf );

            // The second 8-byte field is skipped; only the first one gives the length.
            fis.skip( FIXED_OFFSET_LENGTH );

            fisbuf = new byte[ (int) readLength ];

            fis.read( fisbuf, 0, (int) readLength );
            fis.close( );

            String result = new String( fisbuf, "UTF-8" );
            // Example: a 500-byte metadata block puts the binary data 516 bytes after the section
            // start.
            toskip = (int) ( readLength + (2 * FIXED_OFFSET_LENGTH) );
            mOkapASBinPointer = toskip;
            mOkapFis.skip( toskip );

            super.createAsTxtMap( result );
        } catch ( FileNotFoundException e1 ) {
            Log.w( TAG, "createAsTxtMap - " + e1.getLocalizedMessage() );
        } catch ( IOException e ) {
            Log.w( TAG, "EcreateAsTxtMap - " + e.getLocalizedMessage() );
        }
        Log.i(TAG, "createAsTxtMap: created");
    }

    @SneakyThrows
    @Override
    public byte[] getBlobForCurrentTime ( long currentTime ) {

        JSONArray blobLocation;
        byte[] blobBytes = null;
        ASFrameUpdate okapASFrameUpdate;
        if ( frames == null ) {
            // details null
            return null;
        }
        okapASFrameUpdate = frames.get( currentTime );
        if ( okapASFrameUpdate == null ) {
            return null;
        }
        if ( okapASFrameUpdate.getInfo( ) == null ) {
            // blob null
            return null;
        }
        String blob = frames.get( currentTime ).getInfo( ).getBlob();
        if ( blob == null || blob.equalsIgnoreCase("null") ) {
            return null;
        }
        // blob holds the offset and length of the frame data
        blobLocation = new JSONArray( blob );
        Long frameOffset = (long) blobLocation.getInt( 0 );
        int frameLength = blobLocation.getInt( 1 );
        // Frame offsets are relative to the binary data; for example, a section at 1000, a binary
        // pointer of 516 and a frame offset of 20 give file position 1536.
        int skipLength = (int)( frameOffset + mOkapASChunkOffset + mOkapASBinPointer );
        // read the file with frameLength and
        // frameOffset
        blobBytes = new byte[ frameLength ];
        mOkapTempRas.seek( skipLength );
        mOkapTempRas.read( blobBytes, 0, frameLength );
        return blobBytes;
    }

    @SneakyThrows
    @Override
    public void initializeReader(KPointConfig config) {
        createAsTxtMap( "as.txt" );
        // mOkapTempRas.seek in getBlobForCurrentTime is absolute, so this skip does not change
        // where blobs are read.
        mOkapFis.skip( mOkapASChunkOffset );
        mOkapTempRas.skipBytes( mOkapASChunkOffset );
    }

    /**
     * No-op: blobs are read directly from the file on each getBlobForCurrentTime call.
     */
    @Override
    public void prefetch(long time) {

    }

    @Override
    public void switchFile(Long ts) {
        /* pass */
    }

    @Override
    public void fetch(long seekTS) {
        /* pass */
    }

    @Override
    public void resetForASSeek ( long time ){
        /* pass */
    }
    @Override
    public void pausePrefetch(boolean pause){
        /* pass */
    }
}
