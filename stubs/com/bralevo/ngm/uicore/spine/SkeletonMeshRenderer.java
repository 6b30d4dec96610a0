/*
 * Stand-in for the game engine (headless, no drawing): renders a skeleton with meshes (draws nothing).
 */
package com.bralevo.ngm.uicore.spine;

public class SkeletonMeshRenderer extends SkeletonRenderer {
}
