package com.bralevo.ngm.uicore.spine.widget;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.SpineModule;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.Point2D;
import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.common.Transform2D;
import com.bralevo.ngm.uicore.events.interaction.InteractionEvent;
import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.project.Project;
import com.bralevo.ngm.uicore.resources.LoadableResource;
import com.bralevo.ngm.uicore.spine.AnimationState;
import com.bralevo.ngm.uicore.spine.AnimationStateData;
import com.bralevo.ngm.uicore.spine.Bone;
import com.bralevo.ngm.uicore.spine.SkeletonData;
import com.bralevo.ngm.uicore.spine.SkeletonMeshRenderer;
import com.bralevo.ngm.uicore.spine.SkeletonRenderer;
import com.bralevo.ngm.uicore.spine.SkeletonRendererDebug;
import com.bralevo.ngm.uicore.spine.Slot;
import com.bralevo.ngm.uicore.spine.attachments.Attachment;
import com.bralevo.ngm.uicore.spine.attachments.WidgetAttachment;
import com.bralevo.ngm.uicore.spine.resources.SkeletonResource;
import com.bralevo.ngm.uicore.utils.PointUtils;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.layouts.ContentViewPort;
import com.bralevo.ngm.uicore.widget.parents.Region;
import com.bralevo.utils.collections.CompositeList;
import com.bralevo.utils.concurrent.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Widget skeleton animation implementation. The widget encapsulates rendering
 * and playback of skeleton animation data. 
 * 
 * Skeleton widget can redefine any attachments of inner slots.
 */
public class SkeletonWidget extends Region {
	
	/**
	 * Combined with the per-widget config flag. While this is true, the config flag alone decides,
	 * provided surfaces are supported.
	 */
	private static final boolean PREFER_MESH_RENDERER = true;
	
	/**
	 * Skeleton widget config keys.
	 */
	public interface CFG extends Region.CFG {
		
		/**
		 * Skeleton name as a string value, or an object with skeleton settings.
		 * Skeleton with such name should be described in resources.
		 */
		String SKELETON = "skeleton";
		
		/**
		 * Skeleton widget attachments configs by slot names.
		 */
		String ATTACHMENTS = "attachments";

		/**
		 * String. Skeleton alignment inside the widget.
		 */
		String ALIGNMENT = "alignment";
		
		/**
		 * Config object for the content viewport.
		 */
		String VIEWPORT = "viewport";
		
		/**
		 * Skeleton widget config keys
		 */
		public interface Skeleton {
			
			/**
			 * String. Skeleton name.
			 */
			String NAME = "name";
			
			/**
			 * String. Start skin name.
			 */
			String SKIN = "skin";
			
			/**
			 * String. Start animation name.
			 */
			String ANIMATION = "animation";
			
			/**
			 * Integer milliseconds. Start animation playhead offset.
			 * Default is 0.
			 */
			String ANIMATION_SHIFT = "animation-shift";
			
			/**
			 * Boolean. Use mesh renderer or regular one. 
			 * Mesh renderer is used by default.
			 */
			String MESHRENDER = "meshrender";
			
			/**
			 * Boolean or JSON object. Settings for debug renderer.
			 */
			String DEBUG = "debug";
		}

		/**
		 * Array of controlled bone names
		 */
		String CONTROLS = "controls";
		/**
		 * Boolean
		 */
		String USER_CONTROLS = "user-controls";
	}
	
	private SkeletonResource resource;
	
	private com.bralevo.ngm.uicore.spine.Skeleton skeleton;
	private AnimationStateData animationStateData;
	private SkeletonRenderer renderer;
	private SkeletonRendererDebug rendererDebug;
	private boolean useMeshRender = PREFER_MESH_RENDERER;
	
	private Pos alignment = Pos.TOP_LEFT;
	private ContentViewPort viewPort = new ContentViewPort();
	
	private String startSkin = null;
	private String startAnimation = null;
	private int startAnimationShift = 0;
	private AnimationState animationState;
	
