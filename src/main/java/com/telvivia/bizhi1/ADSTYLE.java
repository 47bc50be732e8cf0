/*
 * Kinds of ad placement: banner, interstitial, native, or unknown.
 */
package com.telvivia.bizhi1;

enum ADSTYLE
{
    ADSTYLE_UNKNOWN,
    ADSTYLE_Banner,
    ADSTYLE_Interstitial,
    ADSTYLE_Native
}
