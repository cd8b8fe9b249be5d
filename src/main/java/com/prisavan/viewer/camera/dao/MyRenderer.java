/*
 * Renders a YUV stream with OpenGL ES 2.0 on the GL thread. setStreamDecoder, called from the UI
 * thread, sizes the plane buffers and lets drawing start. onSurfaceCreated builds the shader
 * program and three textures, and onSurfaceChanged and measure fix the picture's height and band.
 * Each onDrawFrame fetches a frame into the planes, uploads them as textures and draws one quad.
 * The snapshot method converts the same planes to RGB on the CPU. Shared state is guarded by the
 * object's monitor, because the UI and GL threads both touch it.
 */
package com.prisavan.viewer.camera.dao;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.taltavik.rvs.viewer.Media;

/**
 * Draws the live stream: on each frame of the GL thread it takes the next decoded picture (I420)
 * from Media and draws it, kept to its aspect ratio, through a YUV-to-RGB shader. The first picture
 * sends 8001 (hide the wait view) and 8000 (place the recording badge) to the handler.
 */
public class MyRenderer implements GLSurfaceView.Renderer {
	/**
	 * Passes each corner's position and texture coordinate straight through, and vTex reaches the
	 * fragment shader interpolated.
	 */
	private static final String VERTEX = "attribute vec4 aPos; attribute vec2 aTex; varying vec2 vTex;"
			+ "void main() { gl_Position = aPos; vTex = aTex; }";
	/**
	 * Samples all three planes at one coordinate. The half-size u and v textures stretch over the
	 * same quad, so each chroma sample covers 2x2 pixels. Chroma is centred by subtracting 0.5 and
	 * converted with BT.601 factors. For example, Y, U and V all 0.5 give mid-gray 0.5.
	 */
	private static final String FRAGMENT = "precision mediump float; varying vec2 vTex;"
			+ "uniform sampler2D y; uniform sampler2D u; uniform sampler2D v;"
			+ "void main() { float Y = texture2D(y, vTex).r; float U = texture2D(u, vTex).r - 0.5;"
			+ "float V = texture2D(v, vTex).r - 0.5;"
			+ "gl_FragColor = vec4(Y + 1.402 * V, Y - 0.344 * U - 0.714 * V, Y + 1.772 * U, 1.0); }";

	/**
	 * The surface height in pixels, set in onSurfaceChanged.
	 */
	public int gl_h;
	/**
	 * The picture's height on the surface. It is 0 until measure knows both the video size and the
	 * surface width.
	 */
	public int display_h;
	/**
	 * volatile because the UI thread writes it and the GL thread reads it.
	 */
	public volatile boolean isCloseStream = false;
	/**
	 * When this is false, frames are still fetched from Media but not drawn.
	 */
	public volatile boolean isShowVideo = true;

	private Media media;
	private Handler handler;
	private long streamHandle;
	private long decoderId;
	private int videoW;
	private int videoH;
	private int glW;
	/**
	 * The planes are null before setStreamDecoder and after clear, which makes onDrawFrame and the
	 * snapshot return early.
	 */
	private byte[] yData;
	private byte[] uData;
	private byte[] vData;
	private final int[] config = new int[2];
	/**
	 * True once a frame has been fetched. After that, a failed fetch redraws the last picture.
	 */
	private boolean hasFrame = false;
	private int program;
	/**
	 * The Y, U and V texture names, created on the GL thread in onSurfaceCreated.
	 */
	private int[] textures;

	public MyRenderer(Context context, long liveStreamId, Media media, Handler handler) {
		this.streamHandle = liveStreamId;
		this.media = media;
		this.handler = handler;
	}

	/**
	 * Starts drawing the pictures of the decoder, videoW x videoH.
	 */
	public synchronized void setStreamDecoder(long decoderId, int videoW, int videoH) {
		this.decoderId = decoderId;
		this.videoW = videoW;
		this.videoH = videoH;
		// I420 uses a full-size Y plane and U and V planes of a quarter each. For example,
		// 1280x720 gives 921600 bytes of Y and 230400 each of U and V.
		yData = new byte[videoW * videoH];
		uData = new byte[videoW * videoH / 4];
		vData = new byte[videoW * videoH / 4];
		// Reset so the next frame counts as first and sends 8001 and 8000 again.
		hasFrame = false;
		// Called here too, since the surface size may have arrived first.
		measure();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
		// Runs on the GL thread whenever a new context is made, and the program and textures
		// belong to that context.
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
		GLES20.glLinkProgram(program);
		textures = new int[3];
		// Units 0, 1 and 2 receive these in draw. ES 2.0 requires clamp-to-edge and no mipmaps for
		// texture sizes that are not powers of two, as video sizes usually are not.
		GLES20.glGenTextures(3, textures, 0);
		for (int texture : textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
	}

	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		glW = width;
		gl_h = height;
		measure();
	}

