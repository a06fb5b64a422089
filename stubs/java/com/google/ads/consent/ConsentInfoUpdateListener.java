// Stand-in for Google's ads consent library (no consent server here), written for this project.
package com.google.ads.consent;

/**
 * Hears the result of {@link ConsentInformation#requestConsentInfoUpdate}.
 */
public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
