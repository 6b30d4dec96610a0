/*
 * Common entry point for strategies that show a reality-check dialog.
 */
package com.bralevo.gameplatform.regulations.feature.realitycheck.strategy;

public interface IMessageShowStrategy {

    void process(String dialogId, String message);
}
