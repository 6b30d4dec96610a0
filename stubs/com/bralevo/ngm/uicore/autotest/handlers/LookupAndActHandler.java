/*
 * Stand-in for the game engine (headless, no drawing): looks up widgets on the stage (request "id", or
 * "group" as "@group") and acts on each of them.
 */
package com.bralevo.ngm.uicore.autotest.handlers;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.ngm.uicore.autotest.TestRequestHandler;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.stage.Scene;

import java.util.ArrayList;
import java.util.List;

public abstract class LookupAndActHandler<W> implements TestRequestHandler {

    @Override
    public JMObject<JMNode> handleRequest(JMObject<JMNode> request) {
        JMObject<JMNode> result = new JMBasicObject<>();
        String selector = request.contains("id") ? request.getString("id") : "@" + request.getString("group");
        List<W> widgets = new ArrayList<>();
        List<Scene> scenes = new ArrayList<>();
        if (Stage.getCurrentScene() != null) {
            scenes.add(Stage.getCurrentScene());
        }
        scenes.addAll(Stage.getOverlays());
        for (Scene scene : scenes) {
            List<W> found = scene.lookupAll(selector);
            widgets.addAll(found);
        }
        processAll(widgets, request, result);
        return result;
    }

    protected void processAll(List<W> widgets, JMObject<JMNode> request, JMObject<JMNode> result) {
        for (W widget : widgets) {
            process(widget, request, result);
        }
    }

    protected abstract void process(W widget, JMObject<JMNode> request, JMObject<JMNode> result);
}
