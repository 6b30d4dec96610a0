/*
 * Loads a Spine skeleton: the atlas comes from config, either as an atlas id or as an inline atlas
 * object, unless an atlas resource was set directly. When the resource is prepared, the skeleton
 * JSON at this resource's URL and the atlas are loaded together in one batch. Once both succeed,
 * the JSON is parsed into SkeletonData, with region and mesh images taken from the atlas, and the
 * resource is marked ready. If no atlas can be resolved, preparation fails with an "Undefined
 * atlas" exception.
 */
package com.bralevo.ngm.uicore.spine.resources;

import com.bralevo.exceptions.DataException;
import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.JMValue;
import com.bralevo.jmnode.nodes.basic.JMText;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.resources.DataResource;
import com.bralevo.ngm.uicore.resources.LoadableResource;
import com.bralevo.ngm.uicore.resources.ResourcesBatch;
import com.bralevo.ngm.uicore.resources.graphics.ImageAtlas;
import com.bralevo.ngm.uicore.resources.graphics.ImageAtlasResource;
import com.bralevo.ngm.uicore.spine.SkeletonData;
import com.bralevo.ngm.uicore.spine.SkeletonJson;
import com.bralevo.ngm.uicore.spine.Skin;
import com.bralevo.ngm.uicore.spine.attachments.AttachmentLoader;
import com.bralevo.ngm.uicore.spine.attachments.BoundingBoxAttachment;
import com.bralevo.ngm.uicore.spine.attachments.ClippingAttachment;
import com.bralevo.ngm.uicore.spine.attachments.MeshAttachment;
import com.bralevo.ngm.uicore.spine.attachments.PathAttachment;
import com.bralevo.ngm.uicore.spine.attachments.PointAttachment;
import com.bralevo.ngm.uicore.spine.attachments.RegionAttachment;

/**
 * The resource class for Spine skeleton files.
 */
public class SkeletonResource extends LoadableResource {
	
	/**
	 * Skeleton resource config keys.
	 */
	public interface CFG extends LoadableResource.CFG {
		/**
		 * Atlas config string or object.
		 */
		public static final String ATLAS = "atlas";
	}
	
	/**
	 * Raw atlas config, a text id or an object, which setupAtlas turns into atlasResource during
	 * preparation.
	 */
	private JMNode atlasConfig;
	/**
	 * An atlas resource set here takes precedence, because setupAtlas runs only while this is
	 * null.
	 */
	private ImageAtlasResource atlasResource;
	private DataResource configResource;
	
	/**
	 * Parsed skeleton; stays null until proceedConfig runs after a successful batch.
	 */
	private SkeletonData data;

	@Override
	public void setup(JMObject<JMNode> cfg) {
		super.setup(cfg);
		if (cfg.contains(CFG.ATLAS)) {
			setAtlas(cfg.get(CFG.ATLAS));
		}
	}
	
	/**
	 * Sets the skeleton atlas config.
	 * @param config atlas string or object.
	 */
	public void setAtlas(JMNode config) {
		// Only value or object nodes are kept; an array, for example, reports an error and leaves
		// the previous config in place.
		JMNode.Type cfgType = config.nodeType();
		if (cfgType.isValue() || cfgType.isObject()) {
			this.atlasConfig = config;
		} else {
			error("Invalid atlas config, should be value or object, " + cfgType + " found.\n"+config);
		}
	}

	/**
	 * Sets the skeleton atlas by id.
	 * 
	 * @param atlasId the atlas id.
	 */
	public void setAtlas(String atlasId) {
		setAtlas(JMText.valueOf(atlasId));
	}
	
	/**
	 * Sets the skeleton atlas with instance of atlas resource.
	 * @param atlasResource atlas resource instance.
	 */
	public void setAtlasResource(ImageAtlasResource atlasResource) {
		this.atlasResource = atlasResource;
	}
	
	@Override
	protected void prepareResource() {
		if (atlasResource == null) {
			setupAtlas();
			// Still null when no atlas config was given or its node type is neither value nor
			// object.
			if (atlasResource == null) {
				setException(new DataException("Undefined atlas"));
				return;
			}
		}
		ResourcesBatch batch = new ResourcesBatch() {
			
			@Override
			protected void finish() {
				// On failure the config's exception is reported first, and the atlas exception
				// only when the config has none.
				if (!hasFails()) {
					SkeletonResource.this.proceedConfig(SkeletonResource.this.configResource.<JMObject<JMNode>>getJSON());
				} else {
					SkeletonResource.this.setException(configResource.hasException() ? configResource.getException() : atlasResource.getException());
				}
			}
		};
		// The skeleton JSON is read from this resource's own URL, with its location taken from
		// this resource.
		configResource = new DataResource<>(getUrl(), DataResource.DataType.JSON);
		configResource.setLocationTo(this);
		// finish runs once both the JSON and the atlas have been processed, so proceedConfig can
		// rely on the atlas being loaded.
		batch.proceed(configResource, atlasResource);
	}

	protected void setupAtlas() {
		JMNode config = atlasConfig;
		if (config == null) {
			return;
		}
		JMNode.Type cfgType = config.nodeType();
		switch (cfgType) {
			case VALUE:
				// A text config looks up an already registered atlas resource by that id.
				atlasResource = Resources.getResource(ImageAtlasResource.class, ((JMValue)config).asText());
				break;
			case OBJECT:
				atlasResource = Resources.createAndSetupResource(ImageAtlasResource.class, JMM.toObject(config));
				// An inline atlas object with no dir or path of its own inherits this skeleton's
				// dir and source path.
				if (atlasResource.getDir(null) == null) {
					atlasResource.setDir(getDir());
				}
				if (atlasResource.getPath() == null) {
					atlasResource.setPath(getSource().getPath());
				}
				break;
			default:
				break;
		}
	}
	
	protected void proceedConfig(JMObject<JMNode> cfg) {
		// Attachments created while parsing resolve their images through the loaded atlas.
		SkeletonJson skeletonJsonParser = new SkeletonJson(new SpineAttachmentLoader(atlasResource.getAtlas()));
		data = skeletonJsonParser.readSkeletonData(cfg);
		setReady();
	}

	/**
	 * The skeleton data.
	 * 
	 * @return the skeleton data.
	 */
	public SkeletonData getData() {
		return data;
	}

	/**
	 * Default attachment loader for Spine skeleton.
	 */
	protected static class SpineAttachmentLoader implements AttachmentLoader {

		private ImageAtlas atlas;

		public SpineAttachmentLoader(ImageAtlas atlas) {
			this.atlas = atlas;
		}

		@Override
		public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
			// Region and mesh attachments get their image slice from the atlas region named by
			// path; the other attachment kinds carry no image.
			RegionAttachment regionAttachment = new RegionAttachment(name);
			regionAttachment.setSlice(atlas.getRegion(path));
			return regionAttachment;
		}
		
		@Override
		public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
			MeshAttachment meshAttachment = new MeshAttachment(name);
			meshAttachment.setSlice(atlas.getRegion(path));
			return meshAttachment;
		}

		@Override
		public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
			return new BoundingBoxAttachment(name);
		}

		@Override
		public PathAttachment newPathAttachment(Skin skin, String name) {
			return new PathAttachment(name);
		}

		@Override
		public ClippingAttachment newClippingAttachment(Skin skin, String name) {
			return new ClippingAttachment(name);
		}

		@Override
		public PointAttachment newPointAttachment(Skin skin, String name) {
			return new PointAttachment(name);
		}

	}
}
