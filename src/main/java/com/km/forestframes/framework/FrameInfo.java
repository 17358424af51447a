package com.km.forestframes.framework;

import android.graphics.Rect;

import java.util.List;

/**
 * One frame: its drawable, its slots (as rects and as RRX) and the size its coordinates are given in.
 */
public class FrameInfo {
	private int frameResourceId;
	private List<Rect> rects;
	private List<RRX> listRRX;
	private int baseWidth;
	private int baseHeight;

	public int getFrameResourceId() {
		return frameResourceId;
	}

	public void setFrameResourceId(int frameResourceId) {
		this.frameResourceId = frameResourceId;
	}

	public List<Rect> getRects() {
		return rects;
	}

	public void setRects(List<Rect> rects) {
		this.rects = rects;
	}

	public List<RRX> getListRRX() {
		return listRRX;
	}

	public void setListRRX(List<RRX> listRRX) {
		this.listRRX = listRRX;
	}

	public int getBaseWidth() {
		return baseWidth;
	}

	public void setBaseWidth(int baseWidth) {
		this.baseWidth = baseWidth;
	}

	public int getBaseHeight() {
		return baseHeight;
	}

	public void setBaseHeight(int baseHeight) {
		this.baseHeight = baseHeight;
	}
}
