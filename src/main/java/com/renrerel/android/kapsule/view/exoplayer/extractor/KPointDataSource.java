/*
 * Reads media through one of two delegates, chosen afresh on each open call. Offline HLS key URLs,
 * as judged by KapsuleViewUtil, go to an OfflineKeyUriDataSource. All other URIs go to a
 * DefaultDataSource whose network branch is an HTTP source using the app's user agent. The chosen
 * delegate is held in currentDataSource from open until close, and read and getUri forward to it,
 * so each open must be matched by a close before the next open.
 */
package com.renrerel.android.kapsule.view.exoplayer.extractor;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.exoplayer.builders.IOfflineHLSPlayer;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class KPointDataSource implements DataSource {
  private static final String TAG = KPointDataSource.class.getName();
  private final DataSource defaultDataSource;
  private DataSource currentDataSource;
  private DataSource offlineKeyDataSource;

  /**
   * @param context A context.
   * @param listener An optional listener.
   * @param hlsplayerRef Supplies the key for offline HLS key URLs.
   */
  public KPointDataSource(Context context, TransferListener listener, IOfflineHLSPlayer hlsplayerRef) {
    Factory baseDataSourceFactory = new DefaultHttpDataSourceFactory(BaseKLibUtil.getKPointUserAgent(), listener);
    defaultDataSource = new DefaultDataSource(context, baseDataSourceFactory.createDataSource());
    // The listener is attached both to the HTTP factory and to the wrapping DefaultDataSource.
    defaultDataSource.addTransferListener(listener);

    offlineKeyDataSource = new OfflineKeyUriDataSource(listener, hlsplayerRef);
  }

  @Override
  public void addTransferListener(TransferListener transferListener) {
    // Listeners added later reach only the default delegate; offline key reads are not reported to
    // them.
    defaultDataSource.addTransferListener(transferListener);
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    // Opening twice without a close in between throws IllegalStateException.
    Assertions.checkState(currentDataSource == null);
    if (KapsuleViewUtil.isOfflineHLSKeyUrl(dataSpec.uri)) {
      currentDataSource = offlineKeyDataSource;
    } else {
      currentDataSource = defaultDataSource;
    }
    return currentDataSource.open(dataSpec);
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    // Valid only between a successful open and close, since currentDataSource is null otherwise.
    return currentDataSource.read(buffer, offset, readLength);
  }

  @Override
  public Uri getUri() {
    return currentDataSource == null ? null : currentDataSource.getUri();
  }

  @Override
  public void close() throws IOException {
    if (currentDataSource != null) {
      try {
        currentDataSource.close();
      } finally {
        // The finally clears the delegate even if its close throws, so the next open still passes
        // the state check.
        currentDataSource = null;
      }
    }
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    // Returns an empty map whatever the delegate received, so HTTP response headers are not
    // exposed.
    return java.util.Collections.emptyMap();
  }
}
