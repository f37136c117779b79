/*
 * Intercepts taps on links in a TextView. When the finger is lifted, it maps the touch point
 * through the text layout to a character offset. If a URLSpan covers that offset, the listener
 * receives its URL as a Uri and the event is consumed. Every other event, and every event while no
 * listener is set, goes to LinkMovementMethod.
 */
package com.taldavex.smarttrend.util;

import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that hands a tapped URL to a listener instead of opening a browser.
 */
public class MutableLinkMovementMethod extends LinkMovementMethod {

    public interface OnUrlClickListener {
        void onUrlClick(TextView widget, Uri uri);
    }

    private OnUrlClickListener listener;

    public void setOnUrlClickListener(OnUrlClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            // Find the character under the touch point, as LinkMovementMethod does.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);

            // Asking for spans from offset to offset returns the spans touching that single
            // position; when several overlap, only the first is used.
            URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
            if (spans.length != 0) {
                listener.onUrlClick(widget, Uri.parse(spans[0].getURL()));
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
