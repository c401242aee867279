package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.team.sttt.Launcher;

import app.util.Graphics;
import app.util.Surface;
import stub.server.StandInServer;

/**
 * The map's weather and animals (AnimateEffect): scenes that draw a far layer and a near one
 * (SceneBackground.paint, scene 6) draw each item in its own layer only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneryTest {
	StandInServer server = new StandInServer(0);

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void aDropIsDrawnOnlyInItsOwnLayer() throws Exception {
		server.start();
		Launcher.started(server);
		AnimateEffect rain = new AnimateEffect(AnimateEffect.typeRain, (byte) 0, 0);
		rain.items.clear();
		rain.items.add(drop(10, 1));
		rain.items.add(drop(30, 0));
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics();
		g.surface = new Surface() {
		};
		g.surface.canvas = new Canvas(bitmap);
		Graphics.zoomLevel = 1;
		rain.onDrawLayer(g, (byte) 1);
		assertEquals(0xFFF3F3F5, bitmap.getPixel(10, 2));
		assertEquals(0, bitmap.getPixel(30, 2));
	}

	/** A rain drop at (x, 0) in layer, a streak 10 pixels long. */
	static LightningEffect drop(int x, int layer) {
		LightningEffect t = new LightningEffect(x, 0);
		t.layer = layer;
		t.yOffset = 10;
		return t;
	}
}
