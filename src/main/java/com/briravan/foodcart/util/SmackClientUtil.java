package com.briravan.foodcart.util;

/**
 * The XMPP client of the live updates (ConfigUtil's xmppconfig: host, port, service). MyFireBaseInstanceIDService
 * holds one, but no member is used today: order updates come as push messages.
 */
public class SmackClientUtil {
}
