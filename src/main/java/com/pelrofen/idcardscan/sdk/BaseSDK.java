/*
 * Adds nothing to SDK, so it offers exactly SDK's behaviour.
 */
package com.pelrofen.idcardscan.sdk;

public class BaseSDK extends SDK {

}