	private String[] controlledBoneNames = new String[0];
	private List<Bone> controlledBones = new ArrayList<>();
	/**
	 * A read-only view of controlledBones, so it reflects each rebuild in invalidateSkeleton.
	 */
	private List<Bone> protectedControlledBones = Collections.unmodifiableList(controlledBones);
	private boolean userControlsEnabled = false;
	private Bone selectedBone;
	private List<Widget> lookupList = new CompositeList<>();
	
	/**
	 * Rebuilt on every paint. It maps skeleton coordinates into the coordinate space of the paint
	 * transform. Pointer handling relies on it, so it is the identity until the first paint.
	 */
	private Transform2D skeletonSpaceTransform = new Transform2D();
	private IPoint2D selectedBoneDragShift = new Point2D();
	/**
	 * Scratch points reused by the interaction handlers. Each call overwrites their contents.
	 */
	private IPoint2D temp1 = new Point2D();
	private IPoint2D temp2 = new Point2D();
	
	private Map<String, Attachment> attachments;
	
	@Override
	public void setup(JMObject<JMNode> cfg) {
		super.setup(cfg);
		if (cfg.contains(CFG.VIEWPORT)) {
			getViewport().setup(JMM.toObject(cfg.get(CFG.VIEWPORT)));
		}
		if (cfg.contains(CFG.ALIGNMENT)) {
			setAlignment(Pos.parse(cfg.getString(CFG.ALIGNMENT), Pos.TOP_LEFT));
		}
		
		//setup skeleton data and animation
		String skeletonName = null;
		// The skeleton config is either an object with settings or a plain skeleton name.
		if (cfg.isObject(CFG.SKELETON)) {
			final JMObject<JMNode> skeletonConfig = JMM.toObject(cfg.get(CFG.SKELETON));
			skeletonName = skeletonConfig.getString(CFG.Skeleton.NAME);
			startAnimation = skeletonConfig.getString(CFG.Skeleton.ANIMATION);
			startAnimationShift = skeletonConfig.getInt(CFG.Skeleton.ANIMATION_SHIFT, 0);
			startSkin = skeletonConfig.getString(CFG.Skeleton.SKIN);
			useMeshRender = skeletonConfig.getBoolean(CFG.Skeleton.MESHRENDER, useMeshRender);
			// Debug true uses the default debug renderer, and an object also applies its settings.
			// False or a missing key leaves any existing debug renderer unchanged.
			if (skeletonConfig.isValue(CFG.Skeleton.DEBUG) && skeletonConfig.getBoolean(CFG.Skeleton.DEBUG, false)) {
				rendererDebug = new SkeletonRendererDebug();
			} else if (skeletonConfig.isObject(CFG.Skeleton.DEBUG)) {
				JMObject<JMNode> debugConfig = JMM.toObject(skeletonConfig.get(CFG.Skeleton.DEBUG));
				rendererDebug = new SkeletonRendererDebug();
				rendererDebug.setup(debugConfig);
			}
		} else {
			skeletonName = cfg.getString(CFG.SKELETON, null);
		}
		if (cfg.isArray(CFG.CONTROLS)) {
			controlledBoneNames = JMM.stringArray(cfg.get(CFG.CONTROLS));
		}
		setUserControlsEnabled(cfg.getBoolean(CFG.USER_CONTROLS, isUserControlsEnabled()));
		// The skeleton is built only when the resource reports ready. Attachment configs are read
		// only when a skeleton name is given.
		if (skeletonName != null) {
			resource = SpineModule.getSkeletonResource(skeletonName);
			resource.addReadyHandler(new Handler<LoadableResource>() {
				@Override
				public void handle(LoadableResource event) {
					SkeletonResource skeletonResource = (SkeletonResource) event;
					invalidateSkeleton(skeletonResource.getData());
				}
			});

			if (cfg.isObject(CFG.ATTACHMENTS)) {
				JMObject<JMNode> slotsConfig = JMM.toObject(cfg.get(CFG.ATTACHMENTS));
				for (String slotName : slotsConfig.fields()) {
					Attachment attachment = new WidgetAttachment();
					attachment.setup(JMM.toObject(slotsConfig.get(slotName)));
					addAttachment(slotName, attachment);
				}
			}
		}
	}

