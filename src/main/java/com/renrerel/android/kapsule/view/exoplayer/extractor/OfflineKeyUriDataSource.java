package com.renrerel.android.kapsule.view.exoplayer.extractor;

import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.exoplayer.builders.IOfflineHLSPlayer;

import java.io.IOException;

/**
 * Serves an HLS key from memory instead of reading it from a URI. open reports HLS_KEY_SIZE bytes
 * for key URLs. The first read decodes the listener's Base64 string and copies 16 bytes into the
 * buffer; later reads report end of input. The read flag, reset by each open, limits each open to
 * a single chunk.
 */
public class OfflineKeyUriDataSource implements DataSource {
  private static final String TAG = OfflineKeyUriDataSource.class.getName();
  private Uri uri;
  private IOfflineHLSPlayer hlsListener;
  private boolean read = false;

  /**
   * The transfer listener is not stored, so key reads are never reported.
   */
  public OfflineKeyUriDataSource(TransferListener listener, IOfflineHLSPlayer hlsPlayerRef) {
    this.hlsListener = hlsPlayerRef;
  }

  @Override
  public void addTransferListener(TransferListener transferListener) {
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    uri = dataSpec.uri;
    // Resetting the flag lets the key be served again after the source is reopened.
    read = false;
    if (KapsuleViewUtil.isOfflineHLSKeyUrl(uri)) {
      return KPointDataSourceFactory.HLS_KEY_SIZE;
    }
    return C.LENGTH_UNSET;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    if (read) {
      return C.RESULT_END_OF_INPUT;
    }
    String currentHlsKey = hlsListener.getOfflineHlsKeyForCurrentPlay();
    // The decoded key must hold at least 16 bytes, or the copy below throws; for example, a
    // 24-character padded Base64 string decodes to exactly 16.
    byte[] keyBytes = Base64.decode(currentHlsKey, Base64.DEFAULT);
    for (int i = 0; i < KPointDataSourceFactory.HLS_KEY_SIZE; i++) {
      buffer[i] = keyBytes[i];
    }
    read = true;
    // Always 16, the full key, so a single read call supplies the whole length that open reported.
    return (int) KPointDataSourceFactory.HLS_KEY_SIZE;
  }

  @Override
  public Uri getUri() {
    return uri;
  }

  @Override
  public void close() throws IOException {
    // Only the URI is cleared here; the read flag is reset by the next open instead.
    uri = null;
  }
}
