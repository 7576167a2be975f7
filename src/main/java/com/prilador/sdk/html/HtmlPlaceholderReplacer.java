package com.prilador.sdk.html;

/** Fills the ad page's placeholders: {_CLOSE-TIME_} and {_AD-LOGO_}. */
public interface HtmlPlaceholderReplacer {
    /**
     * Returns the html with closeTime written where {_CLOSE-TIME_} stood.
     */
    String changeCloseTiem(int closeTime, String html);

    String changeAdLogo(String adLogo, String html);
}
