package com.brimemex.onesdk.onesdkcore.framework;

/**
 * Handed to a channel's logout; the result comes back through onesdkChannelLogoutSuccess.
 */
public interface IChannelLogout {
}
