/*
 * Runnable that carries one appshare frame blob and its timestamp to the session on whichever
 * thread runs it. When the blob is null it sends the session a frame update of null with -1
 * values. Otherwise it builds a new parser bound to the session, initialises it and parses the
 * blob, and that parser stays reachable through the getter.
 */
package com.renrerel.mobile.android.appsharelib.tasks;

import android.util.Log;

import com.renrerel.android.basekvlib.interfaces.as.IAppshareSession;
import com.renrerel.mobile.android.appsharelib.parser.ASTightVncRfbParser;

/**
 * Encapsulate and asynchronously trigger @ASTightVncRfbParser
 */
public class ASParserTask implements Runnable {
    private static final String TAG = ASParserTask.class.getName();
    private byte[] mAsBlob;
    private long mTSForCurrentAsFrame;
    private ASTightVncRfbParser mRfbParser;
    
    private IAppshareSession asSession;
    
    public ASParserTask(IAppshareSession asSession,long pTsPerFrame, byte[] pBlob) {
        this.asSession = asSession;
        
        mTSForCurrentAsFrame = pTsPerFrame;
        mAsBlob = pBlob;
    }
    
    
    public ASTightVncRfbParser getmRfbParser() {
        return mRfbParser;
    }


    @Override
    public void run() {
        // Without a session neither branch has anything to report to, so the task returns without
        // doing anything.
        if (asSession == null) return;
        
        /**
         * Already reached last frame ?
         * If yes, must be a redundant call
         */
        if (mAsBlob == null) {
            // A failure of this end-of-frames signal is only logged as a warning, so run does not
            // throw from this branch.
            try {
                asSession.drawFrameUpdate(null, -1, -1, -1L);
            } catch (Exception e) {
                Log.w(TAG, "ASParserTask#run - " + e.getLocalizedMessage());
            }
        } else {    
            /**
             * Have frame to handle
             * Initiate Parser and parse
             * 
             */
            mRfbParser = new ASTightVncRfbParser(asSession);
            mRfbParser.initValues();
            mRfbParser.parseBlobRfb(mTSForCurrentAsFrame, mAsBlob);
        }

    }


	public void setmRfbParser(ASTightVncRfbParser mRfbParser) {
		this.mRfbParser = mRfbParser;
	}

}
