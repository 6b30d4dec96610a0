/*
 * Stand-in for the game engine (headless, no drawing): reads skeleton data from the skeleton JSON
 * (skeleton name, bones, slots, skins, animations and their longest timeline).
 */
package com.bralevo.ngm.uicore.spine;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.spine.attachments.AttachmentLoader;

public class SkeletonJson {

    private final AttachmentLoader loader;

    public SkeletonJson(AttachmentLoader loader) {
        this.loader = loader;
    }

    public AttachmentLoader getLoader() {
        return loader;
    }

    /**
     * Unlike the engine's reader, this never calls the attachment loader and reads no bone
     * positions or skin attachments, so skins come back empty and bones start at zero.
     */
    public SkeletonData readSkeletonData(JMObject<JMNode> cfg) {
        SkeletonData data = new SkeletonData();
        if (cfg.isObject("skeleton")) {
            data.setName(JMM.toObject(cfg.get("skeleton")).getString("name"));
        }
        if (cfg.isArray("bones")) {
            for (JMNode node : JMM.<JMNode>toArray(cfg.get("bones"))) {
                JMObject<JMNode> bone = JMM.toObject(node);
                data.bones.put(bone.getString("name"), bone.getString("parent"));
            }
        }
        if (cfg.isArray("slots")) {
            for (JMNode node : JMM.<JMNode>toArray(cfg.get("slots"))) {
                data.slots.put(JMM.toObject(node).getString("name"), JMM.toObject(node).getString("bone"));
            }
        }
        if (cfg.isObject("skins")) {
            for (String name : JMM.toObject(cfg.get("skins")).fields()) {
                data.skins.put(name, new Skin(name));
            }
        }
        if (cfg.isObject("animations")) {
            JMObject<JMNode> animations = JMM.toObject(cfg.get("animations"));
            for (String name : animations.fields()) {
                data.animations.put(name, duration(animations.get(name)));
            }
        }
        return data;
    }

    /**
     * The largest "time" of any key in the animation.
     */
    private static float duration(JMNode node) {
        float max = 0;
        if (node instanceof JMObject) {
            JMObject<JMNode> object = JMM.toObject(node);
            if (object.isValue("time")) {
                max = (float) object.getDouble("time");
            }
            for (String field : object.fields()) {
                max = Math.max(max, duration(object.get(field)));
            }
        } else if (node instanceof JMArray) {
            for (JMNode child : JMM.<JMNode>toArray(node)) {
                max = Math.max(max, duration(child));
            }
        }
        return max;
    }
}
