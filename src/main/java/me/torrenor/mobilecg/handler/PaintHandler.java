/*
 * Encodes and decodes shared-drawing commands as compact byte packets, and keeps per-page stacks
 * of drawn and revoked lines for undo and redo. sendPaintLine and revokeOneLine build packets of
 * type 18 (draw) and 19 (revoke) and send them through the message actions. handlePaintDrawCommand
 * and handlePaintRevokeCommand parse incoming packets into PaintEvent objects for the registered
 * listener, and savePaintEvent applies such events to the stored lines. Coordinates travel
 * normalised to 0..255, and getPaintLineOnScreen maps stored origin points back to image size.
 * Both line stores are SparseArrays keyed by page number.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.DuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.events.PaintEvent;
import me.torrenor.mobilecg.handler.interfaces.IPaintHandler;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.views.painter.PaintLine;

public class PaintHandler implements IPaintHandler {

	IDuduMessageActions duduMessageActions;

	Context context;

	private PaintListener paintListener;

	/**
	 * paintDatas holds the drawn lines of each page in drawing order, and paintRevokeDatas holds
	 * undone lines for redo. In both, the end of the list is the most recent line.
	 */
	private SparseArray<List<PaintLine>> paintDatas = new SparseArray<List<PaintLine>>();
	private SparseArray<List<PaintLine>> paintRevokeDatas = new SparseArray<List<PaintLine>>();

	private static PaintHandler instance_;

	private PaintHandler(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PaintHandler getInstance_(Context context) {
		if (instance_ == null) {
			instance_ = newInstance_(context);
		}
		return instance_;
	}

	public static synchronized PaintHandler newInstance_(Context context) {
		if (instance_ == null) {
			instance_ = new PaintHandler(context.getApplicationContext());
			instance_.init();
		}
		return instance_;
	}

	@Override
	public void setPaintListener(PaintListener paintListener) {
		this.paintListener = paintListener;
	}

	void init() {
		duduMessageActions = DuduMessageActions.getInstance_(context, this);
	}

	@Override
	public void sendPaintLine(String uid, String sceneId, int page, int width,
			int height, PaintLine line) {
		// Packet layout: marker byte 255, then type, colour index, page and line index at one byte
		// each, a 4-byte scene id hash, the point count, and one byte each for every x,y pair.
		// handlePaintDrawCommand reads the fields in this same order.
		int type = 18;
		int color = getPaintColorIndex(line.getColor());
		int index = line.getIndex();
		int pointsSize = line.getPointsSize();
		// Points are normalised so that the view's width and height map to 255. For a width of
		// 510, a point with x 200 becomes 200 * 0.5 = 100.
		float reduceX = 255f / width;
		float reduceY = 255f / height;

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			outputStream.write(255);
			Utils.writeInt(outputStream, type, 1);
			Utils.writeInt(outputStream, color, 1);
			Utils.writeInt(outputStream, page, 1);
			Utils.writeInt(outputStream, index, 1);
			Utils.writeInt(outputStream, Utils.getMD5Hash(sceneId), 4);
			Utils.writeInt(outputStream, pointsSize, 1);
			for (int i = 0; i < pointsSize; i++) {
				Point point = line.getOnePoint(i);
				Utils.writeInt(outputStream, (int) (point.x * reduceX), 1);
				Utils.writeInt(outputStream, (int) (point.y * reduceY), 1);
			}
		} catch (IOException e) {
			Utils.debugFormat("sendPaintLine error : %s", e.getMessage());
			e.printStackTrace();
		}
		Utils.debugFormat(
				"PaintHandler sendPaintLine page: %d, size: %d index: %d, byte length: %s",
				page, pointsSize, index, outputStream.toByteArray().length);
		duduMessageActions.sendStatusCommandByteArray(uid,
				outputStream.toByteArray());
	}

	/**
	 * Looks up the colour's position in the shared palette resource, which the receiver indexes
	 * with the same array. A colour not in the palette is sent as index 0, so it arrives as the
	 * first palette colour.
	 */
	private int getPaintColorIndex(int color) {
		int[] colorRes = context.getResources().getIntArray(
				R.array.solrofen_paint_colors);
		for (int i = 0; i < colorRes.length; i++) {
			if (colorRes[i] == color) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void revokeOneLine(String uid, String sceneId, int page, int index) {

		// A revoke packet carries only the marker, type 19, page, line index and scene hash, with
		// no colour or points.
		int type = 19;

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			outputStream.write(255);
			Utils.writeInt(outputStream, type, 1);
			Utils.writeInt(outputStream, page, 1);
			Utils.writeInt(outputStream, index, 1);
			Utils.writeInt(outputStream, Utils.getMD5Hash(sceneId), 4);
		} catch (IOException e) {
			Utils.debugFormat("revokeOneLine error : %s", e.getMessage());
			e.printStackTrace();
		}
		duduMessageActions.sendStatusCommandByteArray(uid,
				outputStream.toByteArray());
	}

	@Override
	public void handlePaintDrawCommand(byte[] buffer) {
		InputStream inputStream = new ByteArrayInputStream(buffer);
		try {
			// Skips the marker byte and the type byte without checking them; the event below is
			// always created as type 18.
			inputStream.read();
			Utils.readInt(inputStream, 1);// 画笔类型
			int[] colorRes = context.getResources().getIntArray(
					R.array.solrofen_paint_colors);
			int colorIndex = Utils.readInt(inputStream, 1);
			// A colour index outside the palette ends parsing without notifying the listener.
			if (colorIndex < 0 || colorIndex >= colorRes.length) {
				Utils.debugFormat(
						"PaintHandler handlePaintDrawCommand invalid color index: %d",
						colorIndex);
				return;
			}
			int color = colorRes[colorIndex];
			int page = Utils.readInt(inputStream, 1);
			int index = Utils.readInt(inputStream, 1);
			int sceneIdMd5Hash = Utils.readInt(inputStream, 4);
			int pointSize = Utils.readInt(inputStream, 1);
			List<Point> points = new ArrayList<Point>();
			for (int i = 0; i < pointSize; i++) {
				Point point = new Point(Utils.readInt(inputStream, 1),
						Utils.readInt(inputStream, 1));
				points.add(point);
			}
			// Received coordinates stay in the 0..255 range they were sent in.
			PaintEvent paintEvent = new PaintEvent(18, page, index,
					sceneIdMd5Hash, new PaintLine(index, color, true, points));
			if (paintListener != null) {
				paintListener.handleNewPaintEvent(paintEvent);
			}
			Utils.debugFormat(
					"PaintHandler handlePaintDrawCommand page: %d, size: %d index: %d, byte length: %d",
					page, pointSize, index, buffer.length);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void handlePaintRevokeCommand(byte[] buffer) {
		InputStream inputStream = new ByteArrayInputStream(buffer);
		try {
			// As in the draw handler, the marker and type bytes are read and discarded.
			inputStream.read();
			Utils.readInt(inputStream, 1);// 画笔类型
			int page = Utils.readInt(inputStream, 1);
			int index = Utils.readInt(inputStream, 1);
			int sceneIdMd5Hash = Utils.readInt(inputStream, 4);
			PaintEvent paintEvent = new PaintEvent(19, page, index,
					sceneIdMd5Hash, null);
			if (paintListener != null) {
				paintListener.handleNewPaintEvent(paintEvent);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void addOneLine(int page, PaintLine line) {
		// getPaintLines creates the page's list on demand, so adding never meets a null list.
		List<PaintLine> datas = getPaintLines(page);
		datas.add(line);
	}

	@Override
	public void addOneRevokeLine(int page, PaintLine line) {
		List<PaintLine> datas = getPaintRevokeLines(page);
		datas.add(line);
	}

	@Override
	public void removeOneLine(int page, PaintLine line) {
		List<PaintLine> datas = getPaintLines(page);
		datas.remove(line);
	}

	/**
	 * Because index is an int, this calls List.remove(int) and removes by position, not by the
	 * line's own index field. A position out of range throws IndexOutOfBoundsException.
	 */
	@Override
	public void removeOneLine(int page, int index) {
		List<PaintLine> datas = getPaintLines(page);
		datas.remove(index);
	}

	@Override
	public void removeOneRevokeLine(int page, int index) {
		List<PaintLine> datas = getPaintRevokeLines(page);
		datas.remove(index);
	}

	@Override
	public List<PaintLine> getPaintLines(int page) {
		// Even read-only callers such as getPaintLineSize create and store an empty list for a
		// page that has none yet.
		List<PaintLine> datas = paintDatas.get(page);
		if (datas == null) {
			datas = new ArrayList<PaintLine>();
			paintDatas.put(page, datas);
		}
		return datas;
	}

	@Override
	public List<PaintLine> getPaintRevokeLines(int page) {
		List<PaintLine> datas = paintRevokeDatas.get(page);
		if (datas == null) {
			datas = new ArrayList<PaintLine>();
			paintRevokeDatas.put(page, datas);
		}
		return datas;
	}

	@Override
	public int getPaintLineSize(int page) {
		return getPaintLines(page).size();
	}

	@Override
	public int getPaintRevokeLineSize(int page) {
		return getPaintRevokeLines(page).size();
	}

	@Override
	public PaintLine getPaintLine(int page, int position) {
		return getPaintLines(page).get(position);
	}

	@Override
	public PaintLine getPaintRevokeLine(int page, int position) {
		return getPaintRevokeLines(page).get(position);
	}

	@Override
	public void clearAllPaintDatas() {
		paintDatas.clear();
		paintRevokeDatas.clear();
	}

	@Override
	public boolean revokeOneLineLocal(int page) {
		// Local undo moves the last drawn line onto the revoke stack, so lines [a, b, c] become
		// [a, b] with c revoked. It returns false when the page has no lines.
		int size = getPaintLineSize(page);
		if (size < 1) {
			return false;
		}
		PaintLine line = getPaintLine(page, size - 1);
		removeOneLine(page, size - 1);
		addOneRevokeLine(page, line);
		return true;
	}

	@Override
	public boolean revokeOneLineByIndex(int page, int index) {
		// Remote revoke matches the line's own index field rather than its list position, and
		// takes the first match. It returns false when no line matches.
		PaintLine line = findLineByIndex(page, index);
		if (line == null) {
			return false;
		}
		removeOneLine(page, line);
		addOneRevokeLine(page, line);
		return true;
	}

	private PaintLine findLineByIndex(int page, int index) {
		List<PaintLine> lines = getPaintLines(page);
		if (lines == null || lines.size() == 0) {
			return null;
		}
		for (int i = 0; i < lines.size(); i++) {
			PaintLine line = lines.get(i);
			if (line.getIndex() == index) {
				return line;
			}
		}
		return null;
	}

	@Override
	public boolean reDoOneLineLocal(int page) {
		// Redo moves the most recently revoked line back to the end of the drawn lines; with
		// revoked [c], the drawn lines [a, b] become [a, b, c].
		int size = getPaintRevokeLineSize(page);
		if (size < 1) {
			return false;
		}
		PaintLine line = getPaintRevokeLine(page, size - 1);
		addOneLine(page, line);
		removeOneRevokeLine(page, size - 1);
		return true;
	}

	@Override
	public void clearLine(int pageNumber) {
		// Drops both lists for the page; the next access recreates them empty.
		paintDatas.remove(pageNumber);
		paintRevokeDatas.remove(pageNumber);
	}

	@Override
	public void savePaintEvent(PaintEvent event) {
		switch (event.getType()) {
		case 18:
			addOneLine(event.getPage(), event.getPaintLine());
			break;
		case 19:
			// A remote revoke removes the local line with the given index. The scene hash in the
			// event is not used here.
			revokeOneLineByIndex(event.getPage(), event.getIndex());
			break;
		}
	}

	@Override
	public PaintLine getPaintLineOnScreen(PaintLine line, float scale,
			int imageWidth, int imageHeight) {
		// A scale of 1 or 0 returns the same line object rather than a copy, and it also avoids
		// dividing by zero below.
		if (scale == 1 || scale == 0) {
			return line;
		}
		int pointSize = line.getPointsSize();
		PaintLine newLine = new PaintLine();
		newLine.setColor(line.getColor());
		newLine.setIndex(line.getIndex());
		newLine.setPoints(new ArrayList<Point>());
		// Maps 0..255 origin points to image pixels and then divides by the scale. For an image
		// width of 510 (scaleX 2), an origin x of 100 and a scale of 2, the result is 100 * 2 / 2
		// = 100.
		float scaleX = imageWidth * 1f / 255;
		float scaleY = imageHeight * 1f / 255;
		for (int i = 0; i < pointSize; i++) {
			Point point = line.getOneOriginPoint(i);
			newLine.addOnePoint((int) (point.x * scaleX / scale),
					(int) (point.y * scaleY / scale));
		}
		// The screen copy keeps the origin points and the compressed flag, while
		// getPaintLineOnImage does not copy them.
		newLine.setOriginPoints(line.getOriginPoints());
		newLine.setCompressed(line.isCompressed());
		return newLine;
	}

	@Override
	public PaintLine getPaintLineOnImage(PaintLine line, float scale) {
		if (scale == 1 || scale == 0) {
			return line;
		}
		int pointSize = line.getPointsSize();
		PaintLine newLine = new PaintLine();
		newLine.setColor(line.getColor());
		newLine.setIndex(line.getIndex());
		newLine.setPoints(new ArrayList<Point>());
		for (int i = 0; i < pointSize; i++) {
			Point point = line.getOneOriginPoint(i);
			// Multiplies origin points by the scale directly, without the 0..255 mapping used for
			// the screen.
			newLine.addOnePoint((int) (point.x * scale), (int) (point.y * scale));
		}
		return newLine;
	}

	/**
	 * Receives each parsed draw or revoke event. Only one listener is held at a time, and
	 * setPaintListener replaces it.
	 */
	public interface PaintListener {
		void handleNewPaintEvent(PaintEvent paintEvent);
	}
}
