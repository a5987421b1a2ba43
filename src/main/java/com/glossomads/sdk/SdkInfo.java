/*
 * Declares no fields or methods.
 */
package com.glossomads.sdk;

public class SdkInfo {
}
