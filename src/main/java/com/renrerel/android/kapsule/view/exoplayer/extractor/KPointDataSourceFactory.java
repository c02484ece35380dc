package com.renrerel.android.kapsule.view.exoplayer.extractor;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.renrerel.android.kapsule.view.exoplayer.builders.IOfflineHLSPlayer;

/**
 * A {@link DataSource.Factory} that produces {@link KPointDataSource} instances.
 */
public final class KPointDataSourceFactory implements DataSource.Factory {
  private static final String TAG = KPointDataSourceFactory.class.getName();
  /**
   * HLS AES-128 keys are 16 bytes. This is both the length reported by open and the number of
   * bytes read copies.
   */
  public static final long HLS_KEY_SIZE = 16;
  private final Context context;
  private final TransferListener transferListener;
  private IOfflineHLSPlayer hlsListener;

  /**
   * @param context A context.
   */
  public KPointDataSourceFactory(Context context, TransferListener listener) {
    // Without a key supplier, sources from this factory must never be asked for offline key URLs,
    // because the key read calls the supplier.
    this(context, listener, null);
  }

  /**
   * @param context A context.
   * @param transferListener An optional listener.
   * @param hlsPlayerRef         An optional listener.
   */
  public KPointDataSourceFactory(Context context, TransferListener transferListener, IOfflineHLSPlayer hlsPlayerRef) {
    // Keeps only the application context, so the data sources do not hold on to the activity.
    this.context = context.getApplicationContext();
    this.transferListener = transferListener;
    this.hlsListener = hlsPlayerRef;
  }

  @Override
  public KPointDataSource createDataSource() {
    // Each call builds a new source with its own HTTP stack and key source.
    return new KPointDataSource(context, transferListener, hlsListener);
  }

}
