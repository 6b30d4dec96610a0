package com.bralevo.gameplatform.event;

/**
 * The game offers the panic button. The info says for how long play is prevented once it is used.
 */
public class ShowPanicButtonEvent {

    private final Info info;

    public ShowPanicButtonEvent(Info info) {
        this.info = info;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {

        private final double preventPlayForMinutes;

        public Info(double preventPlayForMinutes) {
            this.preventPlayForMinutes = preventPlayForMinutes;
        }

        public double getPreventPlayForMinutes() {
            return preventPlayForMinutes;
        }
    }
}
