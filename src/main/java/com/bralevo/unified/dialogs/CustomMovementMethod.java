package com.bralevo.unified.dialogs;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bralevo.unified.commons.webkit.Htcmd;
import com.bralevo.unified.commons.webkit.params.HtcmdCommandParamsData;

import java.util.Map;

/**
 * Link handling for HTML texts: a tapped link is handed to the UrlClickListener instead of being
 * opened by the system. An "htcmd" link that carries a page address (for example
 * "htcmd:goToExternalPage?pageUrl=...") is handed over as that address; the names pages use for
 * the address param are mapped through HtcmdCommandParamsData.
 */
public class CustomMovementMethod extends LinkMovementMethod {

    private static final String URL_PARAM = "url";
    private static final String PAGE_URL_PARAM = "pageUrl";

    private final UrlClickListener urlClickListener;
    private final HtcmdCommandParamsData htcmdCommandParamsData;

    private CustomMovementMethod(UrlClickListener urlClickListener, HtcmdCommandParamsData htcmdCommandParamsData) {
        this.urlClickListener = urlClickListener;
        this.htcmdCommandParamsData = htcmdCommandParamsData;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        URLSpan[] links = linksAt(widget, buffer, event);
        if (links.length == 0) {
            return super.onTouchEvent(widget, buffer, event);
        }
        if (urlClickListener != null) {
            urlClickListener.onUrlClicked(resolveUrl(links[0].getURL()));
        }
        return true;
    }

    private static URLSpan[] linksAt(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return new URLSpan[0];
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        return buffer.getSpans(offset, offset, URLSpan.class);
    }

    /**
     * Plain links and htcmd links without an address come back unchanged.
     */
    String resolveUrl(String url) {
        Htcmd command = Htcmd.parse(url);
        if (command == null) {
            return url;
        }
        for (Map.Entry<String, String> param : command.getParams().entrySet()) {
            String name = htcmdCommandParamsData != null
                    ? htcmdCommandParamsData.getParamName(command.getAction(), param.getKey())
                    : param.getKey();
            if ((URL_PARAM.equalsIgnoreCase(name) || PAGE_URL_PARAM.equalsIgnoreCase(name)) && param.getValue() != null
                    && !param.getValue().isEmpty()) {
                return param.getValue();
            }
        }
        return url;
    }

    public static class Builder {

        private UrlClickListener urlClickListener;
        private HtcmdCommandParamsData htcmdCommandParamsData;

        public Builder withUrlClickListener(UrlClickListener urlClickListener) {
            this.urlClickListener = urlClickListener;
            return this;
        }

        /**
         * May be null; then param names are taken as they are.
         */
        public Builder withHtcmdCommandParamsData(HtcmdCommandParamsData htcmdCommandParamsData) {
            this.htcmdCommandParamsData = htcmdCommandParamsData;
            return this;
        }

        public CustomMovementMethod build() {
            return new CustomMovementMethod(urlClickListener, htcmdCommandParamsData);
        }
    }
}
