/*
 * Loads a tile map and draws it through a wrap-around off-screen buffer slightly larger than the
 * 640x360 view. load reads the two tile sheets and the map file, then sizes the buffer and
 * computes camera limits. draw repaints into the buffer only the tile columns and rows that have
 * newly come into view, then copies the buffer out in up to four pieces. The camera setters and
 * followActor keep the camera within the limits from computeBounds. A map smaller than the view
 * gets a fixed negative camera offset that centres it, with bars filled in colour 0.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenLayout {

	public static String basePath = "";
	public static String altPath = "";
	public static int mapId = 0;
	/**
	 * Two bytes per cell in row-major order, base tile first and overlay tile second.
	 */
	private static byte[] tileData;
	/**
	 * One byte per cell, in the same order as the cells; getTile reads it.
	 */
	private static byte[] tileFlags;
	private static int mapWidth;
	private static int mapHeight;
	private static byte tileWidth;
	private static byte tileHeight;
	private static byte cellSize;
	private static Image tileSheet;
	private static byte sheetCols;
	public static Image secondSheet;
	private static byte secondSheetCols;
	private static Image bufferImage;
	private static Graphics bufferGraphics;
	private static int bufferWidth;
	private static int bufferHeight;
	private static byte[] solidTiles = { 1, 2, 3, 5, 6, 8, 33 };
	/**
	 * When set, the next draw repaints the whole visible region instead of only the strips that
	 * scrolled in.
	 */
	public static boolean dirty;
	/**
	 * The cell range drawn last frame, compared against the new range to find cells that have just
	 * come into view.
	 */
	private static int lastCellLeft;
	private static int lastCellTop;
	private static int lastCellRight;
	private static int lastCellBottom;
	private static int viewWidth;
	private static int viewHeight;
	/**
	 * Set to 1 when the map fits the view on that axis and the camera is fixed at a centring
	 * offset.
	 */
	private static int scrollXLocked;
	private static int scrollYLocked;
	private static int cameraX;
	private static int cameraY;
	private static int minCameraX;
	private static int maxCameraX;
	private static int minCameraY;
	private static int maxCameraY;

	/**
	 * Returns -2 for coordinates outside the map and for any exception, such as calling this
	 * before load has filled tileFlags.
	 */
	public static byte getTile(int x, int y) {
		try {
			if (x >= 0 && x <= mapWidth - 1 && y >= 0 && y <= mapHeight - 1) {
				return tileFlags[x + y * mapWidth];
			}

			return -2;
		} catch (Exception e) {
			return -2;
		}
	}

	/**
	 * basePath, altPath and mapId must be set beforehand. The file holds a width byte, a height
	 * byte, then 2*w*h tile bytes and w*h flag bytes. Any exception is swallowed, and the buffer
	 * and bounds are rebuilt anyway.
	 */
	public static void load() {
		try {
			DataInputStream input;
			// When both paths match, one image is loaded and serves as both sheets.
			if (!altPath.equals(basePath)) {
				tileSheet = ResourceHub.loadImage("/m/" + basePath);
				secondSheet = ResourceHub.loadImage("/m/" + altPath);
			} else {
				secondSheet = ResourceHub.loadImage("/m/" + basePath);
				tileSheet = secondSheet;
			}

			String path = "/m/" + mapId + ".hy";
			input = new DataInputStream(path.getClass().getResourceAsStream(path));
			mapWidth = input.readByte();
			mapHeight = input.readByte();
			tileWidth = 16;
			tileHeight = 16;
			cellSize = 16;
			// Sheet columns are the image width divided by the 16-pixel cell.
			sheetCols = (byte) (tileSheet.getWidth() / cellSize);
			secondSheetCols = (byte) (secondSheet.getWidth() / cellSize);
			tileData = new byte[mapWidth * mapHeight * 2];
			tileFlags = new byte[mapWidth * mapHeight];
			input.readFully(tileData);
			input.readFully(tileFlags);
			input.close();
		} catch (Exception e) {
		}

		rebuildBuffer();
		computeBounds();
	}

	public static void unload() {
		tileSheet = null;
		secondSheet = null;
		tileData = null;
		tileFlags = null;
	}

	private static boolean isSolid(int tileId) {
		for (int i = 0; i < solidTiles.length; ++i) {
			if (tileId == solidTiles[i]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The buffer is created only on the first call; later calls just refill it. Either way the
	 * fill colour depends on whether MainCanvas.darkBackground is in solidTiles, and dirty is set.
	 */
	private static void rebuildBuffer() {
		if (bufferImage != null) {
			if (isSolid(MainCanvas.darkBackground)) {
				bufferGraphics.setColor(7909625);
			} else {
				bufferGraphics.setColor(0);
			}

			bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
			dirty = true;
		} else {
			// Rounds 640 and 360 up to whole tiles and adds one spare tile. With 16-pixel tiles
			// that gives 640+16 = 656 and 360+16+8 = 384.
			bufferWidth = 640 + tileWidth + (640 % tileWidth == 0 ? 0 : tileWidth - 640 % tileWidth);
			bufferHeight = 360 + tileHeight + (360 % tileHeight == 0 ? 0 : tileHeight - 360 % tileHeight);
			bufferImage = Image.createImage(bufferWidth, bufferHeight);
			bufferGraphics = bufferImage.getGraphics();
			if (isSolid(MainCanvas.darkBackground)) {
				bufferGraphics.setColor(7909625);
			} else {
				bufferGraphics.setColor(0);
			}

			bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
			dirty = true;
		}

	}

	/**
	 * Drops the buffer; the next rebuildBuffer creates a new one.
	 */
	public static void clearBuffer() {
		bufferGraphics = null;
		bufferImage = null;
		dirty = false;
	}

	/**
	 * x and y are the camera position in pixels. Cell ranges come from dividing by cellSize and
	 * are inclusive.
	 */
	public static void draw(Graphics g, int x, int y) {
		int left = x / cellSize;
		int top = y / cellSize;
		int right = (x + viewWidth) / cellSize;
		int bottom = (y + viewHeight) / cellSize;
		if (dirty) {
			dirty = false;
			redrawRegion(left, top, right, bottom);
			lastCellLeft = left;
			lastCellTop = top;
			lastCellRight = right;
			lastCellBottom = bottom;
		} else {
			// Repaints only the columns that came into view. For example, moving from columns
			// 2..42 to 3..43 repaints column 43 alone, over the new row range.
			if (lastCellLeft != left || lastCellRight != right) {
				int fromCol;
				int toCol;
				if (lastCellLeft < left || lastCellRight < right) {
					toCol = right;
					fromCol = lastCellRight + 1;
				} else {
					toCol = lastCellLeft - 1;
					fromCol = left;
				}

				redrawRegion(fromCol, top, toCol, bottom);
				lastCellLeft = left;
				lastCellRight = right;
			}

			if (lastCellTop != top || lastCellBottom != bottom) {
				int fromRow;
				int toRow;
				if (lastCellTop < top || lastCellBottom < bottom) {
					toRow = bottom;
					fromRow = lastCellBottom + 1;
				} else {
					toRow = lastCellTop - 1;
					fromRow = top;
				}

				redrawRegion(left, fromRow, right, toRow);
				lastCellTop = top;
				lastCellBottom = bottom;
			}
		}

		// the buffer wraps around, so the visible area may be split into up to four pieces
		int srcX = x % bufferWidth;
		int srcY = y % bufferHeight;
		right = (x + viewWidth) % bufferWidth;
		bottom = (y + viewHeight) % bufferHeight;
		// Picks the split from where the wrapped edges fall. With x 1000 and a width of 656, srcX
		// is 344 and right is 328, so 312 columns are taken from srcX and 328 from column 0.
		if (right > srcX) {
			if (bottom > srcY) {
				UiRenderer.drawImageClipped(g, bufferImage, srcX, srcY, 640, 360, 0, 0, 0);
			} else {
				UiRenderer.drawImageClipped(g, bufferImage, srcX, srcY, 640, 360 - bottom, 0, 0, 0);
				UiRenderer.drawImageClipped(g, bufferImage, srcX, 0, 640, bottom, 0, 0, 360 - bottom);
			}
		} else if (bottom > srcY) {
			UiRenderer.drawImageClipped(g, bufferImage, srcX, srcY, 640 - right, 360, 0, 0, 0);
			UiRenderer.drawImageClipped(g, bufferImage, 0, srcY, right, 360, 0, 640 - right, 0);
		} else {
			UiRenderer.drawImageClipped(g, bufferImage, srcX, srcY, 640 - right, 360 - bottom, 0, 0, 0);
			UiRenderer.drawImageClipped(g, bufferImage, srcX, 0, 640 - right, bottom, 0, 0, 360 - bottom);
			UiRenderer.drawImageClipped(g, bufferImage, 0, srcY, right, 360 - bottom, 0, 640 - right, 0);
			UiRenderer.drawImageClipped(g, bufferImage, 0, 0, right, bottom, 0, 640 - right, 360 - bottom);
		}

		// While locked, cameraX is negative and -cameraX is the width of each side bar. A
		// 320-pixel map gives -160, so the bars sit at x 0 and x 480.
		if (scrollXLocked == 1) {
			UiRenderer.fillRect(g, 0, 0, -cameraX, 360, 0);
			UiRenderer.fillRect(g, 640 + cameraX, 0, -cameraX, 360, 0);
		}

		if (scrollYLocked == 1) {
			UiRenderer.fillRect(g, 0, 0, 640, -cameraY, 0);
			UiRenderer.fillRect(g, 0, 360 + cameraY, 640, -cameraY, 0);
		}

	}

	/**
	 * The bounds are inclusive cell indexes. Destination positions wrap modulo the buffer size, so
	 * each cell lands at its map position modulo the buffer.
	 */
	private static void redrawRegion(int left, int top, int right, int bottom) {
		int flags = 0;
		int overlay = 0;
		int startCol = left < 0 ? 0 : left;
		int startRow = top < 0 ? 0 : top;
		right = right < 0 ? 0 : right;
		right = left < 0 ? right - left : right;
		bottom = bottom < 0 ? 0 : bottom;
		bottom = top < 0 ? bottom - top : bottom;
		int cellIndex = (top < 0 ? 0 : top) * mapWidth + (left < 0 ? 0 : left);
		int offset = cellIndex * 2;
		// Bytes to skip after a row so the next row starts at startCol. With mapWidth 50 and
		// columns 3..43 (41 cells), that is (50-1-43+3)*2 = 18 bytes, which is 9 cells.
		int rowSkip = ((mapWidth - 1 - right + startCol) * 2);
		int destY = (startRow * cellSize) % bufferHeight;
		int startX = (startCol * cellSize) % bufferWidth;

		for (int row = startRow; row <= bottom; ++row) {
			int destX = startX;

			for (int col = startCol; col <= right; ++col) {
				// each cell holds a base tile byte and an overlay tile byte; 63 means empty,
				// the two top bits select the transform
				if (offset < tileData.length) {
					int base = tileData[offset++] & 255;
					// A cell is drawn only when both of its bytes lie inside tileData.
					if (offset < tileData.length) {
						overlay = tileData[offset++] & 255;
						if (base != 63) {
							flags = UiRenderer.combineFlags((base & 128) != 0, (base & 64) != 0);
							base &= 63;
							UiRenderer.drawImageClipped(bufferGraphics, tileSheet, base % sheetCols * cellSize,
									base / sheetCols * cellSize, tileWidth, tileHeight, flags, destX, destY);
						} else {
							// Resets the clip before the fill so a clip left by an earlier tile
							// draw does not cut it. The fill uses the buffer graphics' current
							// colour.
							bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
							bufferGraphics.fillRect(destX, destY, tileWidth, tileHeight);
						}

						// The overlay comes from secondSheet and is drawn on top of the base tile,
						// in the same cell.
						if (overlay != 63) {
							flags = UiRenderer.combineFlags((overlay & 128) != 0, (overlay & 64) != 0);
							overlay &= 63;
							UiRenderer.drawImageClipped(bufferGraphics, secondSheet, overlay % secondSheetCols * cellSize,
									overlay / secondSheetCols * cellSize, tileWidth, tileHeight, flags, destX, destY);
						}

						if ((destX += tileWidth) >= bufferWidth) {
							destX -= bufferWidth;
						}
					}
				}
			}

			offset += rowSkip;
			if ((destY += tileHeight) >= bufferHeight) {
				destY -= bufferHeight;
			}
		}

	}

	/**
	 * The upper limit is the map's pixel size minus the view minus 1; a 50-cell map gives 800-641
	 * = 159. An axis that fits the view is pinned instead: a 30-cell width gives 480 pixels and an
	 * offset of -(160 >> 1) = -80.
	 */
	private static void computeBounds() {
		minCameraX = 0;
		minCameraY = 0;
		maxCameraX = mapWidth * cellSize - 640 - 1;
		maxCameraY = mapHeight * cellSize - 360 - 1;
		int offset;
		if (mapWidth * cellSize <= 640) {
			viewWidth = mapWidth * 16;
			offset = -(640 - viewWidth >> 1);
			maxCameraX = offset;
			minCameraX = offset;
			cameraX = offset;
			scrollXLocked = 1;
		} else {
			viewWidth = 640;
			scrollXLocked = 0;
		}

		if (mapHeight * cellSize <= 360) {
			viewHeight = mapHeight * 16;
			offset = -(360 - viewHeight >> 1);
			maxCameraY = offset;
			minCameraY = offset;
			cameraY = offset;
			scrollYLocked = 1;
		} else {
			viewHeight = 360;
			scrollYLocked = 0;
		}

	}

	private static void clampCamera() {
		cameraX = RandomUtil.clamp(cameraX, minCameraX, maxCameraX);
		cameraY = RandomUtil.clamp(cameraY, minCameraY, maxCameraY);
	}

	public static int clampX(int x) {
		return RandomUtil.clamp(x, minCameraX, maxCameraX);
	}

	public static int clampY(int y) {
		return RandomUtil.clamp(y, minCameraY, maxCameraY);
	}

	/**
	 * Clamps both axes. setCameraX clamps only on request, while setCameraY always clamps.
	 */
	public static void setCamera(int x, int y) {
		cameraX = x;
		cameraY = y;
		clampCamera();
	}

	public static void setCameraX(int x, boolean clamp) {
		cameraX = x;
		if (clamp) {
			cameraX = clampX(cameraX);
		}

	}

	public static void setCameraY(int y) {
		cameraY = y;
		cameraY = clampY(cameraY);
	}

	public static int getCameraX() {
		return cameraX;
	}

	public static int getCameraY() {
		return cameraY;
	}

	/**
	 * Moves the camera just far enough to keep the actor between 60 and 580 pixels across the
	 * screen and between 100 and 280 down it. An actor at x 700 with the camera at 0 moves the
	 * camera to 120, which is then clamped to maxCameraX.
	 */
	public static void followActor(Anchor actor) {
		if (actor.x - getCameraX() < 60) {
			setCameraX(actor.x - 60, true);
		} else if (actor.x - getCameraX() > 580) {
			setCameraX(actor.x - 580, true);
		}

		if (actor.y - getCameraY() < 100) {
			setCameraY(actor.y - 100);
		} else if (actor.y - getCameraY() > 280) {
			setCameraY(actor.y - 280);
		}

	}
}
