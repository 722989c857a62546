/*
 * Keeps the SDK's log tag as a compile-time constant.
 */
package com.raltalin.health.sdk

object Constants {
    const val LOG_TAG = "HealthSdk"
}
