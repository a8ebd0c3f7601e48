package com.kimjunco.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the phone-porting library's key-code converting canvas, which is
 * not served anywhere: a plain Canvas whose paint hands to pai_m, with the
 * constructor Platform calls. It converts no key codes.
 */
public class Convert_Keycode_Canvas extends Canvas {

	public Convert_Keycode_Canvas(boolean suppressKeyEvents) {
		super();
	}

	protected final void paint(Graphics g) {
		pai_m(g);
	}

	public void pai_m(Graphics g) {
	}
}
