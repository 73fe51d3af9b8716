package com.elvovel.voidspace;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * In full screen mode Android does not resize the content when the soft keyboard opens
 * (Android issue 5497). This shrinks the given view to the visible part of the window while the
 * keyboard covers more than a quarter of it, and restores the full height when it closes.
 */
public class AndroidBug5497Workaround {

    private final View content;
    private int usableHeightPrevious;

    public static void assistActivity(View content) {
        new AndroidBug5497Workaround(content);
    }

    private AndroidBug5497Workaround(View content) {
        this.content = content;
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeContent);
    }

    private void possiblyResizeContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        int usableHeightSansKeyboard = content.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // The keyboard is probably visible
            layoutParams.height = usableHeightSansKeyboard - heightDifference;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        content.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }

    private int computeUsableHeight() {
        Rect visibleFrame = new Rect();
        content.getWindowVisibleDisplayFrame(visibleFrame);
        return visibleFrame.bottom - visibleFrame.top;
    }
}
