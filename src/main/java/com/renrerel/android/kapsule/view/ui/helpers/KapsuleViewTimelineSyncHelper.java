/*
 * Turns playback positions into listener callbacks for the timed items of a capsule view:
 * bookmarks, comments, polls, questions, transcripts, timeline entries, and the begin and end of
 * mod media clips. Each setter keeps a list and builds a stack from its reverse, so the first list
 * entry sits on top. On every position update, a process* method pops the top item once its offset
 * falls in the window (position - 250, position] and reports it. An item already behind that
 * window sends control to the matching seek*, which rebuilds the stack from the list and drains it
 * up to position; seek(position) does this for all kinds. Lists, stacks and counts are shared per
 * instance across set, process and seek; reset nulls them, so it must be the last call.
 */
package com.renrerel.android.kapsule.view.ui.helpers;

import android.util.Log;

import com.renrerel.android.basekvlib.pojos.KapsuleTimeLine;
import com.renrerel.android.basekvlib.pojos.MediaClipInfo;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleAnnotation;
import com.renrerel.android.kapsule.view.listeners.IKapsuleViewTimelineSyncListener;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleComment;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleMCQ;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuestion;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscript;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

public class KapsuleViewTimelineSyncHelper {
	private final static String TAG = KapsuleViewTimelineSyncHelper.class
			.getName();

	/**
	 * Receives every appearance callback; the process and seek methods call it without a null
	 * check, so it must be set whenever an item can fire.
	 */
	private IKapsuleViewTimelineSyncListener mKapViewTimelineListener;
	/**
	 * Maps an annotation start time to the annotations at that time; only setKapAnnotationsList
	 * writes it, and no shown method reads it.
	 */
	private Hashtable<Long, ArrayList<KapsuleAnnotation>> mKapAnnotnsMap;
	private ArrayList<KapsuleAnnotation> mkapAnnotationsList;
	// ///////////////////////////////////////////////////////////////
	// kapsule timeline
	// ///////////////////////////////////////////////////////////////
	private List<KapsuleTimeLine> mKapTimelineList;
	/**
	 * Size of the timeline list at set time; callbacks derive an item's list index as total -
	 * remaining stack size - 1.
	 */
	private int mTotalKapTimelineCount;
	/**
	 * Undelivered timeline entries, earliest on top as long as the list is ascending by timestamp.
	 */
	private Stack<KapsuleTimeLine> mKapTimelineStack;

	// ///////////////////////////////////////////////////////////////
	// Mod media info
	// ///////////////////////////////////////////////////////////////
	private List<MediaClipInfo> mModMediaClipInfoList;
	/**
	 * Clips waiting for their begin time; a separate stack from the end one, so begin and end
	 * events for the same clip advance independently.
	 */
	private Stack<MediaClipInfo> mBeginModMediaClipInfoStack;
	/**
	 * Clips waiting for their end time, built from the same list as the begin stack.
	 */
	private Stack<MediaClipInfo> mEndModMediaClipInfoStack;
	/**
	 * Shared by both mod media stacks to turn the remaining size into the clip's index in the
	 * list.
	 */
	private int mTotalModMediaInfoCount;

	// ///////////////////////////////////////////////////////////////
	// lists
	// ///////////////////////////////////////////////////////////////
	private List<KapsuleTranscript> mKapTranscriptList;
	/**
	 * Polls have no total count, because poll callbacks pass a list of polls rather than an index.
	 */
	private List<KapsuleMCQ> mKapPollList;
	private List<KapsuleQuestion> mKapQuestionList;
	private List<KapsuleBookmark> mKapBookmarkList;
	private List<KapsuleComment> mKapCommentList;

	// ///////////////////////////////////////////////////////////////
	// stacks
	// ///////////////////////////////////////////////////////////////
	private Stack<KapsuleQuestion> mKapQuestionStack;
	/**
	 * Each stack holds the not-yet-delivered items of its list in reverse order, so peek() gives
	 * the earliest remaining one. The process methods rely on the list being ascending by offset.
	 */
	private Stack<KapsuleTranscript> mKapTranscriptStack;
	private Stack<KapsuleMCQ> mKapPollStack;
	private Stack<KapsuleBookmark> mKapBookmarkStack;
	private Stack<KapsuleComment> mKapCommentStack;

	// ///////////////////////////////////////////////////////////////
	// total counts
	// ///////////////////////////////////////////////////////////////
	private int mTotalCommentCount;
	/**
	 * Each total is the list size from its setter and is used only for the index arithmetic in
	 * callbacks.
	 */
	private int mTotalBookmarkCount;
	private int mTotalQuestionCount;
	private int mTotalKapTranscriptCount;

