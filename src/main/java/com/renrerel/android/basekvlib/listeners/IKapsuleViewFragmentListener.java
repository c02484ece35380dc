package com.renrerel.android.basekvlib.listeners;

import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;

import java.util.List;

public interface IKapsuleViewFragmentListener {
	void onKapsuleEnd();
	void onShowNext();
	void onShowPrevious();
	void onSaveKapsuleState(Kapsule kapsule, String state, String userId);
	void onLoadNewKapsuleRequested(String kapsuleId, String skillTree, String userId);
	void onLoadNewKapsuleRequested(String kapsuleId, String skillTree, String userId, int index, String token, boolean shouldAutoPlay,
								   boolean shouldRequestSlideshare);
	void onLoadNewKapsuleRequested(Kapsule kapsule, String kapsuleId, String userId, int index,
								   String token);
	void onLoadNewKapsuleRequested(Kapsule kapsule, String kapsuleId, String userId);
	void onLoadNewKapsuleRequested(String kapsuleId, String skillTree, String userId, int index,
								   String token);
	void showRelatedKapsule(Kapsule kapsule, List<KPointContent> relatedKPointContentList, boolean prefixPreviousContentId);
	void reset();
	void onKapsuleAttainedWaitState();
	void onKapsuleAttainedReadyState();
	void onKapsuleAttainedKontinueState(Integer shouldDelay);
	void onKapsuleAttainedKontinueState();
	boolean IsKapsuleViewStartFrombeging();

}
