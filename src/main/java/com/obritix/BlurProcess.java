/*
 * Contract for blur strategies: return a blurred bitmap given an original and a radius.
 */
package com.obritix;

import android.graphics.Bitmap;

interface BlurProcess {
	Bitmap blur( Bitmap original, float radius);
}
