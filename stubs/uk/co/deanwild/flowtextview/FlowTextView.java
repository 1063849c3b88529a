// Stand-in for uk.co.deanwild.flowtextview.FlowTextView (not served by any registry): a TextView that shows
// its text with the colour and size set on it.
package uk.co.deanwild.flowtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A plain TextView, unlike the library's FlowTextView, which is a RelativeLayout flowing text
 * around its children.
 */
public class FlowTextView extends TextView {

    public FlowTextView(Context context) {
        super(context);
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The size is in pixels, as the library takes it. */
    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
