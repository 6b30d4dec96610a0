/*
 * Stand-in for the game engine (headless, no drawing): makes the attachments a skeleton file names.
 */
package com.bralevo.ngm.uicore.spine.attachments;

import com.bralevo.ngm.uicore.spine.Skin;

public interface AttachmentLoader {

    RegionAttachment newRegionAttachment(Skin skin, String name, String path);

    MeshAttachment newMeshAttachment(Skin skin, String name, String path);

    BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name);

    PathAttachment newPathAttachment(Skin skin, String name);

    ClippingAttachment newClippingAttachment(Skin skin, String name);

    PointAttachment newPointAttachment(Skin skin, String name);
}