	public KapsuleViewTimelineSyncHelper(IKapsuleViewTimelineSyncListener listener) {
		mKapViewTimelineListener = listener;
		// All lists and stacks start empty, so process and seek calls made before any setter
		// simply return.
		mKapAnnotnsMap = new Hashtable<Long, ArrayList<KapsuleAnnotation>>();

		// timeline
		mKapTimelineList = new ArrayList<KapsuleTimeLine>();
		mKapTimelineStack = new Stack<KapsuleTimeLine>();
		mTotalKapTimelineCount = 0;

		// transcript
		mKapTranscriptList = new ArrayList<KapsuleTranscript>();
		mKapTranscriptStack = new Stack<KapsuleTranscript>();
		mTotalKapTranscriptCount = 0;

		// poll
		mKapPollList = new ArrayList<KapsuleMCQ>();
		mKapPollStack = new Stack<KapsuleMCQ>();

		// bookmark
		mKapBookmarkList = new ArrayList<KapsuleBookmark>();
		mKapBookmarkStack = new Stack<KapsuleBookmark>();
		mTotalBookmarkCount = 0;

		// question
		mKapQuestionList = new ArrayList<KapsuleQuestion>();
		mKapQuestionStack = new Stack<KapsuleQuestion>();
		mTotalQuestionCount = 0;

		// comment
		mKapCommentList = new ArrayList<KapsuleComment>();
		mKapCommentStack = new Stack<KapsuleComment>();
		mTotalCommentCount = 0;

		// mod info
		mModMediaClipInfoList = new ArrayList<MediaClipInfo>();
		mBeginModMediaClipInfoStack = new Stack<MediaClipInfo>();
		mEndModMediaClipInfoStack = new Stack<MediaClipInfo>();
		mTotalModMediaInfoCount = 0;
	}

	@SuppressWarnings("unchecked")
	private List reverseList(List list) {
		if (list == null) {
			Log.e(TAG, "reverseList(): list is null");
			return null;
		}

		List revList = new ArrayList(list);
		Collections.reverse(revList);
		return revList;
	}

	/**
	 * Called on each position update. It fires at most one clip begin per call, then leaves the
	 * rest for later calls or for a seek.
	 */
	public void processBeginModMediaInfo(long position) {
		Log.v(TAG, "processBeginModMediaInfo(): modList: "
				+ mModMediaClipInfoList);
		if (mBeginModMediaClipInfoStack.isEmpty()) {
			Log.v(TAG,
					"processBeginModMediaInfo(): stack empty. returning. list: "
							+ mModMediaClipInfoList.size());
			return;
		}

		// The window is (position - 250, position]. At position 5000, a clip beginning at 4800
		// fires, while one beginning at 4700 counts as missed.
		long prevPosition = position - 250L;
		Log.v(TAG, "processBeginModMediaInfo(): position: " + position
				+ " prevPos: " + prevPosition);

		MediaClipInfo beginModMediaInfo = mBeginModMediaClipInfoStack.peek();
		Log.v(TAG, "processBeginModMediaInfo(): peek: "
				+ beginModMediaInfo.getBegin());
		// If the top clip begins after position, nothing happens yet.
		if (beginModMediaInfo.getBegin() <= position) {

			if (prevPosition < beginModMediaInfo.getBegin()) {
				beginModMediaInfo = mBeginModMediaClipInfoStack.pop();
				// The index is the clip's place in the list. With 5 clips and 3 left after the
				// pop, 5 - 3 - 1 = 2, the third clip.
				mKapViewTimelineListener.onModMediaClipBegan(
						beginModMediaInfo, mTotalModMediaInfoCount
								- mBeginModMediaClipInfoStack.size() - 1);

			} else {
				// item's are old. task is missed. call seek again.
				Log.v(TAG,
						"processBeginModMediaInfo#item is old. calling seek");
				// The seek rebuilds the stack from the full list and reports every clip that has
				// begun by position, including ones this method already reported.
				seekBeginModMediaInfo(position);
			}
		}
	}

	/**
	 * Same scheme as processBeginModMediaInfo, tested against each clip's end time and using the
	 * end stack.
	 */
	public void processEndModMediaInfo(long position) {
		Log.v(TAG, "processEndModMediaInfo#modList: " + mModMediaClipInfoList);
		if (mEndModMediaClipInfoStack.isEmpty()) {
			Log.v(TAG, "processEndModMediaInfo#stack empty. returning");
			return;
		}

		long prevPosition = position - 250L;
		Log.v(TAG, "processEndModMediaInfo#position: " + position
				+ " prevPos: " + prevPosition);

		MediaClipInfo endModMediaInfo = mEndModMediaClipInfoStack.peek();
		Log.v(TAG, "processEndModMediaInfo#peek: " + endModMediaInfo.getEnd());
		if (endModMediaInfo.getEnd() <= position) {

			if (prevPosition < endModMediaInfo.getEnd()) {
				endModMediaInfo = mEndModMediaClipInfoStack.pop();
				mKapViewTimelineListener.onModMediaClipEnded(endModMediaInfo,
						mTotalModMediaInfoCount
								- mEndModMediaClipInfoStack.size() - 1);

			} else {
				// item's are old. task is missed. call seek again.
				Log.v(TAG, "processEndModMediaInfo#item is old. calling seek");
				seekEndModMediaInfo(position);
			}
		}
	}

