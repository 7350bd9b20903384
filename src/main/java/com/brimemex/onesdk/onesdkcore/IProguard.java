package com.brimemex.onesdk.onesdkcore;

/**
 * Marks classes whose names must be kept as they are.
 */
public interface IProguard {
}
