package com.bralevo.system.gateway.security.authentication.messages.galaxy;

import com.bralevo.core.messages.api.RequestMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the UMS requests. Their constructors pass no message id: it is the static ID that the
 * concrete request class declares, as every message class does.
 */
public abstract class AbstractUMSRequest extends RequestMessage {

    private static final long serialVersionUID = -2204517713508231641L;

    private Integer sessionId;

    private Integer errorLevel;

    public AbstractUMSRequest(Integer sessionId) {
        this(sessionId, null);
    }

    public AbstractUMSRequest(Integer sessionId, Integer errorLevel) {
        super(0);
        this.ID = declaredId(getClass());
        this.sessionId = sessionId;
        this.errorLevel = errorLevel;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public Integer getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(Integer errorLevel) {
        this.errorLevel = errorLevel;
    }

    private static int declaredId(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("ID");
                if (Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return ((Number) field.get(null)).intValue();
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // not declared at this level: look further up
            }
        }
        throw new IllegalStateException(type.getName() + " declares no static ID");
    }

    @Override
    public String toString() {
        return "AbstractUMSRequest [ID=" + ID + ", sessionId=" + sessionId + ", errorLevel=" + errorLevel + "]";
    }
}
