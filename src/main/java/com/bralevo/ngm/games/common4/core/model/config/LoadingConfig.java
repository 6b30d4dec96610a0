package com.bralevo.ngm.games.common4.core.model.config;

/**
 * How scene resources are loaded: whether a failed item is retried, how often and after how long
 * (milliseconds).
 */
public class LoadingConfig {

    private boolean retry;
    private int attempts = 1;
    private float retryTimeout;

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public float getRetryTimeout() {
        return retryTimeout;
    }

    public void setRetryTimeout(float retryTimeout) {
        this.retryTimeout = retryTimeout;
    }
}
