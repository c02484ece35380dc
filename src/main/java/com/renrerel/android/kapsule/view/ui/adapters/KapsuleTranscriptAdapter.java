/*
 * Lists a kapsule's transcript lines in a RecyclerView, each showing capitalized text ending in a
 * period and an "@"-prefixed formatted offset. mPreviousIndex, set from outside, picks the single
 * highlighted row. That row takes the domain accent color as its background, while other rows
 * alternate light grey and white by position parity. Colors and fonts are read through mContext,
 * and the accent through kvSession, so both must be set before binding. reset nulls them along
 * with the list and listener. Clicks forward the position as a transcript artifact.
 */
package com.renrerel.android.kapsule.view.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscript;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;

import java.util.List;

public class KapsuleTranscriptAdapter extends RecyclerView.Adapter<KapsuleTranscriptAdapter.TranscriptViewHolder> {

    /**
     * Position drawn highlighted. It starts at 0, so the first row is highlighted until the setter
     * is called.
     */
    private int mPreviousIndex;
    private Context mContext;
    private IOnKapsuleVismarkClickedListener listener;
    private List<KapsuleTranscript> mTranscriptList;
    private IKapsuleViewSession kvSession;

    public KapsuleTranscriptAdapter(Context mContext,
                                    IOnKapsuleVismarkClickedListener listener, List<KapsuleTranscript> transcriptList, IKapsuleViewSession ksession) {

        this.mContext = mContext;
        this.listener = listener;
        this.mTranscriptList = transcriptList;
        this.kvSession = ksession;
    }

    /**
     * Uppercases only the first character, so "so we start" becomes "So we start". The string must
     * be non-empty, because charAt(0) throws on an empty string.
     */
    private String capitalize(String str) {
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    @Override
    public int getItemCount() {
        if (mTranscriptList == null) {
            return 0;
        } else {
            return mTranscriptList.size();
        }
    }

    /**
     * The setter below only stores the index. The caller must notify the adapter for the highlight
     * to be redrawn.
     */
    public int getPreviousIndex() {
        return mPreviousIndex;
    }

    public void reset() {
        mContext = null;
        listener = null;
        mTranscriptList = null;
        kvSession = null;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setPreviousIndex(int mPreviousIndex) {
        this.mPreviousIndex = mPreviousIndex;
    }

    @Override
    public void onBindViewHolder(KapsuleTranscriptAdapter.TranscriptViewHolder transcriptTileViewHolder, final int position) {
        KapsuleTranscript transcript = mTranscriptList.get(position);
        TypefaceManager manager = TypefaceManager.getInstance(mContext.getAssets());
        Typeface robotolight = manager.getRobotoLight();
        String text = transcript.getText();
        // Null or empty text is replaced by the no_text resource string, so the row is never blank
        // and capitalize receives a non-empty string.
        if (text == null || text.length() == 0) {
            text = mContext.getResources().getString(R.string.no_text);
        }
        if (text != null) {
            // For example, "ok then" is shown as "Ok then.".
            transcriptTileViewHolder.textView.setText(capitalize(text) + ".");
        }
        transcriptTileViewHolder.textView.setTypeface(robotolight);
        String time = KapsuleViewUtil.getFormattedTime(transcript.getRel_offset());
        // The formatted offset is prefixed with "@".
        transcriptTileViewHolder.relOffsetView.setText("@" + time);
        transcriptTileViewHolder.relOffsetView.setTypeface(robotolight);

        int colorWhite = mContext.getResources().getColor(android.R.color.white);
        // The accent comes from the domain of the user in the session's current-play config, so
        // kvSession and that chain must be non-null while binding.
        int accentColor = mContext.getResources().getColor(BaseKLibUtil.getAccentColorForDomain(kvSession.getConfigForCurrentKapsulePlay().getUser().getDomain()));
        // For the highlighted row, the background takes the accent and the offset turns white. The
        // text only turns white when the accent counts as dark; otherwise the text keeps the color
        // already on the view.
        if(mPreviousIndex == position) {
            transcriptTileViewHolder.getItemView().setBackgroundColor(accentColor);
            transcriptTileViewHolder.relOffsetView.setTextColor(colorWhite);
            if(BaseKLibUtil.isColorDark(accentColor)) {
                transcriptTileViewHolder.textView.setTextColor(colorWhite);
            }
        } else {
            // Rows alternate by parity: positions 0, 2 and 4 get lightestgray, and positions 1 and
            // 3 get white.
            if(position%2 == 0) {
                transcriptTileViewHolder.getItemView().setBackgroundColor(mContext.getResources().getColor(R.color.lightestgray));
            } else {
                transcriptTileViewHolder.getItemView().setBackgroundColor(colorWhite);
            }
            // Non-highlighted rows swap the scheme, with the accent used for the offset text and
            // darkgrey for the transcript text.
            transcriptTileViewHolder.relOffsetView.setTextColor(accentColor);
            transcriptTileViewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.darkgrey));
        }
        // The handler is replaced on each bind, capturing this row's position. If the listener is
        // null, as after reset, clicks do nothing.
        transcriptTileViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onKapsuleArtifactClicked(position, IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactTranscript, null, null, false);
            }
        });
    }

    @Override
    public KapsuleTranscriptAdapter.TranscriptViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kpoint_kapsule_transcript_view, parent, false);
        KapsuleTranscriptAdapter.TranscriptViewHolder transcriptViewHolder = new KapsuleTranscriptAdapter.TranscriptViewHolder(rowView);
        rowView.setTag(transcriptViewHolder);
        return transcriptViewHolder;
    }

    public class TranscriptViewHolder extends RecyclerView.ViewHolder {
        protected TextView textView, relOffsetView;

        public TranscriptViewHolder(final View itemView) {
            super(itemView);
            // Both views are found once per holder and reused on every bind.
            textView = (TextView) itemView.findViewById(R.id.kpoint_transcript_text);
            relOffsetView = (TextView) itemView.findViewById(R.id.kpoint_transcript_relative_offset);
        }

        public View getItemView() {
            return itemView;
        }
    }


}
