package com.bralevo.gameplatform.event.regulation;

/**
 * A regulation limit dialog was shown; pending window session messages may follow it.
 */
public class LimitDialogShowEvent {
}
