// Stand-in for Google's ads consent library (no consent server here), written for this project.
package com.google.ads.consent;

/**
 * The user's choice about ads personalisation.
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
