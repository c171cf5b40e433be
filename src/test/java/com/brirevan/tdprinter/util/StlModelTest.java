/*
 * Checks that StlModel finds a model's size as the distance from the lowest to the highest
 * coordinate on each axis. The same one-triangle model is written once as a binary STL and once as
 * an ASCII STL in a temporary folder. Each file is loaded on StlModel's own load thread, and its
 * size is read after the listener has received the vertices.
 */
package com.brirevan.tdprinter.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirevan.tdprinter.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A loaded STL is measured from the lowest to the highest coordinate on each axis. */
@RunWith(RobolectricTestRunner.class)
public class StlModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // one triangle whose coordinates only rise from vertex to vertex
    private static final float[] TRIANGLE = {1, 1, 1, 2, 3, 4, 3, 5, 7};

    @Test
    public void binaryStl() throws Exception {
        // Binary STL layout: an 80-byte header, a 4-byte triangle count, then 50 bytes per
        // triangle. Those 50 bytes are 12 floats (the normal, then three vertices) and 2 attribute
        // bytes, which are left as zero. All values are little-endian.
        ByteBuffer data = ByteBuffer.allocate(80 + 4 + 50).order(ByteOrder.LITTLE_ENDIAN);
        data.position(80);
        data.putInt(1);
        data.putFloat(0).putFloat(0).putFloat(1);
        for (float v : TRIANGLE) {
            data.putFloat(v);
        }
        // The expected sizes are x 3-1=2, y 5-1=4 and z 7-1=6.
        assertArrayEquals(new float[]{2, 4, 6}, load(write("a.stl", data.array())), 0.0001f);
    }

    @Test
    public void asciiStl() throws Exception {
        String text = "solid t\nfacet normal 0 0 1\nouter loop\nvertex 1 1 1\nvertex 2 3 4\nvertex 3 5 7\n"
                + "endloop\nendfacet\nendsolid t\n";
        assertArrayEquals(new float[]{2, 4, 6}, load(write("b.stl", text.getBytes(StandardCharsets.US_ASCII))), 0.0001f);
    }

    private File write(String name, byte[] bytes) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    private float[] load(File file) throws Exception {
        // Clears the singleton, so that sizes or a listener from an earlier load cannot carry over
        // into this one.
        StlModel.reset();
        AppContext.previewVisible = true;
        final List<Float> loaded = new ArrayList<>();
        StlModel.getInstance().setModelListener((vertices, normals) -> loaded.addAll(vertices));
        // StlLoadThread is an inner class, so it is created on the StlModel instance. It gets
        // empty lists for the vertices and normals and the path of the file to parse.
        Thread thread = StlModel.getInstance().new StlLoadThread(null, new ArrayList<Float>(), new ArrayList<Float>(), file.getPath());
        thread.start();
        thread.join();
        // join only waits for the parsing. Idling the main looper runs any work posted to the main
        // thread, so the listener has been called before the sizes are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // 9 floats means three vertices of three coordinates each, which is the one triangle.
        assertEquals(9, loaded.size());
        return new float[]{StlModel.getSizeX(), StlModel.getSizeY(), StlModel.getSizeZ()};
    }
}
