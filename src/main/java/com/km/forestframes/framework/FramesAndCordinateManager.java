/*
 * Builds one FrameInfo per frame drawable, pairing each with its circle coordinates and with the
 * base image size those coordinates are measured against. framesCordinate holds one table per
 * slot, and each table has a row per frame, so frame j gets one slot from every table. With only
 * RRX1 listed, each frame has one slot. Each slot's rect is the square around the centre whose
 * half side is the radius plus the extra radius.
 */
package com.km.forestframes.framework;

import android.content.Context;
import android.graphics.Rect;

import com.km.forestframes.R;

import java.util.ArrayList;
import java.util.List;

public class FramesAndCordinateManager {


	/**
	 * Index order here defines the frame index used by the pager and the editors. RRX1 and
	 * BASE_IMAGE_SIZE rows must follow the same order and length.
	 */
	public final static int[] frames = new int[] { R.drawable.forest0,R.drawable.forest1,R.drawable.forest2,R.drawable.forest3,R.drawable.forest4,R.drawable.forest5,R.drawable.forest6,R.drawable.forest7,R.drawable.forest8,R.drawable.forest9,R.drawable.forest10,R.drawable.forest11 };
	
	
	// per frame: centerX, centerY, radius, extra radius
	public final static int[][] RRX1 = new int[][] {
			{120, 120, 80, 40 },
			{650, 130, 90, 20 },
			{650, 130, 100, 20 },
			{130, 135, 80, 40 },
			{110, 110, 80, 20},
			{160, 140, 120, 20},
			{110, 110, 80, 20},
			{140, 140, 80, 50},
			{150, 130, 100, 20},
			{150, 130, 100, 20},
			{110, 110, 80, 20},
			{150, 130, 100, 20}
			

	};

	
	/**
	 * Width and height of the frame design that the RRX1 coordinates in the same row are measured
	 * against.
	 */
	public final static int[][] BASE_IMAGE_SIZE = new int[][] {  
			{450, 800},
			{800, 450},
			{800, 450},
			{800, 450},
			{450, 800},
			{1280, 720},
			{450, 800},
			{995, 560},
			{800, 450},
			{800, 450},
			{800, 450},
			{800, 450}

	};
	

	private final static int[][][] framesCordinate = new int[][][] {
			RRX1 };

	public static List<FrameInfo> loadFrames(Context context) {

		List<FrameInfo> list = new ArrayList<FrameInfo>();
		FrameInfo info;
		for (int j = 0; j < frames.length; j++) {
			info = new FrameInfo();
			info.setFrameResourceId(frames[j]);
			List<Rect> rects = new ArrayList<Rect>();
			List<RRX> listFrameCoordinate = new ArrayList<RRX>();

				for (int i = 0; i < framesCordinate.length; i++) {

					// Example for frame 0: centre (120,120) with half side 80 + 40 = 120 gives the
					// rect (0,0,240,240).
					Rect rectFinal = new Rect(framesCordinate[i][j][0]
							- (framesCordinate[i][j][2]+ framesCordinate[i][j][3]), 
							framesCordinate[i][j][1]
									- (framesCordinate[i][j][2]+ framesCordinate[i][j][3]),
									framesCordinate[i][j][0] + (framesCordinate[i][j][2]+ framesCordinate[i][j][3]), 
									framesCordinate[i][j][1] + (framesCordinate[i][j][2]+ framesCordinate[i][j][3]));
					
					RRX frameCoordinate = new RRX();
					frameCoordinate.setcX(framesCordinate[i][j][0]);
					frameCoordinate.setcY(framesCordinate[i][j][1]);
					frameCoordinate.setR(framesCordinate[i][j][2]);
					frameCoordinate.setrX(framesCordinate[i][j][3]);
					listFrameCoordinate.add(frameCoordinate);
					
					// A slot whose radius plus extra radius is not positive gives an empty rect.
					// It is left out of rects but still kept in the RRX list, so the two lists can
					// differ in length.
					if (rectFinal.width() > 0 && rectFinal.height() > 0) {
						rects.add(rectFinal);
					}
				}
				info.setListRRX(listFrameCoordinate);
				info.setRects(rects);
		
			
			info.setBaseWidth(BASE_IMAGE_SIZE[j][0]);
			info.setBaseHeight(BASE_IMAGE_SIZE[j][1]);
			list.add(info);
		}
		return list;
	}
}
