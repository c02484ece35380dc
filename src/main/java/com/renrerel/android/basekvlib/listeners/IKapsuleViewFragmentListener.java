/*
 * Fragment callbacks for navigation, kapsule end, state saving, related kapsules, and wait, ready
 * and kontinue state changes, plus one boolean query about starting from the beginning.
 */
package com.renrerel.android.basekvlib.listeners;

import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;

import java.util.List;

public interface IKapsuleViewFragmentListener {
	void onKapsuleEnd();
	void onShowNext();
	void onShowPrevious();
	void onSaveKapsuleState(Kapsule kapsule, String position, String viewSource);
	/**
	 * Five overloads load a new kapsule by id or by Kapsule object; the longer ones add a channel
	 * name and a playlist id, and only one adds force and replay flags.
	 */
	void onLoadNewKapsuleRequested(String kapsuleId, String viewSource, String accessCode);
	void onLoadNewKapsuleRequested(String kapsuleId, String viewSource, String channelName, int playlistId, String accessCode, boolean force,
								   boolean replay);
	void onLoadNewKapsuleRequested(Kapsule kapsule, String viewSource, String channelName, int playlistId,
								   String accessCode);
	void onLoadNewKapsuleRequested(Kapsule kapsule, String viewSource, String accessCode);
	void onLoadNewKapsuleRequested(String kapsuleId, String viewSource, String channelName, int playlistId,
								   String accessCode);
	void showRelatedKapsule(Kapsule kapsule, List<KPointContent> relatedKPointContentList, boolean showRelatedKapsuleDialog);
	void reset();
	void onKapsuleAttainedWaitState();
	void onKapsuleAttainedReadyState();
	/**
	 * The offset is a boxed Integer, so implementations may receive null here.
	 */
	void onKapsuleAttainedKontinueState(Integer relOffset);
	void onKapsuleAttainedKontinueState();
	boolean IsKapsuleViewStartFrombeging();

}
