/*
 * States of the launch ad, held by App in its LaunchAdStatus field.
 */
package com.telvivia.bizhi1;

enum LAUNCHAD_STATUS
{
    LAUNCHAD_STATUS_UNKNOWN,
    LAUNCHAD_STATUS_START,
    LAUNCHAD_STATUS_END
}
