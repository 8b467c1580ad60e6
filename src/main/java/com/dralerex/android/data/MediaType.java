/*
 * Kinds of exercise media, held in ExerciseMedia.mediaType.
 */
package com.dralerex.android.data;

public enum MediaType {

	Video,
	Image;
}