	/**
	 * Skeleton align type based on point alignment.
	 */
	public Pos getAlignment() {
		return alignment;
	}

	/**
	 * Skeleton align type based on point alignment.
	 * @param alignment new value.
	 */
	public void setAlignment(Pos alignment) {
		this.alignment = alignment;
	}

	/**
	 * The viewport should adjust skeleton inside widget size.
	 * In most cases viewport can simplify scaling and positioning of skeleton animations.
	 * Through usage of viewport we can ask for animation rectangle to be painted inside
	 * widget size with some padding and alignment.
	 */
	public ContentViewPort getViewport() {
		return viewPort;
	}

	@Override
	protected void onResize() {
		super.onResize();
		getViewport().setContainerSize(width(), height());
	}
	
	/**
	 * Sets the skeleton resource.
	 * 
	 * @param resource the skeleton resource.
	 */
	public void setSkeleton(SkeletonResource resource) {
		setSkeleton(resource, null);
	}
	
	/**
	 * Sets the skeleton resource.
	 * 
	 * @param resource the skeleton resource.
	 * @param onReady after skeleton is setup this handler will be invoked.
	 */
	public void setSkeleton(SkeletonResource resource, final Handler<SkeletonData> onReady) {
		// Clears the previous skeleton's start skin, start animation and state, so none of them is
		// applied to the new data. Nothing is painted until the new data is ready.
		skeleton = null;
		startAnimation = null;
		startSkin = null;
		animationState = null;
		animationStateData = null;
		this.resource = resource;
		this.resource.prepare(new Handler<LoadableResource>() {
			@Override
			public void handle(LoadableResource event) {
				SkeletonData skeletonData = ((SkeletonResource) event).getData();
				invalidateSkeleton(skeletonData);
				if (onReady != null) {
					onReady.handle(skeletonData);
				}
			}
		});
	}

	/**
	 * Overrides the skeleton start skin. If skeleton is already prepared,
	 * skin will be set immediately.
	 *
	 * @param id the skin id.
	 */
	public void setSkin(String id) {
		this.startSkin = id;
		// Without a skeleton, the id is only stored and applied later by invalidateSkeleton. A
		// null id is stored but never applied to an existing skeleton.
		if (id != null && skeleton != null) {
			skeleton.setSkin(id);
		}
	}

	/**
	 * Overrides the skeleton start animation. If skeleton is already prepared,
	 * animation will be set immediately.
	 *
	 * @param id the animation id.
	 */
	public void setAnimation(String id) {
		this.startAnimation = id;
		// startSkeletonAnimation replaces the animation state, dropping any controller installed
		// on the previous one.
		if (id != null && skeleton != null) {
			SkeletonData skeletonData = skeleton.getData();
			startSkeletonAnimation(skeletonData);
		}
	}
	
	/**
	 * Sets the debug renderer settings for this skeleton widget.
	 *
	 * @param rendererDebug the debug renderer settings.
	 */
	public void setRendererDebug(SkeletonRendererDebug rendererDebug) {
		this.rendererDebug = rendererDebug;
	}
	
	/**
	 * The skeleton of this skeleton widget.
	 * 
	 * @return the skeleton of this skeleton widget.
	 */
	public com.bralevo.ngm.uicore.spine.Skeleton getSkeleton() {
		return skeleton;
	}
	
	public List<Bone> getControlledBones() {
		return protectedControlledBones;
	}
	
	public boolean isUserControlsEnabled() {
		return userControlsEnabled;
	}
	
	public void setUserControlsEnabled(boolean userControlsEnabled) {
		// Enabling also makes the widget interactive. Disabling leaves the interactive flag as it
		// is.
		if (this.userControlsEnabled != userControlsEnabled) {
			this.userControlsEnabled = userControlsEnabled;
			if (userControlsEnabled) {
				setInteractive(userControlsEnabled);
			}
		}
	}
	
