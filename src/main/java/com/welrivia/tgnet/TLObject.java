package com.welrivia.tgnet;

/**
 * Base of every object that travels between the messenger and its servers.
 */
public class TLObject {
}
