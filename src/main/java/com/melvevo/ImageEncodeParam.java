/*
 * Encoder settings, usable wherever decoder settings are expected.
 */
package com.melvevo;

import java.io.Serializable;

public interface ImageEncodeParam extends ImageDecodeParam, Cloneable,
                                          Serializable {
}
