/*
 * Marker type for decoder settings: cloneable and serializable, with no methods.
 */
package com.melvevo;

import java.io.Serializable;

public interface ImageDecodeParam extends Cloneable, Serializable {
}
