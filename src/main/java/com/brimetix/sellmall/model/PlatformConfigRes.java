/*
 * Subclass of Res that declares no members of its own.
 */
package com.brimetix.sellmall.model;

public class PlatformConfigRes extends Res {
}
