/*
 * Walks the user through three hints in a fixed order over a shared container: a list item, the
 * "more" anchor and the voice anchor. showOnce checks a stored boolean flag, and runGuides chains
 * the guides through callbacks. Each guide starts only when the previous one calls its onDone, and
 * the stored onFinished runs after the last. Every hint is a GlobalHintLayout with a dimmed
 * backdrop, a highlight on its anchor and a horizontal sway that starts 300 ms after showing. The
 * sway ends when the hint view detaches.
 */
package com.ximalaya.ting.kid.fragment.story;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.android.opensdk.util.BaseSharedPreferencesUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.widget.GlobalHintLayout;
import com.ximalaya.ting.kid.widget.HighLightLayout;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class StoryGuideHintHelper {

    private final Context context;
    private final ViewGroup container;
    private final RecyclerView recyclerView;
    private final View moreAnchor;
    private final View voiceAnchor;

    /**
     * Set by showOnce and cleared by onGuidesDone right after it runs. A later completion, or a
     * direct showGuides call, therefore finds it null and runs nothing.
     */
    private Runnable onFinished;

    public StoryGuideHintHelper(Context context, ViewGroup parent, RecyclerView recyclerView, View moreAnchor, View voiceAnchor) {
        this.context = context;
        this.container = parent;
        this.recyclerView = recyclerView;
        this.moreAnchor = moreAnchor;
        this.voiceAnchor = voiceAnchor;
    }

    /**
     * Mutates the passed list: it removes the head and runs it with a continuation that calls
     * runGuides again on the same list. Example: [Intro, More, Voice] runs Intro; Intro's onDone
     * runs More on [More, Voice], then Voice on [Voice]; the final empty list reaches
     * onGuidesDone.
     */
    private void runGuides(List<Guide> guides) {
        if (guides.isEmpty()) {
            onGuidesDone();
            return;
        }
        // remove(0) needs a mutable list, which showGuides supplies as an ArrayList.
        guides.remove(0).exec(() -> runGuides(guides));
    }

    /**
     * The flag is saved before any guide shows, so leaving midway still counts as seen. When the
     * flag is already true, onFinished runs synchronously and must not be null there, because it
     * is called without the null check that onGuidesDone uses.
     */
    public void showOnce(Runnable onFinished) {
        this.onFinished = onFinished;
        BaseSharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance(context);
        if (preferencesUtil.getBoolean("key_interactive_story_user_guide", false)) {
            onFinished.run();
        } else {
            preferencesUtil.saveBoolean("key_interactive_story_user_guide", true);
            showGuides();
        }
    }

    private void onGuidesDone() {
        if (onFinished != null) {
            onFinished.run();
        }
        onFinished = null;
    }

    /**
     * Skips the preference check and does not set onFinished, so it can replay the guides without
     * touching the stored flag.
     */
    public void showGuides() {
        List<Guide> guides = new ArrayList<>();
        guides.add(new IntroHintGuide());
        guides.add(new MoreHintGuide());
        guides.add(new VoiceHintGuide());
        runGuides(guides);
    }

    /** The endless sway stops when its hint view leaves the window. */
    private static void cancelOnDetach(View view, ObjectAnimator animator) {
        // The listener is never removed. The attached callback stays empty because the caller
        // starts the animator itself.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
    }

    /**
     * Receives the tv_message view found inside the list's first laid-out child.
     */
    private interface OnFindCallback {
        void onFind(View anchorView);
    }

    /**
     * A guide must call onDone to advance the chain; runGuides has no timeout, so the next guide
     * waits until it does.
     */
    private interface Guide {
        void exec(Runnable onDone);
    }

    private final class IntroHintGuide implements Guide {
        /**
         * Assigned from show() in showIntroHint, then read by the delayed sway task.
         */
        private GlobalHintLayout hintLayout;
        private Runnable onDone;

        @Override
        public void exec(Runnable onDone) {
            this.onDone = onDone;
            // The intro anchor lives inside the list, so it has to be located before the hint can
            // be built.
            findAnchorView(this::showIntroHint);
        }

        // Retries until the list has laid out its first child.
        private void findAnchorView(OnFindCallback callback) {
            // Scrolling to the top makes getChildAt(0), the first attached child, be the adapter's
            // first item once layout runs.
            recyclerView.scrollToPosition(0);
            // Polls every 50 ms for as long as getChildAt(0) returns null, with no retry limit.
            container.postDelayed(() -> {
                View child = recyclerView.getChildAt(0);
                Log.v("StoryGuideHintHelper", "findAnchorView " + child);
                if (child != null) {
                    callback.onFind(child.findViewById(R.id.tv_message));
                } else {
                    findAnchorView(callback);
                }
            }, 50);
        }

        private void showIntroHint(View anchor) {
            // Inflated with no parent, then measured with an unspecified spec to get its natural
            // size. That size sets the hint width and the offsets.
            View hintView = LayoutInflater.from(context).inflate(R.layout.view_hint_story_intro, null);
            hintView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Passed as the third HighLightInfo argument for the rounded rectangle; the circle
            // highlights in the other guides pass 0.
            int offset = DensityUtils.dp2px(20.f);
            // The offsets are the negated measured size placed in the slots matching LEFT/BOTTOM
            // gravity. Example: a 300x120 px hint gets (-300, -120, 0, 0).
            hintLayout = new GlobalHintLayout.Builder(context)
                    .setHintView(hintView)
                    .setBackgroundColor(0x99000000)
                    .setWidth(hintView.getMeasuredWidth())
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setGravity(Gravity.LEFT, Gravity.BOTTOM)
                    .setOffsets(-hintView.getMeasuredWidth(), -hintView.getMeasuredHeight(), 0, 0)
                    .setAnchorView(anchor)
                    .setDecorView(container)
                    .addUnblockedView(anchor)
                    .setOnClickListener(v -> onDone.run())
                    .setOnDismissListener(isClickOutside -> {
                        // Only an outside-click dismissal advances here; any other dismissal ends
                        // without calling onDone. A click on the hint itself also advances,
                        // through the click listener.
                        if (!isClickOutside) {
                            return;
                        }
                        onDone.run();
                    })
                    .setHighLight(new HighLightLayout.HighLightInfo(anchor, HighLightLayout.HighLight.Shape.ROUND_RECTANGLE, offset, 0))
                    .show();
            // The sway moves translationX from -5dp to +5dp, one second per leg, reversing
            // forever. Example: if dp2px(5) returns 10, the hint slides between -10 px and 10 px.
            anchor.postDelayed(() -> {
                if (hintLayout == null) {
                    return;
                }
                hintLayout.applyToHintView(view -> {
                    float translation = DensityUtils.dp2px(5.f);
                    ObjectAnimator objectAnimator = new ObjectAnimator();
                    objectAnimator.setFloatValues(-translation, translation);
                    objectAnimator.setDuration(1000);
                    objectAnimator.setTarget(view);
                    objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    objectAnimator.setPropertyName("translationX");
                    // Registered before start so the infinitely repeating animator is cancelled
                    // when the hint view leaves the window.
                    cancelOnDetach(view, objectAnimator);
                    objectAnimator.start();
                });
            }, 300);
        }
    }

    /**
     * Uses the moreAnchor given to the constructor directly, so no search is needed. The hint is
     * placed with RIGHT/TOP gravity and a circle highlight.
     */
    private final class MoreHintGuide implements Guide {

        private GlobalHintLayout hintLayout;
        private Runnable onDone;

        @Override
        public void exec(Runnable onDone) {
            this.onDone = onDone;
            showMoreHint(moreAnchor);
        }

        private void showMoreHint(View anchor) {
            View hintView = LayoutInflater.from(context).inflate(R.layout.view_hint_story_more, null);
            hintView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Offsets put the negated width and height in the third and fourth slots. Example: a
            // 300x120 px hint gets (0, 0, -300, -120).
            hintLayout = new GlobalHintLayout.Builder(context)
                    .setHintView(hintView)
                    .setBackgroundColor(0x99000000)
                    .setWidth(hintView.getMeasuredWidth())
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setGravity(Gravity.RIGHT, Gravity.TOP)
                    .setOffsets(0, 0, -hintView.getMeasuredWidth(), -hintView.getMeasuredHeight())
                    .setAnchorView(anchor)
                    .setDecorView(container)
                    .addUnblockedView(anchor)
                    .setOnClickListener(v -> onDone.run())
                    .setOnDismissListener(isClickOutside -> {
                        // The same advance rule as the intro hint: an outside-click dismissal or a
                        // click on the hint.
                        if (!isClickOutside) {
                            return;
                        }
                        onDone.run();
                    })
                    .setHighLight(new HighLightLayout.HighLightInfo(anchor, HighLightLayout.HighLight.Shape.CIRCLE, 0, 0))
                    .show();
            // The same ±5dp, one-second reversing sway as the intro hint, cancelled on detach.
            anchor.postDelayed(() -> {
                if (hintLayout == null) {
                    return;
                }
                hintLayout.applyToHintView(view -> {
                    float translation = DensityUtils.dp2px(5.f);
                    ObjectAnimator objectAnimator = new ObjectAnimator();
                    objectAnimator.setFloatValues(-translation, translation);
                    objectAnimator.setDuration(1000);
                    objectAnimator.setTarget(view);
                    objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    objectAnimator.setPropertyName("translationX");
                    cancelOnDetach(view, objectAnimator);
                    objectAnimator.start();
                });
            }, 300);
        }
    }

    /**
     * Shows the last hint at voiceAnchor with RIGHT/BOTTOM gravity and a circle highlight. Its
     * onDone leads runGuides to the empty list and so to onGuidesDone.
     */
    private final class VoiceHintGuide implements Guide {
        private GlobalHintLayout hintLayout;
        private Runnable onDone;

        @Override
        public void exec(Runnable onDone) {
            this.onDone = onDone;
            showVoiceHint(voiceAnchor);
        }

        private void showVoiceHint(View anchor) {
            View hintView = LayoutInflater.from(context).inflate(R.layout.view_hint_story_voice, null);
            hintView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Example: a 300x120 px hint gets offsets (0, -120, -300, 0).
            hintLayout = new GlobalHintLayout.Builder(context)
                    .setHintView(hintView)
                    .setBackgroundColor(0x99000000)
                    .setWidth(hintView.getMeasuredWidth())
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setGravity(Gravity.RIGHT, Gravity.BOTTOM)
                    .setOffsets(0, -hintView.getMeasuredHeight(), -hintView.getMeasuredWidth(), 0)
                    .setAnchorView(anchor)
                    .setDecorView(container)
                    .addUnblockedView(anchor)
                    .setOnClickListener(v -> onDone.run())
                    .setOnDismissListener(isClickOutside -> {
                        // Only an outside-click dismissal or a click on the hint ends the
                        // sequence.
                        if (!isClickOutside) {
                            return;
                        }
                        onDone.run();
                    })
                    .setHighLight(new HighLightLayout.HighLightInfo(anchor, HighLightLayout.HighLight.Shape.CIRCLE, 0, 0))
                    .show();
            anchor.postDelayed(() -> {
                if (hintLayout == null) {
                    return;
                }
                hintLayout.applyToHintView(view -> {
                    float translation = DensityUtils.dp2px(5.f);
                    ObjectAnimator objectAnimator = new ObjectAnimator();
                    objectAnimator.setFloatValues(-translation, translation);
                    objectAnimator.setDuration(1000);
                    objectAnimator.setTarget(view);
                    objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    objectAnimator.setPropertyName("translationX");
                    cancelOnDetach(view, objectAnimator);
                    objectAnimator.start();
                });
            }, 300);
        }
    }
}
