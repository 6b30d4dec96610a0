/*
 * Translates Android key presses into playn keyboard events and queues them on the platform with
 * invokeLater, so the keyboard receives them later rather than inside the Android callback. A
 * press yields a key-down event and, when it produces a character, also a typed event carrying
 * that character; a release yields only a key-up event. Android key codes become Key values
 * through a fixed switch, and any code it lacks is reported as Key.UNKNOWN.
 */
package playn.android;

import android.view.KeyEvent;

import playn.core.Key;

import playn.core.Events;
import playn.core.Keyboard;

class KeyEventHandler {
    /**
     * Supplies both the invokeLater queue and the keyboard that receives every event built here.
     */
    private final AndroidPlatform platform;

    KeyEventHandler (AndroidPlatform platform) {
        this.platform = platform;
    }

    /**
     * The key code picks the Key; the native event supplies the timestamp and the typed character.
     */
    public void onKeyDown(int keyCode, KeyEvent nativeEvent) {
        // The same native time is reused for the typed event, so both events report one moment.
        final long time = nativeEvent.getEventTime();
        // Each press gets a fresh Flags instance, and the typed event below shares these same
        // flags instead of creating its own.
        final Keyboard.Event event = new Keyboard.Event.Impl(new Events.Flags.Impl(), time, keyForCode(keyCode));
        // The event is final so the Runnable can capture it; the keyboard handler runs when the
        // platform executes queued runnables, not within this call.
        platform.invokeLater(new Runnable () {
            @Override
            public void run () {
                platform.keyboard().onKeyDown(event);
            }
        });

        // getUnicodeChar returns 0 when the key yields no character, e.g. DPAD_UP or SHIFT, so
        // such keys produce only the key-down event; pressing A returns 97 ('a') and so also
        // produces a typed event.
        int unicodeChar = nativeEvent.getUnicodeChar();
        if (unicodeChar != 0) {
            // The int from getUnicodeChar is narrowed to a single char for the typed event.
            final Keyboard.TypedEvent typedEvent =
                    new Keyboard.TypedEvent.Impl(event.flags(), time, (char)unicodeChar);
            // Queued in the same call, after the key-down runnable.
            platform.invokeLater(new Runnable () {
                @Override
                public void run () {
                    platform.keyboard().onKeyTyped(typedEvent);
                }
            });
        }
    }

    /**
     * Releases create no typed event; only the key-up is forwarded.
     */
    public void onKeyUp(int keyCode, KeyEvent nativeEvent) {
        // Built the same way as the key-down event, with fresh flags and the native event's time.
        final Keyboard.Event event = new Keyboard.Event.Impl(new Events.Flags.Impl(), nativeEvent.getEventTime(), keyForCode(keyCode));
        platform.invokeLater(new Runnable () {
            @Override
            public void run () {
                platform.keyboard().onKeyUp(event);
            }
        });
    }