	/**
	 * Fires at most one bookmark per call. With bookmarks at 1000 and 1100 and calls at 1100 and
	 * 1400, the first call fires 1000. The second finds 1100 behind its window (prev 1150), so the
	 * seek fires 1100.
	 */
	public void processKapBookmark(long position) {
		if (mKapBookmarkStack.isEmpty())
			return;

		long prevPosition = position - 250L;
		Log.v(TAG, "processKapBookmark(): position: " + position + " prevPos: "
				+ prevPosition);

		KapsuleBookmark kapBookmark = mKapBookmarkStack.peek();
		Log.v(TAG, "processKapBookmark(): peek: " + kapBookmark.getRel_offset());
		if (kapBookmark.getRel_offset() <= position) {

			if (prevPosition < kapBookmark.getRel_offset()) {
				kapBookmark = mKapBookmarkStack.pop();
				Log.v(TAG, "processKapBookmark(): totalCount: "
						+ mTotalBookmarkCount + " stack: " + mKapBookmarkStack);
				mKapViewTimelineListener.onKapsuleBookmarkAppeared(kapBookmark,
						mTotalBookmarkCount - mKapBookmarkStack.size() - 1);
			} else {
				// item's are old. task is missed. call seek again.
				Log.v(TAG, "processKapBookmark(): item is old. calling seek");
				seekKapBookmark(position);
			}
		}
	}

	/**
	 * Same single-item window check as processKapBookmark, applied to comments.
	 */
	public void processKapComment(long position) {
		if (mKapCommentStack.isEmpty())
			return;

		long prevPosition = position - 250L;
		Log.v(TAG, "processKapComment(): position: " + position + " prevPos: "
				+ prevPosition);

		KapsuleComment kapComment = mKapCommentStack.peek();
		Log.v(TAG, "processKapComment(): peek: " + kapComment.getRel_offset());
		if (kapComment.getRel_offset() <= position) {

			if (prevPosition < kapComment.getRel_offset()) {
				kapComment = mKapCommentStack.pop();
				mKapViewTimelineListener.onKapsuleCommentAppeared(kapComment,
						mTotalCommentCount - mKapCommentStack.size() - 1);

			} else {
				// item's are old. task is missed. call seek again.
				Log.v(TAG, "processKapComment(): item is old. calling seek");
				seekKapComment(position);
			}
		}
	}

	/**
	 * Unlike the other kinds, this gathers every poll whose offset is in the window and delivers
	 * them in one callback, without an index.
	 */
	public void processKapPoll(long position) {
		if (mKapPollStack.isEmpty())
			return;

		long prevPosition = position - 250L;
		Log.v(TAG, "processKapPoll(): position: " + position + " prevPos: "
				+ prevPosition);

		KapsuleMCQ kapPoll = mKapPollStack.peek();
		Log.v(TAG, "processKapPoll(): peek: " + kapPoll.getRel_offset());
		if (kapPoll.getRel_offset() <= position) {

			if (prevPosition < kapPoll.getRel_offset()) {
				kapPoll = mKapPollStack.pop();

				List<KapsuleMCQ> kapPollList = new ArrayList<>();
				// Only polls with appearsAt RANDOM go into the delivered list; others are popped
				// and dropped. The listener can therefore receive an empty list.
				if (kapPoll.getAppearsAt() == KapsuleMCQ.AppearAt.RANDOM) {
					kapPollList.add(kapPoll);
				}

				// Keeps popping while the next poll is also inside the window. Polls at 4800 and
				// 4900 at position 5000 arrive together.
				while ((mKapPollStack.size() > 0)
						&& (mKapPollStack.peek().getRel_offset() <= position)
						&& (prevPosition < mKapPollStack.peek().getRel_offset())) {
					kapPoll = mKapPollStack.pop();
					if (kapPoll.getAppearsAt() == KapsuleMCQ.AppearAt.RANDOM) {
						kapPollList.add(kapPoll);
					}
				}

				mKapViewTimelineListener.onPollAppreared(kapPollList);

			} else {
				// item's are old. task is missed. call seek again.
				Log.v(TAG, "processKapPoll(): item is old. calling seek");
				seekKapPoll(position);
			}
		}
	}

