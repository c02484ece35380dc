/*
 * Declares a poll helper that is bound to a KapsuleViewFragment through setContext. It shows a
 * poll built from KapsuleMCQ items, hides the quiz view and exposes KapsuleQuiz entries keyed by
 * Long.
 */
package com.renrerel.android.kapsule.view.ui.interfaces;

import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleMCQ;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;
import com.renrerel.android.kapsule.view.ui.fragment.KapsuleViewFragment;

import java.util.HashMap;
import java.util.List;

public interface IKapsuleViewPollHelper {

    void reset();

    void setContext(KapsuleViewFragment context);

    HashMap<Long, KapsuleQuiz> getmKapQuizMap();

    void showPollForKapsuleView(List<KapsuleMCQ> mKapsuleMCQList);

    void hideQuizView();
}