    /**
     * Maps an Android key code to a playn Key through a plain switch; codes with no case here,
     * such as media or function keys, fall to the default branch.
     */
    private static Key keyForCode(int keyCode) {
        Key key;
        switch (keyCode) {
            // Listed explicitly even though the default branch gives the same result.
            case KeyEvent.KEYCODE_UNKNOWN:
                key = Key.UNKNOWN;
                break;
            case KeyEvent.KEYCODE_SOFT_LEFT:
                key = Key.SOFT_LEFT;
                break;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                key = Key.SOFT_RIGHT;
                break;
            case KeyEvent.KEYCODE_HOME:
                key = Key.HOME;
                break;
            case KeyEvent.KEYCODE_BACK:
                key = Key.BACK;
                break;
            case KeyEvent.KEYCODE_CALL:
                key = Key.CALL;
                break;
            case KeyEvent.KEYCODE_ENDCALL:
                key = Key.ENDCALL;
                break;
            case KeyEvent.KEYCODE_0:
                key = Key.K0;
                break;
            case KeyEvent.KEYCODE_1:
                key = Key.K1;
                break;
            case KeyEvent.KEYCODE_2:
                key = Key.K2;
                break;
            case KeyEvent.KEYCODE_3:
                key = Key.K3;
                break;
            case KeyEvent.KEYCODE_4:
                key = Key.K4;
                break;
            case KeyEvent.KEYCODE_5:
                key = Key.K5;
                break;
            case KeyEvent.KEYCODE_6:
                key = Key.K6;
                break;
            case KeyEvent.KEYCODE_7:
                key = Key.K7;
                break;
            case KeyEvent.KEYCODE_8:
                key = Key.K8;
                break;
            case KeyEvent.KEYCODE_9:
                key = Key.K9;
                break;
            case KeyEvent.KEYCODE_STAR:
                key = Key.STAR;
                break;
            case KeyEvent.KEYCODE_POUND:
                // Android's POUND code is reported as Key.HASH; several cases below rename keys in
                // the same way.
                key = Key.HASH;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                key = Key.DPAD_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                key = Key.DPAD_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                key = Key.DPAD_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                key = Key.DPAD_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                key = Key.DPAD_CENTER;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                key = Key.VOLUME_UP;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                key = Key.VOLUME_DOWN;
                break;
            case KeyEvent.KEYCODE_POWER:
                key = Key.POWER;
                break;
            case KeyEvent.KEYCODE_CAMERA:
                key = Key.CAMERA;
                break;
            case KeyEvent.KEYCODE_CLEAR:
                key = Key.CLEAR;
                break;
            case KeyEvent.KEYCODE_A:
                key = Key.A;
                break;
            case KeyEvent.KEYCODE_B:
                key = Key.B;
                break;
            case KeyEvent.KEYCODE_C:
                key = Key.C;
                break;
            case KeyEvent.KEYCODE_D:
                key = Key.D;
                break;
            case KeyEvent.KEYCODE_E:
                key = Key.E;
                break;
            case KeyEvent.KEYCODE_F:
                key = Key.F;
                break;
            case KeyEvent.KEYCODE_G:
                key = Key.G;
                break;
            case KeyEvent.KEYCODE_H:
                key = Key.H;
                break;
            case KeyEvent.KEYCODE_I:
                key = Key.I;
                break;
            case KeyEvent.KEYCODE_J:
                key = Key.J;
                break;
            case KeyEvent.KEYCODE_K:
                key = Key.K;
                break;
            case KeyEvent.KEYCODE_L:
                key = Key.L;
                break;
            case KeyEvent.KEYCODE_M:
                key = Key.M;
                break;
            case KeyEvent.KEYCODE_N:
                key = Key.N;
                break;
            case KeyEvent.KEYCODE_O:
                key = Key.O;
                break;
            case KeyEvent.KEYCODE_P:
                key = Key.P;
                break;
            case KeyEvent.KEYCODE_Q:
                key = Key.Q;
                break;
            case KeyEvent.KEYCODE_R:
                key = Key.R;
                break;
            case KeyEvent.KEYCODE_S:
                key = Key.S;
                break;
            case KeyEvent.KEYCODE_T:
                key = Key.T;
                break;
            case KeyEvent.KEYCODE_U:
                key = Key.U;
                break;
            case KeyEvent.KEYCODE_V:
                key = Key.V;
                break;
            case KeyEvent.KEYCODE_W:
                key = Key.W;
                break;
            case KeyEvent.KEYCODE_X:
                key = Key.X;
                break;
            case KeyEvent.KEYCODE_Y:
                key = Key.Y;
                break;
            case KeyEvent.KEYCODE_Z:
                key = Key.Z;
                break;
            case KeyEvent.KEYCODE_COMMA:
                key = Key.COMMA;
                break;
            case KeyEvent.KEYCODE_PERIOD:
                key = Key.PERIOD;
                break;
            // Left and right ALT both become Key.ALT, so listeners cannot tell them apart; left
            // and right SHIFT below are merged the same way.
            case KeyEvent.KEYCODE_ALT_LEFT:
                key = Key.ALT;
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
                key = Key.ALT;
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                key = Key.SHIFT;
                break;
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                key = Key.SHIFT;
                break;
            case KeyEvent.KEYCODE_TAB:
                key = Key.TAB;
                break;
            case KeyEvent.KEYCODE_SPACE:
                key = Key.SPACE;
                break;
            case KeyEvent.KEYCODE_SYM:
                key = Key.SYM;
                break;
            case KeyEvent.KEYCODE_EXPLORER:
                key = Key.EXPLORER;
                break;
            case KeyEvent.KEYCODE_ENVELOPE:
                key = Key.ENVELOPE;
                break;
            case KeyEvent.KEYCODE_ENTER:
                key = Key.ENTER;
                break;
            // Android's DEL code is the backspace key, and it is reported as Key.DELETE.
            case KeyEvent.KEYCODE_DEL:
                key = Key.DELETE;
                break;
            // GRAVE is the backtick key, reported as BACKQUOTE.
            case KeyEvent.KEYCODE_GRAVE:
                key = Key.BACKQUOTE;
                break;
            case KeyEvent.KEYCODE_MINUS:
                key = Key.MINUS;
                break;
            case KeyEvent.KEYCODE_EQUALS:
                key = Key.EQUALS;
                break;
            case KeyEvent.KEYCODE_LEFT_BRACKET:
                key = Key.LEFT_BRACKET;
                break;
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                key = Key.RIGHT_BRACKET;
                break;
            case KeyEvent.KEYCODE_BACKSLASH:
                key = Key.BACKSLASH;
                break;
            case KeyEvent.KEYCODE_SEMICOLON:
                key = Key.SEMICOLON;
                break;
            // APOSTROPHE is reported as Key.QUOTE.
            case KeyEvent.KEYCODE_APOSTROPHE:
                key = Key.QUOTE;
                break;
            case KeyEvent.KEYCODE_SLASH:
                key = Key.SLASH;
                break;
            case KeyEvent.KEYCODE_AT:
                key = Key.AT;
                break;
            case KeyEvent.KEYCODE_NUM:
                key = Key.NUM;
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                key = Key.HEADSETHOOK;
                break;
            case KeyEvent.KEYCODE_FOCUS:
                key = Key.FOCUS;
                break;
            case KeyEvent.KEYCODE_PLUS:
                key = Key.PLUS;
                break;
            case KeyEvent.KEYCODE_MENU:
                key = Key.MENU;
                break;
            case KeyEvent.KEYCODE_NOTIFICATION:
                key = Key.NOTIFICATION;
                break;
            case KeyEvent.KEYCODE_SEARCH:
                key = Key.SEARCH;
                break;
            case KeyEvent.KEYCODE_MUTE:
                key = Key.MUTE;
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                key = Key.PAGE_UP;
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                key = Key.PAGE_DOWN;
                break;
            case KeyEvent.KEYCODE_PICTSYMBOLS:
                key = Key.PICTSYMBOLS;
                break;
            case KeyEvent.KEYCODE_SWITCH_CHARSET:
                key = Key.SWITCH_CHARSET;
                break;
            // Every code not listed above becomes Key.UNKNOWN, so an unmapped key still produces
            // events instead of being dropped.
            default:
                key = Key.UNKNOWN;
                break;
        }
        return key;
    }
}
