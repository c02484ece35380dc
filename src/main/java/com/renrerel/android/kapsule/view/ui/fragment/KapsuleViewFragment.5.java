package com.renrerel.android.kapsule.view.ui.fragment;

import android.graphics.Color;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.exoplayer2.PlaybackParameters;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.interfaces.IKapsuleStateManager;
import com.renrerel.android.basekvlib.interfaces.KapsuleViewer;
import com.renrerel.android.basekvlib.listeners.IKapsuleMediaListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleObjectStateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleTimeUpdateListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.exoplayer.KapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.listeners.IKPointLiveKapsuleStreamsListener;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewArtifactHelperListener;
import com.renrerel.android.kapsule.view.ui.listeners.IKapsuleViewGestureListener;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import java.util.HashMap;

public class KapsuleViewFragment extends BaseKPointFragment
        implements IKapsuleViewSessionListener, IKapsuleTimeUpdateListener, IKapsuleViewArtifactHelperListener,
        View.OnClickListener, IKapsuleViewTimelineSyncListener, ISearchInKapsuleHelperListener,
        IKapsuleViewGestureListener, View.OnTouchListener,
        IKapsuleMediaListener, IKapsuleMediaPlayerListener, IKPointSendReportListener, IKPointLiveKapsuleListener, IKPointLiveKapsuleStreamsListener, IOnKapsuleVismarkClickedListener,
        OnResolutionSelect, GetSavedListListener, IKapsuleTileAdapterListener {

    // Media player instance
    private KapsuleMediaPlayer mKapMediaPlayer = null;

    // KPointUI Variables
    private IKapsuleStateManager mKapsuleStateManager;

    // Listeners
    private IKapsuleObjectStateListener mKapsuleObjectStateListener;


    // KapsuleViewer
    private KapsuleViewer mKapsuleViewer;

    private RelativeLayout speedLayout;
    private RelativeLayout closeCaptionLayout;
    private RelativeLayout kpoint_kapsule_view_setting_layout;
    private ImageView closeSettingBox;
    private TextView speed2x;
    private TextView reportText;
    private ImageView sendReportForView;
    private TextView speed125x;
    private TextView speed15x;
    private TextView speed1x;
    private TextView speed05x;
    private TextView speed75x;
    private boolean isVideoReport;
    private IMauManager mauManager;

    private TextureView mMediaKapTextureView;

    private void initSettingView() {
        kpoint_kapsule_view_setting_layout = (RelativeLayout) getView().findViewById(R.id.kpoint_kapsule_view_setting_layout);
        speedLayout = (RelativeLayout) getView().findViewById(R.id.speedLayout);
        closeCaptionLayout = (RelativeLayout) getView().findViewById(R.id.closeCaptionLayout);
        if (mauManager.getKPointConfig().getKPointDomainPreferences().getSpeed_controls_enabled() == 0) {
            speedLayout.setVisibility(View.GONE);
        }
        speed2x = (TextView) getView().findViewById(R.id.speed2x);

        // Each speed option highlights itself, resets the others and applies its playback speed
        speed2x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed2x.setTextColor(Color.parseColor("#0066DC"));
                speed2x.setBackgroundResource(R.drawable.round_corner_for_setting_layout);
                PlaybackParameters param = new PlaybackParameters(2);
                mKapMediaPlayer.setPlaybackParameters(param);
                speed1x.setTextColor(Color.WHITE);
                speed1x.setBackgroundResource(0);
                speed05x.setTextColor(Color.WHITE);
                speed05x.setBackgroundResource(0);
                speed75x.setTextColor(Color.WHITE);
                speed75x.setBackgroundResource(0);
                speed125x.setTextColor(Color.WHITE);
                speed125x.setBackgroundResource(0);
                speed15x.setTextColor(Color.WHITE);
                speed15x.setBackgroundResource(0);
            }
        });

        speed125x = (TextView) getView().findViewById(R.id.speed1_25x);
        speed15x = (TextView) getView().findViewById(R.id.speed1_5x);
        speed1x = (TextView) getView().findViewById(R.id.speed1x);
        speed05x = (TextView) getView().findViewById(R.id.speed0_5x);
        speed75x = (TextView) getView().findViewById(R.id.speed0_75x);
        speed125x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed125x.setTextColor(Color.parseColor("#0066DC"));
                speed125x.setBackgroundResource(R.drawable.round_corner_for_setting_layout);
                speed1x.setTextColor(Color.WHITE);
                speed1x.setBackgroundResource(0);
                speed05x.setTextColor(Color.WHITE);
                speed05x.setBackgroundResource(0);
                speed75x.setTextColor(Color.WHITE);
                speed75x.setBackgroundResource(0);
                speed2x.setTextColor(Color.WHITE);
                speed2x.setBackgroundResource(0);
                speed15x.setTextColor(Color.WHITE);
                speed15x.setBackgroundResource(0);
                PlaybackParameters param = new PlaybackParameters(1.25f);
                mKapMediaPlayer.setPlaybackParameters(param);
            }
        });
        speed75x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed75x.setTextColor(Color.parseColor("#0066DC"));
                speed75x.setBackgroundResource(R.drawable.round_corner_for_setting_layout);
                speed1x.setTextColor(Color.WHITE);
                speed1x.setBackgroundResource(0);
                speed05x.setTextColor(Color.WHITE);
                speed05x.setBackgroundResource(0);
                speed125x.setTextColor(Color.WHITE);
                speed125x.setBackgroundResource(0);
                speed2x.setTextColor(Color.WHITE);
                speed2x.setBackgroundResource(0);
                speed15x.setTextColor(Color.WHITE);
                speed15x.setBackgroundResource(0);
                PlaybackParameters param = new PlaybackParameters(0.75f);
                mKapMediaPlayer.setPlaybackParameters(param);
            }
        });
        speed05x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed05x.setTextColor(Color.parseColor("#0066DC"));
                speed05x.setBackgroundResource(R.drawable.round_corner_for_setting_layout);
                speed1x.setTextColor(Color.WHITE);
                speed1x.setBackgroundResource(0);
                speed125x.setTextColor(Color.WHITE);
                speed125x.setBackgroundResource(0);
                speed75x.setTextColor(Color.WHITE);
                speed75x.setBackgroundResource(0);
                speed2x.setTextColor(Color.WHITE);
                speed2x.setBackgroundResource(0);
                speed15x.setTextColor(Color.WHITE);
                speed15x.setBackgroundResource(0);
                PlaybackParameters param = new PlaybackParameters(0.5f);
                mKapMediaPlayer.setPlaybackParameters(param);
            }
        });
        speed15x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed15x.setTextColor(Color.parseColor("#0066DC"));
                speed15x.setBackgroundResource(R.drawable.round_corner_for_setting_layout);
                speed1x.setTextColor(Color.WHITE);
                speed1x.setBackgroundResource(0);
                speed05x.setTextColor(Color.WHITE);
                speed05x.setBackgroundResource(0);
                speed75x.setTextColor(Color.WHITE);
                speed75x.setBackgroundResource(0);
                speed2x.setTextColor(Color.WHITE);
                speed2x.setBackgroundResource(0);
                speed125x.setTextColor(Color.WHITE);
                speed125x.setBackgroundResource(0);
                PlaybackParameters param = new PlaybackParameters(1.5f);
                mKapMediaPlayer.setPlaybackParameters(param);
            }
        });
        speed1x.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           speed1x.setTextColor(Color.parseColor("#0066DC"));
                                           speed1x.setBackgroundResource(R.drawable.round_corner_for_setting_layout);
                                           speed125x.setTextColor(Color.WHITE);
                                           speed125x.setBackgroundResource(0);
                                           speed05x.setTextColor(Color.WHITE);
                                           speed05x.setBackgroundResource(0);
                                           speed75x.setTextColor(Color.WHITE);
                                           speed75x.setBackgroundResource(0);
                                           speed2x.setTextColor(Color.WHITE);
                                           speed2x.setBackgroundResource(0);
                                           speed15x.setTextColor(Color.WHITE);
                                           speed15x.setBackgroundResource(0);
                                           PlaybackParameters param = new PlaybackParameters(1);
                                           mKapMediaPlayer.setPlaybackParameters(param);
                                       }
                                   }
        );
        closeSettingBox = (ImageView) getView().findViewById(R.id.closeReportPage);
        closeSettingBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kpoint_kapsule_view_setting_layout.setVisibility(View.GONE);
            }
        });
        reportText = (TextView) getView().findViewById(R.id.reportText);
        sendReportForView = (ImageView) getView().findViewById(R.id.sendViewReport);
        sendReportForView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reportText.getText() == null || reportText.getText().length() == 0) {
                    Toast.makeText(getContext(), "Please add report ", Toast.LENGTH_LONG).show();
                } else {
                    BaseKLibUtil.sendReport(KapsuleViewFragment.this, V, new StringBuilder(reportText.getText()));
                    isVideoReport = true;
                }

            }
        });

    }

    /////////////////////////
    // State Manager Methods //
    /////////////////////////

    private void initStates() {
        // Initializing the states
        initWebblocks();
        HashMap<Object, String> objMap = new HashMap<Object, String>();
        mKapsuleViewer = new KapsuleViewer();
        objMap.put(mKapsuleViewer, "ready");
        objMap.put(mMediaKapTextureView, "wait");
        mKapsuleStateManager.registerObjectsForStateCheck(objMap);
        mKapsuleStateManager.registerForState("ready");
        mKapsuleObjectStateListener.onStateChanged();
    }

}
