package com.km.forestframes.framework;

/**
 * One slot of a frame: centre, radius of the cut-out and the extra radius of the photo around it.
 */
public class RRX {
	private int cX;
	private int cY;
	private int r;
	private int rX;

	public int getcX() {
		return cX;
	}

	public void setcX(int cX) {
		this.cX = cX;
	}

	public int getcY() {
		return cY;
	}

	public void setcY(int cY) {
		this.cY = cY;
	}

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}

	public int getrX() {
		return rX;
	}

	public void setrX(int rX) {
		this.rX = rX;
	}
}
