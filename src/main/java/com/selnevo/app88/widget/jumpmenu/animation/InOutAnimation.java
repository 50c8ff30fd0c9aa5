/*
 * Holds the Direction enum that ComposerButtonAnimation branches on.
 */
package com.selnevo.app88.widget.jumpmenu.animation;

/**
 * 按钮进出动画的方向
 */
public class InOutAnimation {

	public enum Direction {
		IN, OUT
	}
}
