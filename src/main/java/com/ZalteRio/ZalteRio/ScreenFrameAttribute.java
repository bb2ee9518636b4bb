/*
 * Adds no members to FrameAttribute; it only gives it a type here.
 */
package com.ZalteRio.ZalteRio;

import com.base.include.FrameAttribute;

public class ScreenFrameAttribute extends FrameAttribute {
}
