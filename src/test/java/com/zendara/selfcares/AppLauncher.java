package com.zendara.selfcares;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.zendara.selfcares.host.AppHost;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (stubs/start runs it): the app launched as Android launches it, under Robolectric, against the stub
 * server; prints the screen that shows and writes its PNG to target/screenshots/start.png. Not part of the tests
 * (its native graphics exist for x86_64 only).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

  @Test
  public void start() throws Exception {
    AppHost host = AppHost.launch();
    Activity a = host.current();
    System.out.println("SHOWING: " + host.describe());
    View decor = a.getWindow().getDecorView();
    Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bmp));
    File png = new File(System.getProperty("screenshot.dir"), "start.png");
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("SCREENSHOT: " + png);
  }
}
