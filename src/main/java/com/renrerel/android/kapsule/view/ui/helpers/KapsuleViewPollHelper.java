/*
 * Shows a kapsule's multiple-choice questions one at a time in an overlay, pausing the session
 * while they are on screen. showPollForKapsuleView keeps the list of pending MCQs and calls
 * getAndShowCurrentMCQ, which takes the head of that list and picks either a quiz intro or the
 * question itself. showQuiz then fills the shared views and wires the buttons. A submit grades the
 * choice, reports it to the session's analytics manager and moves on after two seconds, while a
 * skip moves on at once. When the list empties, the overlay is hidden and the session resumed, or
 * the fragment's end handler runs if the kapsule has ended.
 */
package com.renrerel.android.kapsule.view.ui.helpers;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrerel.android.animations.ScaleInAnimation;
import com.renrerel.android.animations.ScaleOutAnimation;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleMCQ;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuiz;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.fragment.KapsuleViewFragment;
import com.renrerel.android.kapsule.view.ui.interfaces.IKapsuleViewPollHelper;

import java.util.HashMap;
import java.util.List;

public class KapsuleViewPollHelper implements IKapsuleViewPollHelper, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = KapsuleViewPollHelper.class.getName();

	/**
	 * Used as a guard: showPollForKapsuleView ignores calls once reset has set this to null.
	 */
	private List<KapsuleMCQ> mKapMCQList;
	private IKapsuleViewSession mKapViewSession;
	private View mQuizView;
	private RadioGroup mQuizOptionsGroup;
	private TextView mQuizQuestion, mQuizName, mQuizDescription;
	/**
	 * Queue of MCQs still to be shown; it is the caller's own list, so questions are removed from
	 * that list in place as they are shown.
	 */
	private List<KapsuleMCQ> mkapMCQCurrentList;
	private Button mPositiveButton, mNegativeButton, mTakeQuizButton;
	private RadioButton mMCQAnswerRadioButton;
	private KapsuleViewFragment fragment;
	/**
	 * Quiz id to quiz, built in the constructor; if two quizzes share an id, the later one in the
	 * list wins.
	 */
	private HashMap<Long, KapsuleQuiz> mKapQuizMap;
	/**
	 * Quiz last introduced or asked; an MCQ of the same quiz skips the intro.
	 */
	private KapsuleQuiz mCurrentQuizObj;
	/**
	 * MCQ at the head of the queue, set by getAndShowCurrentMCQ and read by showQuiz and
	 * handlePositiveButtonClick.
	 */
	private KapsuleMCQ mkapMCQObject;
	/**
	 * Null until the first answer is graded, and again after reset.
	 */
	private Boolean mIsAnswerCorrect;


	/**
	 * Hide the Quiz view
	 */
	public void hideQuizView() {

		// Null after reset, so late calls do nothing.
		if (mQuizView == null) {
			return;
		}

		new ScaleOutAnimation(mQuizView).setDuration(500).animate();
	}

	/**
	 * Indexes the quizzes by id and then looks up the views, so the fragment's view must already
	 * exist when this runs.
	 */
	public KapsuleViewPollHelper(KapsuleViewFragment fragment, IKapsuleViewSession iKapViewSession, List<KapsuleMCQ> mKapMCQList, List<KapsuleQuiz> kapQuizList) {
		this.fragment = fragment;
		this.mKapViewSession = iKapViewSession;
		this.mKapMCQList = mKapMCQList;
		this.mKapQuizMap = new HashMap<>();

		for (int i = 0; i < kapQuizList.size(); i++) {
			mKapQuizMap.put(kapQuizList.get(i).getId(), kapQuizList.get(i));
		}

		inflateView();
	}

	/**
	 * Bring the Quiz view in front of all views
	 *
	 * @param shouldAnimate: true if animation is desired
	 */
	private void bringQuizViewToFront(boolean shouldAnimate) {

		this.fragment.changeFloatingViewVisibility(true);

		if (shouldAnimate) {
			new ScaleInAnimation(mQuizView).setDuration(500).animate();
		}
		// Set visible even when not animating, because moving between questions calls this with
		// shouldAnimate false.
		mQuizView.setVisibility(View.VISIBLE);
		mQuizView.bringToFront();

	}

	/**
	 * Create a custom radio button with custom text and id
	 *
	 * @param buttonText text that needs to appear on the button
	 * @param buttonId   button id, start counting from 1
	 */
	private RadioButton createRadioButton(String buttonText, int buttonId) {
		RadioButton button = new RadioButton(fragment.getActivity());
		Typeface robotoLight = TypefaceManager.getInstance(fragment.getActivity().getAssets()).getRobotoLight();

		button.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		buttonText = " " + buttonText;
		button.setText(buttonText);
		button.setTypeface(robotoLight);
		button.setTextColor(Color.WHITE);
		// The id is the choice number 1 to 4, not the position in the group; grading in
		// handlePositiveButtonClick uses the child index instead.
		button.setId(buttonId);
		button.setPressed(false);
		button.setChecked(false);
		button.setClickable(true);
		button.setEnabled(true);
		button.setButtonDrawable(R.drawable.kpoint_radio_selector);

		return button;
	}

	/**
	 * Set all Radio Buttons to disabled
	 */
	private void disableRadioButtons() {
		// Every child is cast to RadioButton; the group only holds buttons made by
		// createRadioButton, because showQuiz clears it first.
		for (int i = 0; i < mQuizOptionsGroup.getChildCount(); i++) {
			RadioButton rb = (RadioButton) mQuizOptionsGroup.getChildAt(i);
			rb.setClickable(false);
			rb.setEnabled(false);
		}
	}

	/**
	 * Get and show the current MCQ if the view has still MCQ
	 * Otherwise hide the view
	 */
	private void getAndShowCurrentMCQ(final boolean shouldAnimate) {

		if (mkapMCQCurrentList.size() == 0) {
			hideQuizView();
			return;
		}

		mkapMCQObject = mkapMCQCurrentList.get(0);
		boolean showQuestion = false;

		// For an MCQ of the current quiz, show the question. Otherwise switch to its quiz and show
		// the question at once only if the quiz appears at RANDOM or has id 0. Else the intro is
		// shown and the MCQ stays queued, so the take-quiz button finds it again with the quiz now
		// matching. Example: quiz 7 with MCQs A and B: intro first, take-quiz shows A, then B
		// follows with no intro.
		if (mCurrentQuizObj != null && mCurrentQuizObj.getId() == mkapMCQObject.getQuizId()) {
			showQuestion = true;
		} else {
			// Every MCQ's quiz id must be a key in the map, or the next line throws.
			mCurrentQuizObj = mKapQuizMap.get(mkapMCQObject.getQuizId());
			if (mCurrentQuizObj.getAppears_at() == KapsuleMCQ.AppearAt.RANDOM || mCurrentQuizObj.getId() == 0) {
				showQuestion = true;
			}
		}
		if (showQuestion) {
			mkapMCQCurrentList.remove(mkapMCQObject);
		}

		final boolean isQuestion = showQuestion;
		// The UI work goes to the UI thread; runOnUiThread runs it at once when already on that
		// thread, as with button clicks.
		fragment.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showQuiz(isQuestion, shouldAnimate);
			}
		});
	}

	@Override
	public HashMap<Long, KapsuleQuiz> getmKapQuizMap() {
		return mKapQuizMap;
	}

	@Override
	public void reset() {
		fragment = null;
		mIsAnswerCorrect = null;
		mKapMCQList = null;
		mkapMCQObject = null;
		mkapMCQCurrentList = null;
		mKapQuizMap = null;
		mKapViewSession = null;
		mMCQAnswerRadioButton = null;
		mQuizOptionsGroup = null;
		mQuizQuestion = null;
		mQuizView = null;
	}

	@Override
	public void setContext(KapsuleViewFragment kapsuleViewFragment) {
		this.fragment = kapsuleViewFragment;
	}

	@Override
	public void showPollForKapsuleView(List<KapsuleMCQ> KapMCQList) {

		if (mKapMCQList == null) {
			return;
		}

		// A null or empty list is ignored and the session is not paused.
		if (KapMCQList != null && KapMCQList.size() != 0) {
			// Pause session
			mKapViewSession.toggleUserInitiatedPause(true);
			this.mkapMCQCurrentList = KapMCQList;
			getAndShowCurrentMCQ(true);
		}
	}

	/**
	 * Show the quiz with options as radio buttons
	 */
	public void showQuiz(boolean showQuestion, boolean shouldAnimate) {

		Typeface robotoLight = TypefaceManager.getInstance(fragment.getActivity().getAssets()).getRobotoLight();

		// Options from the previous question are dropped, so ids 1 to 4 can be reused for the new
		// buttons.
		mQuizOptionsGroup.removeAllViews();
		mQuizOptionsGroup.clearCheck();

		mQuizQuestion.setTypeface(robotoLight);
		mQuizName .setTypeface(robotoLight);

		String quizTitle = mCurrentQuizObj.getTitle();

		// Show the quiz intro with a take-quiz button
		if (!showQuestion) {

			// The take-quiz button re-enters getAndShowCurrentMCQ without animation, since the
			// overlay is already showing.
			mTakeQuizButton.setClickable(true);
			mTakeQuizButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getAndShowCurrentMCQ(false);
				}
			});

			mQuizName.setText("Quiz: " + BaseKLibUtil.toTitleCase(quizTitle));
			// For example, a passing score of 70 shows as "Passing score: 70%".
			mQuizQuestion.setText("Passing score: " + mCurrentQuizObj.getPassing_score() + "%");

			// Index 0 of getCompoundDrawables is the left drawable.
			Drawable drawable = mQuizQuestion.getCompoundDrawables()[0];
			if (drawable != null) {
				drawable.setVisible(false, false);
			}

			mQuizDescription.setVisibility(View.VISIBLE);
			mQuizDescription.setText(mCurrentQuizObj.getDescription());

			mPositiveButton.setVisibility(View.GONE);
			mNegativeButton.setVisibility(View.GONE);
			mTakeQuizButton.setVisibility(View.VISIBLE);

			bringQuizViewToFront(shouldAnimate);
			return;
		}

		mQuizDescription.setVisibility(View.GONE);
		mQuizName.setText(BaseKLibUtil.toTitleCase(quizTitle));
		mTakeQuizButton.setVisibility(View.GONE);
		mPositiveButton.setVisibility(View.VISIBLE);

		mQuizQuestion.setText(mkapMCQObject.getText());

		// A choice gets a button only if its text is non-null and non-empty, and its id is the
		// choice number.
		if (mkapMCQObject.getCh1() != null && !mkapMCQObject.getCh1().equals("")) {
			RadioButton freshRadioButton = new RadioButton(fragment.getActivity());
			freshRadioButton = createRadioButton(mkapMCQObject.getCh1(), 1);
			mQuizOptionsGroup.addView(freshRadioButton);
		}

		if (mkapMCQObject.getCh2() != null && !mkapMCQObject.getCh2().equals("")) {
			RadioButton freshRadioButton = new RadioButton(fragment.getActivity());
			freshRadioButton = createRadioButton(mkapMCQObject.getCh2(), 2);
			mQuizOptionsGroup.addView(freshRadioButton);
		}

		if (mkapMCQObject.getCh3() != null && !mkapMCQObject.getCh3().equals("")) {
			RadioButton freshRadioButton = new RadioButton(fragment.getActivity());
			freshRadioButton = createRadioButton(mkapMCQObject.getCh3(), 3);
			mQuizOptionsGroup.addView(freshRadioButton);
		}

		if (mkapMCQObject.getCh4() != null && !mkapMCQObject.getCh4().equals("")) {
			RadioButton freshRadioButton = new RadioButton(fragment.getActivity());
			freshRadioButton = createRadioButton(mkapMCQObject.getCh4(), 4);
			mQuizOptionsGroup.addView(freshRadioButton);
		}

		mQuizOptionsGroup.setOnCheckedChangeListener(this);

		mPositiveButton.setClickable(true);
		mPositiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no option is selected
				if (mQuizOptionsGroup.getCheckedRadioButtonId() == -1) {
					Toast.makeText(KapsuleViewPollHelper.this.fragment.getActivity(), "Please select one option and then submit.", Toast.LENGTH_LONG).show();
				} else {
					// The options are locked and both buttons made unclickable before grading, so
					// a second tap cannot submit again during the delay.
					disableRadioButtons();
					mPositiveButton.setClickable(false);
					mNegativeButton.setClickable(false);
					handlePositiveButtonClick();
				}
			}
		});

		mNegativeButton.setClickable(true);
		mNegativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A skip records nothing through the analytics manager.
				disableRadioButtons();
				handleNegativeButtonClick();
			}
		});

		// A compulsory MCQ cannot be skipped, so the skip button is hidden.
		if (mkapMCQObject.isCompulsory_flag()) {
			mNegativeButton.setVisibility(View.GONE);
		} else {
			mNegativeButton.setVisibility(View.VISIBLE);
		}

		bringQuizViewToFront(shouldAnimate);
	}

	/**
	 * When positive button is clicked evaluate the answer and move to the next MCQ
	 */
	private void handlePositiveButtonClick() {

		int selectedId = mQuizOptionsGroup.getCheckedRadioButtonId();
		mMCQAnswerRadioButton = (RadioButton) mQuizOptionsGroup.findViewById(selectedId);

		// Answer has Index starting with 0
		final int answerIndex = mQuizOptionsGroup.indexOfChild(mMCQAnswerRadioButton);

		Log.v(TAG, "onClick(): answerIndex: " + answerIndex);

		if (mkapMCQObject.getAnswer() - 1 == answerIndex) {
			mIsAnswerCorrect = true;
			if (mkapMCQObject.isShow_answer_flag()) {
				mMCQAnswerRadioButton.setText("  " + mMCQAnswerRadioButton.getText());
				mMCQAnswerRadioButton.setButtonDrawable(R.drawable.kpoint_correct_stylish);
			}
		} else {
			mIsAnswerCorrect = false;
			// If the correct answer has to be shown
			if (mkapMCQObject.isShow_answer_flag()) {
				mMCQAnswerRadioButton.setButtonDrawable(R.drawable.kpoint_wrong_stylish);
				mMCQAnswerRadioButton.setTextColor(Color.RED);
				mMCQAnswerRadioButton.setText("  " + mMCQAnswerRadioButton.getText());

				// The correct button is taken by position; the null check covers an answer number
				// beyond the number of buttons.
				View sibling = mQuizOptionsGroup.getChildAt((int) (mkapMCQObject.getAnswer() - 1));
				if (sibling != null) {
					RadioButton correctRadioButton = (RadioButton) mQuizView.findViewById(sibling.getId());
					correctRadioButton.setButtonDrawable(R.drawable.kpoint_correct_stylish);
					correctRadioButton.setText("  " +correctRadioButton.getText());
				}
			}
		}

		// The answer is reported as the 0-based child index.
		mKapViewSession.getKapsuleViewAnalyticsManager().trackAnswerToMCQ(mkapMCQObject.getId(), answerIndex, mIsAnswerCorrect, mkapMCQObject.getQuizId());

		// The Handler posts to the thread that handled the click, and the marked result stays on
		// screen for 2000 ms before the next step.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// reset may have run during the delay.
				if (mQuizView == null) {
					return;
				}

				if (mkapMCQCurrentList.size() == 0) {
					hideQuizView();
					// When the kapsule has ended, its end handler runs instead of resuming the
					// session.
					if (fragment != null && fragment.isKapsuleEnded()) {
						if (mkapMCQCurrentList.size() == 0) {
							fragment.onKapsuleEnd();
						}
						return;
					}
					// Lifts the pause set in showPollForKapsuleView.
					mKapViewSession.toggleUserInitiatedPause(false);
					return;
				}
				getAndShowCurrentMCQ(false);
			}
		}, 2000);
	}

	/**
	 * When negative button is clicked skip to the next MCQ or hide the quiz view
	 */
	private void handleNegativeButtonClick() {
		// Same ending as the delayed step after a submit, but it runs at once.
		if (mkapMCQCurrentList.size() == 0) {
			hideQuizView();
			if (fragment != null && fragment.isKapsuleEnded()) {
				if (mkapMCQCurrentList.size() == 0) {
					fragment.onKapsuleEnd();
				}
				return;
			}
			mKapViewSession.toggleUserInitiatedPause(false);
			return;
		}
		getAndShowCurrentMCQ(false);
	}

	/**
	 * Find the quiz views and set onTouchListener
	 */
	private void inflateView() {

		// The views are looked up once, so the fragment's getView must not be null here.
		mQuizView = fragment.getView().findViewById(R.id.kpoint_kapsule_view_quiz_layout);
		mQuizOptionsGroup = (RadioGroup) fragment.getView().findViewById(R.id.kpoint_poll_answer_radioGroup);
		mQuizQuestion = (TextView) fragment.getView().findViewById(R.id.kpoint_quiz_question);
		mQuizDescription = (TextView) fragment.getView().findViewById(R.id.kpoint_quiz_description);
		mPositiveButton = (Button) fragment.getView().findViewById(R.id.kpoint_quiz_submit_button);
		mNegativeButton = (Button) fragment.getView().findViewById(R.id.kpoint_quiz_cancel_button);
		mTakeQuizButton = (Button) fragment.getView().findViewById(R.id.kpoint_take_quiz_button);
		mQuizName = (TextView) fragment.getView().findViewById(R.id.kpoint_quiz_name);

		// Returning true consumes every touch on the overlay, so it does not reach the views
		// underneath.
		mQuizView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}
}