	/**
	 * Same single-item window check as processKapBookmark, applied to questions.
	 */
	public void processKapQuestion(long position) {
		if (mKapQuestionStack.isEmpty())
			return;

		long prevPosition = position - 250L;
		Log.v(TAG, "processKapQuestion(): position: " + position + " prevPos: "
				+ prevPosition);

		KapsuleQuestion kapQuestion = mKapQuestionStack.peek();
		Log.v(TAG, "processKapQuestion(): peek: " + kapQuestion.getRel_offset());
		if (kapQuestion.getRel_offset() <= position) {

			if (prevPosition < kapQuestion.getRel_offset()) {
				kapQuestion = mKapQuestionStack.pop();
				mKapViewTimelineListener.onKapsuleQuestionAppeared(
						kapQuestion, mTotalQuestionCount - mKapQuestionStack.size() - 1);
			} else {
				// item's are old. task is missed. call seek again.
				Log.v(TAG,
						"processKapQuestion(): item is old. calling seek");
				seekKapQuestion(position);
			}
		}
	}

	/**
	 * Same single-item window check as processKapBookmark, applied to transcripts.
	 */
	public void processKapTranscript(long position) {
		if (mKapTranscriptStack.isEmpty())
			return;

		long prevPosition = position - 250L;
		Log.v(TAG, "processKapTranscript#position: " + position + " prevPos: "
				+ prevPosition);

		KapsuleTranscript kapTranscript = mKapTranscriptStack.peek();
		Log.v(TAG,
				"processKapTranscript#peek: " + kapTranscript.getRel_offset());
		if (kapTranscript.getRel_offset() <= position) {

			if (prevPosition < kapTranscript.getRel_offset()) {
				Log.v(TAG,
						"processKapTranscript#listener called: transcript: "
								+ kapTranscript.getRel_offset());
				kapTranscript = mKapTranscriptStack.pop();
				mKapViewTimelineListener.onTranscriptAppeared(kapTranscript,
						mTotalKapTranscriptCount - mKapTranscriptStack.size() - 1);
			} else {
				// item's are old. task is missed. call seek again.
				Log.v(TAG,
						"processKapTranscript#item is old. calling seek");
				seekKapTranscript(position);
			}

		}
	}

	/**
	 * Same window logic, keyed on getTimestamp() instead of a relative offset, with an early
	 * return when the top entry is still in the future.
	 */
	public void processTimeline(long position) {
		if (mKapTimelineStack.isEmpty())
			return;

		long prevPosition = position - 250L;
		Log.v(TAG, "processTimeline(): position: " + position + " prevPos: "
				+ prevPosition);

		KapsuleTimeLine timeLine = mKapTimelineStack.peek();
		if (timeLine.getTimestamp() > position)
			return;

		Log.v(TAG, "processTimeline(): peek: " + timeLine.getTimestamp());
		if (prevPosition < timeLine.getTimestamp()) {
			timeLine = mKapTimelineStack.pop();
			mKapViewTimelineListener
					.onTimelineAppeared(timeLine, mTotalKapTimelineCount
							- mKapTimelineStack.size() - 1);
		} else {
			// item's are old. task is missed. call seek again.
			Log.v(TAG, "processTimeline#item is old. calling seek");
			seekTimeline(position);
		}

	}

	/**
	 * Drops every list, stack, map and the listener. Every other method dereferences these fields,
	 * so any call after this throws NullPointerException.
	 */
	public void reset() {
		// list
		mKapBookmarkList = null;
		mKapCommentList = null;
		mKapQuestionList = null;
		mKapPollList = null;
		mKapTranscriptList = null;
		mKapTimelineList = null;
		mModMediaClipInfoList = null;

		// stack
		mKapBookmarkStack = null;
		mKapCommentStack = null;
		mKapQuestionStack = null;
		mKapPollStack = null;
		mKapTranscriptStack = null;
		mKapTimelineStack = null;
		mBeginModMediaClipInfoStack = null;
		mEndModMediaClipInfoStack = null;

		mKapViewTimelineListener = null;
		mkapAnnotationsList = null;
		mKapAnnotnsMap = null;

	}

	/**
	 * Brings every kind to position after a jump by rebuilding each stack from its list. Each kind
	 * reports what has already appeared by then: the latest item for single-item kinds, and all
	 * begun or ended clips for mod media.
	 */
	public void seek(long position) {
		seekKapBookmark(position);
		seekKapComment(position);
		seekKapComment(position);
		seekKapPoll(position);
		seekKapQuestion(position);
		seekKapTranscript(position);
		seekTimeline(position);
		// process modmedia audio files.
		Log.v(TAG,
				"seek(): before seeking modList:" + mModMediaClipInfoList);
		seekBeginModMediaInfo(position);
		seekEndModMediaInfo(position);
		Log.v(TAG, "seek(): after seeking modList:" + mModMediaClipInfoList);
	}

