package com.zenviro.arcvoice;

/**
 * The voice service region. BEIJING is discovered on discovery-one, every other region on
 * discovery-two.
 */
public enum ArcRegion {
    BEIJING,
    GLOBAL
}
