/*
 * Stand-in for the consent SDK's consent status (ad services are not rebuilt here).
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN
}