	/**
	 * Rebuilds the begin stack from scratch so the outcome does not depend on what was popped
	 * before.
	 */
	public void seekBeginModMediaInfo(long position) {
		Log.v(TAG, "seekBeginModMediaInfo(): stack: " + mModMediaClipInfoList);
		mBeginModMediaClipInfoStack.removeAllElements();
		mBeginModMediaClipInfoStack.addAll(reverseList(mModMediaClipInfoList));

		if (mBeginModMediaClipInfoStack.isEmpty()) {
			Log.v(TAG,
					"seekBeginModMediaInfo(): stack empty. returning. list: "
							+ mModMediaClipInfoList.size());
			return;
		}
		Log.v(TAG, "seekBeginModMediaInfo#stack"
				+ mBeginModMediaClipInfoStack);
		Log.v(TAG, "seekBeginModMediaInfo(): called prev. position: "
				+ (position - 250L) + " curr. postiion"
				+ position);
		Log.v(TAG, "seekBeginModMediaInfo(): peek: "
				+ mBeginModMediaClipInfoStack.peek().getBegin());

		// pop every mod media info that has begun, notifying each one
		while ((!mBeginModMediaClipInfoStack.isEmpty())
				&& (mBeginModMediaClipInfoStack.peek().getBegin() <= position)) {
			MediaClipInfo beginModMediaInfo = mBeginModMediaClipInfoStack
					.pop();
			Log.v(TAG, "seekBeginModMediaInfo(): skipping: beginModMediaInfo: "
					+ beginModMediaInfo.getBegin());

			Log.v(TAG, "seekBeginModMediaInfo(): listener called: "
					+ beginModMediaInfo.getBegin());
			mKapViewTimelineListener.onModMediaClipBegan(beginModMediaInfo,
					mTotalModMediaInfoCount - mBeginModMediaClipInfoStack.size()
							- 1);
		}
	}

	/**
	 * Mirror of seekBeginModMediaInfo for clip end times, draining the end stack.
	 */
	public void seekEndModMediaInfo(long position) {

		Log.v(TAG, "seekEndModMediaInfo#stack: " + mModMediaClipInfoList);
		mEndModMediaClipInfoStack.removeAllElements();
		mEndModMediaClipInfoStack.addAll(reverseList(mModMediaClipInfoList));

		if (mEndModMediaClipInfoStack.isEmpty()) {
			Log.v(TAG,
					"seekEndModMediaInfo(): stack empty. returning. mod list: "
							+ mModMediaClipInfoList.size());
			return;
		}
		Log.v(TAG, "seekEndModMediaInfo(): stack" + mEndModMediaClipInfoStack);
		Log.v(TAG, "seekEndModMediaInfo(): called prev. position: "
				+ (position - 250L) + " curr. postiion"
				+ position);
		Log.v(TAG, "seekEndModMediaInfo(): peek: "
				+ mEndModMediaClipInfoStack.peek().getEnd());

		// pop every mod media info that has ended, notifying each one
		while ((!mEndModMediaClipInfoStack.isEmpty())
				&& (mEndModMediaClipInfoStack.peek().getEnd() <= position)) {
			MediaClipInfo endModMediaInfo = mEndModMediaClipInfoStack.pop();
			Log.v(TAG, "seekEndModMediaInfo(): skipping: endModMediaInfo: "
					+ endModMediaInfo.getEnd());

			Log.v(TAG, "seekEndModMediaInfo(): listener called: "
					+ endModMediaInfo.getEnd());
			mKapViewTimelineListener.onModMediaClipEnded(endModMediaInfo,
					mTotalModMediaInfoCount - mEndModMediaClipInfoStack.size()
							- 1);
		}

	}

