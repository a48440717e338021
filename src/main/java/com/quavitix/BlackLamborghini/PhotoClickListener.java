/*
 * Callback that hands the zero-based position of a tapped item to its receiver.
 */
package com.quavitix.BlackLamborghini;

/**
 * Receives the position of the photo that the user tapped.
 */
public interface PhotoClickListener {
  void onPhotoSelected(int position);
}
