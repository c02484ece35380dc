package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.pojos.KapsuleTranscriptLanguageList;
import com.renrerel.android.baseklib.pojos.LiveEventUpdate;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager.KapsuleArtifactType;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleInteractionListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleQuizScoreListener;
import com.renrerel.android.basekvlib.listeners.ISearchInKapsuleListener;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.basekvlib.pojos.artifacts.KapsuleArtifact;
import com.renrerel.android.kapsule.view.core.SearchInKapsuleManager;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleCommentsList;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuizScore;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleTranscriptList;
import com.renrerel.android.kapsule.view.requests.LiveKapsuleUpdateRequest;

import org.junit.Test;

import java.util.List;

/** What the viewer does around the media: artifacts, quiz, search, likes, live state (the fragment's calls). */
public class ViewerArtifactsJobsTest extends ViewerTestBase {

    private static boolean hasText(List<? extends KapsuleArtifact> list, String text) {
        for (KapsuleArtifact a : list) {
            if (text.equals(a.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void commentsAreListedPostedAndRepliedTo() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");
        IKapsuleArtifactsManager manager = startSession("gcc-a01").getKapsuleArtifactsManager();
        manager.getKapsuleComments(0, 10);
        KapsuleCommentsList before = artifacts.fetched(KapsuleArtifactType.ArtifactComment, 0);
        assertTrue(hasText(before.getList(), "Clear intro, thanks!"));

        manager.postComment1("Worth a second watch");
        KapsuleArtifact posted = artifacts.added(KapsuleArtifactType.ArtifactComment, 0);
        assertEquals("Worth a second watch", posted.getText());
        manager.postReplyComment("Agreed", String.valueOf(posted.getId()), 0);
        assertEquals("Agreed", artifacts.<KapsuleArtifact>added(KapsuleArtifactType.ArtifactReplyComment, 0).getText());

        manager.getKapsuleComments(0, 10);
        KapsuleCommentsList after = artifacts.fetched(KapsuleArtifactType.ArtifactComment, 1);
        assertEquals(before.getTotalcount() + 1, after.getTotalcount());
        assertEquals("Worth a second watch", after.getList().get(0).getText());
    }

    @Test
    public void bookmarkIsAddedAndListedAndQuestionAsked() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");
        IKapsuleArtifactsManager manager = startSession("gcc-a01").getKapsuleArtifactsManager();
        manager.addBookmark("Structured concurrency", false, 90);
        assertEquals("Structured concurrency", artifacts.<KapsuleArtifact>added(KapsuleArtifactType.ArtifactBookmark, 0).getText());
        manager.getKapsuleBookmarks();
        assertTrue(hasText(artifacts.fetched(KapsuleArtifactType.ArtifactBookmark, 0), "Structured concurrency"));

        manager.askQuestion("Is withContext cancellable?", false, 95);
        assertEquals("Is withContext cancellable?", artifacts.<KapsuleArtifact>added(KapsuleArtifactType.ArtifactQuestion, 0).getText());
    }

    @Test
    public void transcriptAndItsLanguages() throws Exception {
        IKapsuleArtifactsManager manager = startSession("gcc-a01").getKapsuleArtifactsManager();
        manager.getKapsuleTranscriptLangaugeList();
        List<KapsuleTranscriptLanguageList> langs = artifacts.fetched(KapsuleArtifactType.TranscriptLanguage, 0);
        assertEquals("en-US", langs.get(0).getLanguage_locale());
        assertEquals("de-DE", langs.get(1).getLanguage_locale());
        manager.getKapsuleTranscript();
        KapsuleTranscriptList lines = artifacts.fetched(KapsuleArtifactType.ArtifactTranscript, 0);
        assertEquals("Hello and welcome to this introduction to coroutines.", lines.getList().get(0).getText());
    }

    @Test
    public void quizIsAnsweredAndItsScoreRead() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");
        IKapsuleViewSession session = startSession("gcc-a05");
        session.getKapsuleViewAnalyticsManager().trackAnswerToMCQ(9001, 0, true, 901);
        awaitRequestsDone();
        Calls<IKapsuleQuizScoreListener> score = listener(IKapsuleQuizScoreListener.class);
        session.getKapsuleViewAnalyticsManager().getKapsuleQuizScore(score.proxy);
        List<KapsuleQuizScore> scores = score.first("onKapsuleQuizScoreSuccess");
        assertEquals(901, scores.get(0).getQid());
        assertEquals(1, scores.get(0).getAttempts());
    }

    @Test
    public void searchInKapsuleWithSuggestions() throws Exception {
        IKapsuleViewSession session = startSession("gcc-a01");
        Calls<ISearchInKapsuleListener> found = listener(ISearchInKapsuleListener.class);
        SearchInKapsuleManager.getInstance().searchInKapsule(session.getKapsule(), config, session.getKapPlaybackInfo(), "coroutines", null,
                found.proxy);
        List<SearchInKapsuleObject> hits = found.first("onSearchInKapsuleResult");
        assertFalse(hits.isEmpty());
        assertTrue(hits.get(0).getText().toLowerCase().contains("coroutines"));
        SearchInKapsuleManager.getInstance().getSearchInKapsuleSuggestions(session.getKapsule(), "corou", null, config, found.proxy);
        List<String> words = found.first("onSearchKapsuleSuggestions");
        assertTrue(words.contains("coroutines"));
    }

    @Test
    public void kapsuleIsLikedAndUnliked() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");
        IKapsuleViewSession session = startSession("gcc-a02");
        Calls<IKapsuleInteractionListener> liked = listener(IKapsuleInteractionListener.class);
        session.likeKapsule(session.getKapsule(), liked.proxy);
        assertEquals(true, liked.first("onKapsuleLikeUnlikeSuccess"));
        session.islikedKapsule(session.getKapsule(), liked.proxy);
        assertEquals(true, liked.first("isKapsuleLiked"));

        session.getKapsule().setIs_liked(true);
        Calls<IKapsuleInteractionListener> unliked = listener(IKapsuleInteractionListener.class);
        session.likeKapsule(session.getKapsule(), unliked.proxy);
        assertEquals(false, unliked.first("onKapsuleLikeUnlikeSuccess"));
        session.islikedKapsule(session.getKapsule(), unliked.proxy);
        assertEquals(false, unliked.first("isKapsuleLiked"));
    }

    @Test
    public void liveKapsuleReadsItsLiveState() throws Exception {
        Calls<IKPointLiveKapsuleListener> live = listener(IKPointLiveKapsuleListener.class);
        new LiveKapsuleUpdateRequest(live.proxy).submitRequest(config,
                config.getKPointRESTUrlManager().getkPointLiveKapsuleUpadteUrl("gcc-a10"), null, "kv-req", Request.Priority.HIGH);
        LiveEventUpdate update = live.first("onLiveKapsuleUpdateSuccess");
        assertEquals("LIVE", update.getLiveEventState().getState());
        assertEquals("http://" + acme() + "/media/gcc-a10/live.m3u8", update.getHls_media_url());
    }
}