	/**
	 * Rebuilds the stack from the stored list, pops every bookmark at or before position, and
	 * reports only the last one popped. It reports nothing if the first bookmark is still ahead.
	 */
	public void seekKapBookmark(long position) {
		mKapBookmarkStack.removeAllElements();
		mKapBookmarkStack.addAll(reverseList(mKapBookmarkList));

		if (mKapBookmarkStack.isEmpty())
			return;

		KapsuleBookmark kapBookmark = null;

		Log.v(TAG, "seekKapBookmark(): stack" + mKapBookmarkStack);
		Log.v(TAG, "seekKapBookmark(): called prev. position: "
				+ (position - 250L) + " curr. postiion"
				+ position);
		Log.v(TAG, "seekKapBookmark#peek: "
				+ mKapBookmarkStack.peek().getRel_offset());

		while ((!mKapBookmarkStack.isEmpty())
				&& (mKapBookmarkStack.peek().getRel_offset() <= position)) {
			kapBookmark = mKapBookmarkStack.pop();
			Log.v(TAG, "seekKapBookmark(): skipping: KapBookmark: "
					+ kapBookmark.getRel_offset());
		}

		if (kapBookmark == null)
			return;

		Log.v(TAG, "seekKapBookmark(): listener called: "
				+ kapBookmark.getRel_offset());
		// Bookmarks at 100, 200, 300, 400 with position 250: 100 and 200 are popped, 2 remain, and
		// the index is 4 - 2 - 1 = 1, the 200 bookmark.
		mKapViewTimelineListener.onKapsuleBookmarkAppeared(kapBookmark,
				mTotalBookmarkCount - mKapBookmarkStack.size() - 1);

	}

	/**
	 * Same drain-and-report-last as seekKapBookmark, applied to comments.
	 */
	public void seekKapComment(long position) {
		mKapCommentStack.removeAllElements();
		mKapCommentStack.addAll(reverseList(mKapCommentList));

		if (mKapCommentStack.isEmpty())
			return;

		KapsuleComment kapComment = null;

		Log.v(TAG, "seekKapComment(): stack" + mKapCommentStack);
		Log.v(TAG, "seekKapComment(): called prev. position: "
				+ (position - 250L) + " curr. postiion"
				+ position);
		Log.v(TAG, "seekKapComment(): peek: "
				+ mKapCommentStack.peek().getRel_offset());

		while ((!mKapCommentStack.isEmpty())
				&& (mKapCommentStack.peek().getRel_offset() <= position)) {
			kapComment = mKapCommentStack.pop();
			Log.v(TAG, "seekKapComment(): skipping: KapComment: "
					+ kapComment.getRel_offset());
		}

		if (kapComment == null)
			return;

		Log.v(TAG, "seekKapComment(): listener called: "
				+ kapComment.getRel_offset());
		mKapViewTimelineListener.onKapsuleCommentAppeared(kapComment,
				mTotalCommentCount - mKapCommentStack.size() - 1);
	}

	/**
	 * Drains polls up to position like the other seeks, but reports only if the last popped poll
	 * lies inside the 250 window, so a jump far past a poll shows nothing.
	 */
	public void seekKapPoll(long position) {
		mKapPollStack.removeAllElements();
		mKapPollStack.addAll(reverseList(mKapPollList));

		if (mKapPollStack.isEmpty())
			return;

		KapsuleMCQ kapPoll = null;

		Log.v(TAG, "seekKapPoll(): stack" + mKapPollStack);
		Log.v(TAG, "seekKapPoll(): called prev. position: "
				+ (position - 250L) + " curr. postiion"
				+ position);
		Log.v(TAG, "seekKapPoll(): peek: "
				+ mKapPollStack.peek().getRel_offset());

		while ((!mKapPollStack.isEmpty())
				&& (mKapPollStack.peek().getRel_offset() <= position)) {
			kapPoll = mKapPollStack.pop();
			Log.v(TAG, "seekKapPoll(): skipping: KapPoll: "
					+ kapPoll.getRel_offset());
		}

		if (kapPoll == null)
			return;

		long prevPosition = position - 250L;
		if (prevPosition < kapPoll.getRel_offset()) {
			Log.v(TAG, "seekKapPoll(): listener called: "
					+ kapPoll.getRel_offset());
			List<KapsuleMCQ> kapPollList = new ArrayList<>();
			if (kapPoll.getAppearsAt() == KapsuleMCQ.AppearAt.RANDOM) {
				kapPollList.add(kapPoll);
			}

			// After the drain loop the stack top, if any, is beyond position, so this loop adds
			// nothing and the list holds at most the last popped poll.
			while ((mKapPollStack.size() > 0)
					&& (mKapPollStack.peek().getRel_offset() <= position)
					&& (prevPosition < mKapPollStack.peek().getRel_offset())) {
				kapPoll = mKapPollStack.pop();
				if (kapPoll.getAppearsAt() == KapsuleMCQ.AppearAt.RANDOM) {
					kapPollList.add(kapPoll);
				}
			}

			mKapViewTimelineListener.onPollAppreared(kapPollList);
		}
	}

