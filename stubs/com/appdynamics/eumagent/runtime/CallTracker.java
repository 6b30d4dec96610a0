/*
 * Stand-in for the call tracker that AppDynamics' Instrumentation.beginCall returns (AppDynamics
 * EUM agent, not served by any registry): one named call, marked when it is reported ended.
 */
package com.appdynamics.eumagent.runtime;

public final class CallTracker {

    private final String className;
    private final String methodName;
    private volatile boolean ended;

    CallTracker(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }

    public void reportCallEnded() {
        ended = true;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public boolean isEnded() {
        return ended;
    }
}
