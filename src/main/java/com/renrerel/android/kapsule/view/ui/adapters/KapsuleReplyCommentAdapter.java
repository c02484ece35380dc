/*
 * Binds a list of reply comments into a RecyclerView, one row per comment with a letter-tile
 * avatar, a display name, a formatted last-update time and the comment text. onCreateViewHolder
 * inflates the row and tags it with its holder. onBindViewHolder finds the child views on every
 * bind and fills them from the comment at that position, using fonts and resources read through
 * mContext. After reset the list is null, so getItemCount reports zero. setContext must supply a
 * context again before any later bind.
 */
package com.renrerel.android.kapsule.view.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.helpers.LetterTileProvider;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.listeners.IOnKapsuleVismarkClickedListener;

import java.util.List;

/**
 * RecyclerViewAdapter for Comments List
 */
public class KapsuleReplyCommentAdapter extends RecyclerView.Adapter<KapsuleReplyCommentAdapter.ReplyCommentViewHolder> implements View.OnClickListener{

	/**
	 * Source of the asset manager and the letter-tile provider during binding; reset sets it to
	 * null.
	 */
	private Context mContext = null;
	private List<KapsuleComment> mList;
	private IOnKapsuleVismarkClickedListener listener  = null;
	/**
	 * These four fields are overwritten on each bind, so they hold the views and values of the
	 * most recently bound row, not of any particular position.
	 */
	TextView displayNameView;
	ImageView userInitialImageView;
	String lastUpdateTime;
	/**
	 * Rebuilt per bind as name, then "  • time", then "  • text". It is only reassigned when a
	 * name exists, so otherwise the time and text are appended to what the previous bind left.
	 */
	String displayText;

	public KapsuleReplyCommentAdapter(Context context, List<KapsuleComment> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getItemCount() {
		// A null list, as left by reset, is reported as zero rows rather than failing.
		if(mList == null) {
			return 0;
		} else {
			return mList.size();
		}
	}

	@Override
	public long getItemId(int i) {
		// Row ids come from the comment's own id, not its position.
		return mList.get(i).getId();
	}

	public void reset() {
		mContext = null;
		mList = null;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void onBindViewHolder(ReplyCommentViewHolder replyCommentViewHolder, final int position) {
		// Looked up on every bind through mContext, so the context must be non-null here.
		TypefaceManager manager = TypefaceManager.getInstance(mContext.getAssets());
		Typeface font = manager.getFontAwesome();
		KapsuleComment currentComment = mList.get(position);

		// Update time, display name and comment text
		String updateTime = currentComment.getTime_last_update();
		String anon_displayname = null;
		// The anonymous name is used unless it is null, empty or the literal text "null". For
		// example, getAnon_displayname() returning "null" makes the row show getDisplayname()
		// instead.
		if(currentComment.getAnon_displayname() == null ||
				currentComment.getAnon_displayname().equals("null") ||
				currentComment.getAnon_displayname().length() == 0) {
			anon_displayname = currentComment.getDisplayname();
		} else {
			anon_displayname = currentComment.getAnon_displayname();
		}
		userInitialImageView = (ImageView)replyCommentViewHolder.getItemView().findViewById(R.id.userInitialmageView);
		// When both names are null, the avatar and name views are not touched and keep what a
		// recycled row showed.
		if(anon_displayname != null) {
			LetterTileProvider tileProvider = new LetterTileProvider(mContext);
			// The same name is passed for both text arguments, and the tile is requested at 60 by
			// 60.
			Drawable drawable = tileProvider.getRoundedLetterTile(anon_displayname, anon_displayname,60, 60);

			displayNameView = (TextView) replyCommentViewHolder.getItemView().findViewById(R.id.kpoint_ka_comment_display_name);
			displayNameView.setText(anon_displayname);
			displayNameView.setTypeface(font);

			userInitialImageView.setImageDrawable(drawable);
			displayText = anon_displayname;
		}
		if(updateTime != null) {
			TextView lastUpdateTimeView = (TextView) replyCommentViewHolder.getItemView().findViewById(R.id.kpoint_ka_comment_time_last_update);
			// The raw update time is reformatted before it is shown.
			lastUpdateTime = BaseKLibUtil.changeDateFormat(updateTime);
			lastUpdateTimeView.setText(lastUpdateTime);
			displayText += "  \u2022 "+lastUpdateTime;   // \u2022 unicode for bullet(•)
			lastUpdateTimeView.setTypeface(font);
		}
		String ka_comment = currentComment.getText();
		if(ka_comment != null) {
			TextView commentTextView = (TextView) replyCommentViewHolder.getItemView().findViewById(R.id.kpoint_ka_comment_text);
			commentTextView.setText(ka_comment);
			displayText += "  \u2022 "+ka_comment;
		}
	}

	@Override
	public ReplyCommentViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kpoint_reply_comment_layout, parent, false);
		ReplyCommentViewHolder replyCommentViewHolder = new ReplyCommentViewHolder(rowView);
		rowView.setTag(replyCommentViewHolder);
		return replyCommentViewHolder;
	}

	@Override
	public void onClick(View v) {

	}

	public class ReplyCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ReplyCommentViewHolder(final View itemView) {
			super(itemView);
		}

		public View getItemView() {
			return itemView;
		}

		@Override
		public void onClick(View view) {

		}
	}
}
