// Replacement for the handmark pull-to-refresh library (not served as a jar/aar; the code calls a patched fork): the labels of a header or footer.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    /** Text size of the last-updated label, in sp. */
    void setLastUpdatedLabelFontSize(float size);

    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);
}