	/**
	 * The animation state of this skeleton widget.
	 * 
	 * @return the animation state of this skeleton widget.
	 */
	public AnimationState getAnimationState() {
		// Created on demand once a skeleton exists. Returns null before the data has loaded.
		if (animationState == null && skeleton != null) {
			animationStateData = new AnimationStateData(skeleton.getData());
			animationState = new AnimationState(animationStateData);
		}
		return animationState;
	}

	public void setAnimationState(AnimationState animationState) {
		this.animationState = animationState;
	}

	@Override
	protected List<Widget> getLookupCollection() {
		return lookupList;
	}
	
	/**
	 * Override image attachments for parts of skeleton.
	 *
	 * @return <code>true</code> if skeleton has overriden slots attachments,
	 * <code>false</code> otherwise.
	 */
	public boolean hasAttachments() {
		return attachments != null && !attachments.isEmpty();
	}

	/**
	 * Widget attachments by slot names. They replace the skeleton's own
	 * attachments in those slots.
	 */
	public Map<String, Attachment> getAttachments() {
		return attachments;
	}
	
	/**
	 * Add attachments to skeleton slot.
	 *
	 * @param slotName the name of the slot.
	 * @param attachment the new attachment.
	 */
	public void addAttachment(String slotName, Attachment attachment) {
		if (attachments == null) {
			attachments = new HashMap<>();
		}
		attachments.put(slotName, attachment);
	}
	
	/**
	 * Called for every ready event, so each load builds a fresh skeleton and re-applies the widget
	 * attachments, skin and start animation.
	 */
	private void invalidateSkeleton(SkeletonData data) {
		skeleton = new com.bralevo.ngm.uicore.spine.Skeleton(data);
		if (hasAttachments()) {
			final Map<String, Attachment> attachments = getAttachments();
			for (String slotName : attachments.keySet()) {
				final Slot slot = skeleton.findSlot(slotName);
				if (slot == null) {
					warn("Can't set attachment for slot: "+slotName+" in skeleton: "+data.getName()+". Slot not found.");
				} else {
					slot.setAttachment(attachments.get(slotName));
				}
			}
		}
		skeleton.setSkin(startSkin);
		if (startAnimation != null) {
			startSkeletonAnimation(data);
		}
		// Flipped on Y to match the widget's downward y axis.
		skeleton.setFlipY(true);
		skeleton.setToSetupPose();
		skeleton.updateWorldTransform();
		
		// Bones are looked up in the new skeleton, so the list never holds bones from a replaced
		// skeleton.
		controlledBones.clear();
		if (controlledBoneNames.length > 0) {
			for (int i = 0; i < controlledBoneNames.length; i++) {
				final Bone bone = skeleton.findBone(controlledBoneNames[i]);
				if (bone != null) {
					controlledBones.add(bone);
				}
			}
		}
	}
	
	/**
	 * Builds a new animation state that loops the start animation on track 0. The shift is in
	 * milliseconds; for example, 500 advances the state by 0.5 s.
	 */
	private void startSkeletonAnimation(SkeletonData data) {
		skeleton.setToSetupPose();
		animationStateData = new AnimationStateData(data);
		animationState = new AnimationState(animationStateData);
		animationState.setAnimation(0, startAnimation, true);
		animationState.update(startAnimationShift / 1000f);
	}

	@Override
	public void paint(G2D g2d) {
		super.paint(g2d);
		if (skeleton == null) {
			// A resource from setup is prepared only on the first paint while it is IDLE. The
			// ready handler added in setup then builds the skeleton.
			if (resource != null && resource.getState() == LoadableResource.State.IDLE) {
				resource.prepare(null);
			}
		} else {

			// The controller's update gets the clock delta in seconds. apply must come before
			// updateWorldTransform so the world transforms reflect the new pose.
			if (animationState != null) {
				AnimationState.Controller controller = animationState.getController();
				controller.update(Project.clock().dt() / 1000f);
				controller.apply(skeleton);
			}
			skeleton.updateWorldTransform();
			SkeletonRenderer renderer = getSkeletonRenderer();
			g2d.save();
			final ContentViewPort vp = getViewport();
			final Pos alignment = getAlignment();
			final IPoint2D vpSize = vp.computeSize();
			// Places the viewport's content size inside the widget according to the alignment.
			float ox = alignment.getHpos().offset(width(), vpSize.x());
			float oy = alignment.getVpos().offset(height(), vpSize.y());
			final Transform2D t = g2d.getTransform();
			t.translate(ox, oy);
			final IPoint2D origin = vp.getOrigin();
			final IPoint2D scale = vp.computeScale();
			// Order matters: paint transform, alignment offset, viewport scale, then viewport
			// origin. Bone world coordinates pass through this transform.
			skeletonSpaceTransform
				.set(t)
				.scale(scale.x(), scale.y())
				.translate(origin.x(), origin.y());
			renderer.paint(g2d, skeleton, this);
			if (rendererDebug != null) {
				renderDebugInfo(g2d);
			}
			g2d.restore();
		}
	}
	