	/** The video's height on the surface: full width, kept to its aspect ratio. */
	private void measure() {
		if (videoW > 0 && glW > 0) {
			// For example, a 1080x1920 surface and 1280x720 video give 1080*720/1280 = 607, which
			// is below 1920, so the picture is 607 pixels high. Taller results are capped at gl_h.
			display_h = Math.min(gl_h, glW * videoH / videoW);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Cleared every frame, so the bands above and below the picture stay black even when
		// nothing is drawn.
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		boolean first;
		synchronized (this) {
			if (isCloseStream || yData == null) {
				return;
			}
			// A result of 0 or less means no new picture. Before the first picture the frame stays
			// black; after it, the old planes are drawn again.
			if (media.getYUVFrame(streamHandle, decoderId, yData, uData, vData, config) <= 0 && !hasFrame) {
				return;
			}
			// first is true only for the first picture since the last reset, so 8001 and 8000 are
			// sent once per decoder.
			first = !hasFrame;
			hasFrame = true;
			if (isShowVideo) {
				draw();
			}
		}
		if (first) {
			handler.sendEmptyMessage(8001);
			handler.sendEmptyMessage(8000);
		}
	}

	private void draw() {
		// For example, gl_h 1920 and display_h 607 give top 656. GL's viewport origin is
		// bottom-left, so the bands are equal.
		int top = (gl_h - display_h) / 2;
		GLES20.glViewport(0, top, glW, display_h);
		GLES20.glUseProgram(program);
		byte[][] planes = { yData, uData, vData };
		String[] names = { "y", "u", "v" };
		for (int i = 0; i < 3; i++) {
			// Chroma planes are half the width and height. For example, 1280x720 video gives
			// 640x360 U and V textures.
			int w = i == 0 ? videoW : videoW / 2;
			int h = i == 0 ? videoH : videoH / 2;
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			// GL_LUMINANCE copies each byte into r, g and b, which is why the shader reads .r.
			// With the default unpack alignment of 4, rows line up only when the plane width is a
			// multiple of 4.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(planes[i]));
			// Points each sampler at the texture unit that holds its plane.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, names[i]), i);
		}
		int pos = GLES20.glGetAttribLocation(program, "aPos");
		int tex = GLES20.glGetAttribLocation(program, "aTex");
		GLES20.glEnableVertexAttribArray(pos);
		// The quad covers the whole viewport as a triangle strip, in the order bottom-left,
		// bottom-right, top-left, top-right.
		GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, floats(-1, -1, 1, -1, -1, 1, 1, 1));
		GLES20.glEnableVertexAttribArray(tex);
		// The frame's first row is at t=0, which maps to the top corners. This keeps the picture
		// upright, since GL's y axis points up.
		GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 0, floats(0, 1, 1, 1, 0, 0, 1, 0));
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static FloatBuffer floats(float... values) {
		// A direct buffer in native byte order, as glVertexAttribPointer needs, at 4 bytes per
		// float.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// position(0) rewinds after put. Without it, GL would start reading at the buffer's end.
		buffer.put(values).position(0);
		return buffer;
	}

	private static int shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * Stops drawing and lets the frame buffers go.
	 */
	public synchronized void clear() {
		// Deletes the textures only once, since textures is null afterwards.
		if (textures != null) {
			GLES20.glDeleteTextures(3, textures, 0);
			textures = null;
		}
		// Null planes make onDrawFrame and the snapshot return at once.
		yData = uData = vData = null;
		hasFrame = false;
	}

	/**
	 * Writes the picture shown last to out as a JPEG; nothing when none was shown.
	 */
	public synchronized void rawByteArray2RGBABitmap2(FileOutputStream out) {
		if (!hasFrame || yData == null) {
			return;
		}
		// Repeats the shader's conversion on the CPU, one pixel at a time, using the last fetched
		// planes.
		int[] argb = new int[videoW * videoH];
		for (int row = 0; row < videoH; row++) {
			for (int col = 0; col < videoW; col++) {
				int y = yData[row * videoW + col] & 0xff;
				// Each chroma sample covers a 2x2 block. For example, row 3, column 5 of a
				// 1280-wide frame reads chroma index 1*640+2 = 642.
				int chroma = (row / 2) * (videoW / 2) + col / 2;
				// & 0xff reads the byte as unsigned before centring it at 128.
				int u = (uData[chroma] & 0xff) - 128;
				int v = (vData[chroma] & 0xff) - 128;
				int r = clamp(y + 1.402f * v);
				int g = clamp(y - 0.344f * u - 0.714f * v);
				int b = clamp(y + 1.772f * u);
				// Opaque alpha, with r, g and b packed in ARGB order.
				argb[row * videoW + col] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		// JPEG quality 90 of 100. out is not closed here, so the caller keeps ownership of it.
		Bitmap.createBitmap(argb, videoW, videoH, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
	}

	private static int clamp(float value) {
		// Rounds and limits the value to 0 to 255. For example, 270.6 gives 255 and -3.2 gives 0.
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