	/**
	 * Same drain-and-report-last as seekKapBookmark, applied to questions.
	 */
	public void seekKapQuestion(long position) {
		mKapQuestionStack.removeAllElements();
		mKapQuestionStack.addAll(reverseList(mKapQuestionList));

		if (mKapQuestionStack.isEmpty())
			return;

		KapsuleQuestion kapQuestion = null;

		Log.v(TAG, "seekKapQuestion(): stack" + mKapQuestionStack);
		Log.v(TAG, "seekKapQuestion(): called prev. position: "
				+ (position - 250L) + " curr. postiion"
				+ position);
		Log.v(TAG, "seekKapQuestion(): peek: "
				+ mKapQuestionStack.peek().getRel_offset());

		while ((!mKapQuestionStack.isEmpty())
				&& (mKapQuestionStack.peek().getRel_offset() <= position)) {
			kapQuestion = mKapQuestionStack.pop();
			Log.v(TAG, "seekKapQuestion(): skipping: KapQuestion: "
					+ kapQuestion.getRel_offset());
		}

		if (kapQuestion == null)
			return;

		Log.v(TAG, "seekKapQuestion(): listener called: "
				+ kapQuestion.getRel_offset());
		mKapViewTimelineListener.onKapsuleQuestionAppeared(kapQuestion,
				mTotalQuestionCount - mKapQuestionStack.size() - 1);

	}

	/**
	 * Same drain-and-report-last as seekKapBookmark, applied to transcripts. Landing between two
	 * transcripts reports the earlier one.
	 */
	public void seekKapTranscript(long position) {
		mKapTranscriptStack.removeAllElements();
		mKapTranscriptStack.addAll(reverseList(mKapTranscriptList));

		if (mKapTranscriptStack.isEmpty()) {
			Log.v(TAG,
					"seekKapTranscript#stack empty, returning. Orig list: "
							+ mKapTranscriptList + " stack: "
							+ mKapTranscriptStack);
			return;
		}

		Log.v(TAG, "seekKapTranscript(): stack" + mKapTranscriptStack);
		Log.v(TAG, "seekKapTranscript(): called prev. position: "
				+ (position - 250L) + " curr. postiion"
				+ position);
		Log.v(TAG, "seekKapTranscript#peek: "
				+ mKapTranscriptStack.peek().getRel_offset());

		// empty the stack until the last appeared transcript
		KapsuleTranscript kapTrnscrpt = null;

		while ((!mKapTranscriptStack.isEmpty())
				&& (mKapTranscriptStack.peek().getRel_offset() <= position)) {
			kapTrnscrpt = mKapTranscriptStack.pop();
			Log.v(TAG, "seekKapTranscript#skipping: kapTranscript: "
					+ kapTrnscrpt.getRel_offset());
		}

		if (kapTrnscrpt == null)
			return;

		Log.v(TAG, "seekKapTranscript(): listener called: "
				+ kapTrnscrpt.getRel_offset());
		mKapViewTimelineListener.onTranscriptAppeared(kapTrnscrpt,
				mTotalKapTranscriptCount - mKapTranscriptStack.size() - 1);

	}

	/**
	 * Same drain-and-report-last scheme for timeline entries, compared by getTimestamp().
	 */
	public void seekTimeline(long position) {
		mKapTimelineStack.removeAllElements();
		mKapTimelineStack.addAll(reverseList(mKapTimelineList));

		if (mKapTimelineStack.isEmpty())
			return;

		Log.v(TAG, "seekTimeline(): stack" + mKapTimelineStack);
		Log.v(TAG, "seekTimeline(): called prev. position: "
				+ (position - 250L) + " curr. postiion"
				+ position);
		Log.v(TAG, "seekTimeline(): peek: "
				+ mKapTimelineStack.peek().getTimestamp());

		// empty the stack until the last appeared timeline item
		KapsuleTimeLine kapTimeLine = null;

		while ((!mKapTimelineStack.isEmpty())
				&& (mKapTimelineStack.peek().getTimestamp() <= position)) {
			kapTimeLine = mKapTimelineStack.pop();
			Log.v(TAG, "seekTimeline(): skipping: timeline: "
					+ kapTimeLine.getTimestamp());
		}

		if (kapTimeLine == null)
			return;

		Log.v(TAG, "seekKapTimeline(): listener called: "
				+ kapTimeLine.getTimestamp());
		mKapViewTimelineListener.onTimelineAppeared(kapTimeLine,
				mTotalKapTimelineCount - mKapTimelineStack.size() - 1);
	}