	private SkeletonRenderer getSkeletonRenderer() {
		if (renderer == null) {
			renderer = createSkeletonRenderer();
		}
		return renderer;
	}
	
	protected SkeletonRenderer createSkeletonRenderer() {
		boolean surfaceRenderSupported = G2D.isSurfaceSupported();
		boolean preferMeshRenderer = useMeshRender && PREFER_MESH_RENDERER; // override of default settings from config
		// The mesh renderer is used only when surfaces are supported and mesh rendering is
		// preferred.
		return surfaceRenderSupported && preferMeshRenderer ? new SkeletonMeshRenderer() : new SkeletonRenderer();
	}

	private void renderDebugInfo(G2D g2d) {
		rendererDebug.draw(g2d, skeleton, this);
	}
	
	private IPoint2D toSkeletonSpace(IPoint2D widgetSpace) {
		return skeletonSpaceTransform.transformInvert(widgetSpace.x(), widgetSpace.y(), widgetSpace);
	}
	
	private IPoint2D fromSkeletonSpace(IPoint2D skeletonSpace) {
		return skeletonSpaceTransform.transform(skeletonSpace.x(), skeletonSpace.y(), skeletonSpace);
	}
	
	@Override
	protected boolean isPotentialInteractor() {
		return isUserControlsEnabled() || super.isPotentialInteractor();
	}
	
	@Override
	public void onInteractionStart(InteractionEvent event) {
		super.onInteractionStart(event);
		IPoint2D clickPoint = temp1.set(event.x(), event.y());
		selectedBone = null;
		// Selects the first controlled bone within 30 units of the press, measured after mapping
		// it out of skeleton space. The bone-minus-press offset is kept so the bone does not jump
		// to the pointer.
		if (userControlsEnabled && !controlledBones.isEmpty()) {
			for (int i = 0; i < controlledBones.size(); i++) {
				Bone bone = controlledBones.get(i);
				IPoint2D bonePos = temp2.set(bone.getWorldX(), bone.getWorldY());
				bonePos = fromSkeletonSpace(bonePos);
				if (PointUtils.distance(bonePos, clickPoint) < 30) {
					selectedBone = bone;
					PointUtils.sub(bonePos, clickPoint, selectedBoneDragShift);
					return;
				}
			}
		}
	}
	
	@Override
	public void onInteractionMove(InteractionEvent event) {
		super.onInteractionMove(event);
		if (selectedBone != null) {
			float startX = event.x();
			float startY = event.y();
			IPoint2D clickPoint = temp1.set(startX, startY);
			// Restores the grab offset, then converts to skeleton space and into the parent's
			// local space, because setPosition takes local coordinates.
			PointUtils.add(clickPoint, selectedBoneDragShift, clickPoint);
			IPoint2D newBonePos = toSkeletonSpace(clickPoint);
			newBonePos = selectedBone.getParent().worldToLocal(newBonePos);
			selectedBone.setPosition(newBonePos.x(), newBonePos.y());
		}
	}
	
	@Override
	public void onInteractionEnd(InteractionEvent event) {
		super.onInteractionEnd(event);
		// Ends any drag, so later moves change no bone until a new press selects one.
		selectedBone = null;
	}
	
	@Override
	public void onInteractionCancel() {
		super.onInteractionCancel();
		selectedBone = null;
	}
}
