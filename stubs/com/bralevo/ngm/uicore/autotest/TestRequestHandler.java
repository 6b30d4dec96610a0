/*
 * Stand-in for the game engine (headless, no drawing): answers one JSON query of the autotest channel.
 */
package com.bralevo.ngm.uicore.autotest;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;

public interface TestRequestHandler {

    JMObject<JMNode> handleRequest(JMObject<JMNode> request);
}
