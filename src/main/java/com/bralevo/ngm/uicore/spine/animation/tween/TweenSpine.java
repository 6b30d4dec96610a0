package com.bralevo.ngm.uicore.spine.animation.tween;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.animation.Animation;
import com.bralevo.ngm.uicore.animation.tween.TweenAnimation;
import com.bralevo.ngm.uicore.common.Unit;
import com.bralevo.ngm.uicore.common.UnitValue;
import com.bralevo.ngm.uicore.spine.AnimationState;
import com.bralevo.ngm.uicore.spine.Skeleton;
import com.bralevo.ngm.uicore.spine.widget.SkeletonWidget;

/**
 * Plays a Spine animation on the widget's animation state. The tween's own timeline, not the paint
 * clock, advances that state.
 */
public class TweenSpine extends TweenAnimation {

	private int track;
	private String animation;
	private boolean scratch;
	private AnimationState.Controller controller;

	/**
	 * Tween track number.
	 */
	public int getTrack() {
		return track;
	}

	/**
	 * Set the animation tween track.
	 */
	public void setTrack(int track) {
		this.track = track;
	}

	/**
	 * Tween animation name.
	 */
	public String getAnimation() {
		return animation;
	}

	/**
	 * Set animation that should be tweened.
	 */
	public void setAnimation(String animation) {
		this.animation = animation;
	}

	/**
	 * Tween track will be reset before setting current tween animation.
	 */
	public boolean isScratch() {
		return scratch;
	}

	/**
	 * Reset track for spine animation before tweening.
	 */
	public void setScratch(boolean scratch) {
		this.scratch = scratch;
	}

	/**
	 * The controller is installed only once. After that, the per-paint update does nothing, so the
	 * state moves only when this tween's target is set. The skeleton is still posed at render
	 * time.
	 */
	private void initAnimationStateController(final AnimationState animationState) {
		if (controller == null) {
			controller = new AnimationState.Controller() {

				@Override
				public void update(float delta) {
					/*
					 * the animation state is advanced only by the SpineAnimationStateUpdate
					 * animation target and applied at render time
					 */
				}

				@Override
				public void apply(Skeleton skeleton) {
					animationState.apply(skeleton);
				}

			};
			animationState.setController(controller);
		}
	}

	@Override
	public void setup(JMObject<JMNode> cfg) {
		super.setup(cfg);
		if (cfg.contains(CFG.TRACK)) {
			setTrack(cfg.getInt(CFG.TRACK));
		}
		if (cfg.contains(CFG.ANIMATION)) {
			setAnimation(cfg.getString(CFG.ANIMATION));
		}
		if (cfg.contains(CFG.SCRATCH)) {
			setScratch(cfg.getBoolean(CFG.SCRATCH, false));
		}
	}


	@Override
	protected com.bralevo.ngm.uicore.animation.Animation createAnimation() {
		SkeletonWidget spineWidget = (SkeletonWidget) getWidget();
		final AnimationState animationState = spineWidget.getAnimationState();
		initAnimationStateController(animationState);

		//prepare track
		AnimationState.TrackEntry track;
		// With scratch, setAnimation replaces the track's current entry. Otherwise the animation
		// is queued on the track with a zero delay. It loops only when repeat is -1.
		if (isScratch()) {
			track = animationState.setAnimation(getTrack(), getAnimation(), getRepeat() == -1);
		} else {
			track = animationState.addAnimation(getTrack(), getAnimation(), getRepeat() == -1, 0);
		}
		//compute start and end
		UnitValue from = new UnitValue(track.getAnimationStart(), Unit.SEC);
		UnitValue duration = new UnitValue(track.getAnimationEnd(), Unit.SEC);
		final float _duration = duration.value(0f, Unit.MS);

		Animation animation = new SpineAnimationStateUpdate(animationState)
				.from(from.value(0, Unit.MS))
				.to(_duration)
				.in(_duration);

		// The same repeat value that decided looping above also sets the repeat count here.
		return new Animation.Repeat(animation, getRepeat());
	}

	@Override
	public TweenSpine copy() {
		return new TweenSpine().setProto(this);
	}

	/**
	 * The real length is taken from the track entry in createAnimation.
	 */
	@Override
	protected float duration() {
		return 0;
	}

	protected TweenSpine setProto(TweenSpine proto) {
		super.setProto(proto);
		this.setTrack(proto.getTrack());
		this.setAnimation(proto.getAnimation());
		this.setScratch(proto.isScratch());
		return this;
	}

	/**
	 * Turns the tween's millisecond value into second deltas for the animation state. For example,
	 * values 200 then 216 advance the state by 0.016 s.
	 */
	class SpineAnimationStateUpdate extends Animation.One {
		SpineAnimationStateUpdate(final AnimationState animationState) {
			this._target = new Animation.Value() {

				float prev;

				@Override
				public void init(Animation animation, float time) {
					super.init(animation, time);
					// -1 marks that no value has been seen yet, so the first set after init gives
					// a zero delta instead of jumping by the start offset.
					prev = -1;
				}

				@Override
				public void set(float value) {
					// A negative value counts as unseen, so each such value gives a zero delta.
					if (prev < 0) {
						prev = value;
					}
					float delta = (value - prev);
					animationState.update(delta / 1000F);
					prev = value;
				}
			};
		}
	}

	/**
	 * Spine tween config keys.
	 */
	public interface CFG {
		/**
		 * Integer. The number of the tween track.
		 */
		String TRACK = "track";
		/**
		 * String. Spine animation id.
		 */
		String ANIMATION = "animation";
		/**
		 * Bool. If set to 'true',  track is reset before setting animation.
		 */
		String SCRATCH = "scratch";
	}
}
