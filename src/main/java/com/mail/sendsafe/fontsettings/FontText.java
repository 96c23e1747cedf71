/*
 * A TextView that applies a font asset named by its ttf_name XML attribute in the MyUtils schema,
 * loading it through the MyUtils cache. Only the two-argument constructor reads the attribute, and
 * it skips the lookup in the layout editor's edit mode.
 */
package com.mail.sendsafe.fontsettings;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontText extends TextView {
    private Context mContext;
    String className = this.getClass().getName();

    private String ttfName;

    public FontText(Context context) {
        super(context);
        mContext = context;
    }

    public FontText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (!isInEditMode()) {
            // The lookup inside this loop does not depend on i, so when the attribute is present,
            // init runs once for every attribute in the set.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                ttfName = attrs.getAttributeValue(MyUtils.ATTRIBUTE_SCHEMA, MyUtils.ATTRIBUTE_TTF_KEY);

                if (ttfName != null) {
                    init();
                }
            }
        }
    }

    public FontText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    private void init() {

        Typeface typeFace = MyUtils.getFonts(mContext, ttfName);
        // A null typeface leaves the default font unchanged.
        if (typeFace != null) {
            setTypeface(typeFace);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }

}