	/**
	 * Only the first annotation is used. It gets a fresh list in the map under its start time,
	 * replacing any list already stored there. An empty argument throws IndexOutOfBoundsException,
	 * and a List that is not an ArrayList throws ClassCastException.
	 */
	public void setKapAnnotationsList(List<KapsuleAnnotation> kapAnnotationsList)
	{
		this.mkapAnnotationsList=(ArrayList<KapsuleAnnotation>) kapAnnotationsList;
		mKapAnnotnsMap.put(kapAnnotationsList.get(0).getStart_time(), new ArrayList<KapsuleAnnotation>());
		mKapAnnotnsMap.get(mkapAnnotationsList.get(0).getStart_time()).add(mkapAnnotationsList.get(0));
	}
	/**
	 * Keeps the caller's list itself, so later seeks rebuild from whatever it holds then. The
	 * stack is reset so processing restarts from the first bookmark.
	 */
	public void setKapBookmark(List<KapsuleBookmark> KapBookmarkList) {
		if (KapBookmarkList == null) {
			Log.e(TAG, "setKapBookmark(): list is null");
			return;
		}

		mKapBookmarkList = KapBookmarkList;
		mTotalBookmarkCount = KapBookmarkList.size();
		mKapBookmarkStack.removeAllElements();
		mKapBookmarkStack.addAll(reverseList(KapBookmarkList));
	}

	/**
	 * Stores the caller's comment list, records its size for index math, and restarts the stack at
	 * the first comment.
	 */
	public void setKapComment(List<KapsuleComment> KapCommentList) {
		if (KapCommentList == null) {
			Log.e(TAG, "setKapComment(): list is null");
			return;
		}

		mKapCommentList = KapCommentList;
		mTotalCommentCount = KapCommentList.size();
		mKapCommentStack.removeAllElements();
		mKapCommentStack.addAll(reverseList(KapCommentList));
	}

	/**
	 * Stores the poll list and restarts its stack; no total is recorded, since poll callbacks
	 * carry no index.
	 */
	public void setKapPoll(List<KapsuleMCQ> KapPollList) {
		if (KapPollList == null) {
			Log.e(TAG, "setKapPoll(): list is null");
			return;
		}

		mKapPollList = KapPollList;
		mKapPollList.size();
		mKapPollStack.removeAllElements();
		mKapPollStack.addAll(reverseList(KapPollList));
	}

	/**
	 * Stores the caller's question list, records its size for index math, and restarts the stack
	 * at the first question.
	 */
	public void setKapQuestion(List<KapsuleQuestion> KapQuestionList) {
		if (KapQuestionList == null) {
			Log.e(TAG, "setKapQuestion(): list is null");
			return;
		}

		mKapQuestionList = KapQuestionList;
		mTotalQuestionCount = KapQuestionList.size();
		mKapQuestionStack.removeAllElements();
		mKapQuestionStack.addAll(reverseList(KapQuestionList));
	}

	/**
	 * Stores the caller's timeline list, records its size for index math, and restarts the stack
	 * at the first entry.
	 */
	public void setKapTimeline(List<KapsuleTimeLine> KapTimelineList) {
		if (KapTimelineList == null) {
			Log.e(TAG, "setKapTimeline(): list is null");
			return;
		}

		mKapTimelineList = KapTimelineList;
		mTotalKapTimelineCount = KapTimelineList.size();
		mKapTimelineStack.removeAllElements();
		mKapTimelineStack.addAll(reverseList(KapTimelineList));
	}

	/**
	 * Stores the caller's transcript list, records its size for index math, and restarts the stack
	 * at the first transcript.
	 */
	public void setKapTranscript(List<KapsuleTranscript> KapTranscriptList) {
		if (KapTranscriptList == null) {
			Log.e(TAG, "setKapTranscript(): list is null");
			return;
		}

		mKapTranscriptList = KapTranscriptList;
		mTotalKapTranscriptCount = KapTranscriptList.size();
		mKapTranscriptStack.removeAllElements();
		mKapTranscriptStack.addAll(reverseList(KapTranscriptList));
	}

	// / call it after sorting list
	public void setModMediaClipInfo(List<MediaClipInfo> modMediaInfoList) {
		if (modMediaInfoList == null) {
			Log.e(TAG, "setModMediaInfo(): list is null");
			return;
		}

		// Copies the list, so later changes to the caller's list do not reach the seeks. The total
		// count, however, comes from the argument at this moment.
		mModMediaClipInfoList = new ArrayList<MediaClipInfo>(modMediaInfoList);
		mTotalModMediaInfoCount = modMediaInfoList.size();
		// Both stacks restart at the first clip, so begin and end events are processed from the
		// start of the list.
		mBeginModMediaClipInfoStack.removeAllElements();
		mBeginModMediaClipInfoStack.addAll(reverseList(modMediaInfoList));

		mEndModMediaClipInfoStack.removeAllElements();
		mEndModMediaClipInfoStack.addAll(reverseList(modMediaInfoList));

		Log.v(TAG, "setModMediaClipInfo(): list: " + mModMediaClipInfoList);
	}
}
