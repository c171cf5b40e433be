/*
 * Loads an STL mesh from a file path on a background thread, in binary or ASCII form, and reports
 * progress and the parsed vertex and normal lists through a Handler. During parsing each vertex
 * coordinate goes through updateBounds, which widens static per-axis min/max values. updateSize
 * then turns those bounds into a model size and a centring offset per axis, and toCenteredArray
 * adds those offsets to each coordinate. Bounds, centres, sizes and buffers are static and shared
 * by all instances, so reset must run before a new load or the previous model's bounds carry over.
 * Clearing AppContext.previewVisible stops a load and suppresses its result.
 */
package com.brirevan.tdprinter.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.common.PositionCallback;
import com.brirevan.tdprinter.common.ProgressCallback;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StlModel {
    /**
     * Max starts at -999 and min at 999, so the first coordinate inside that range replaces both.
     * If no vertex is seen, updateSize yields sizes of -1998 and centres of 0.
     */
    private static float maxX = -999, minX = 999;
    private static float maxY = -999, minY = 999;
    private static float maxZ = -999, minZ = 999;
    /**
     * Per-axis shifts from computeCenterOffset that toCenteredArray adds; they are zero after
     * reset.
     */
    private static float centerX , centerY , centerZ;
    /**
     * totalBytes is the count remaining after the first four bytes. In binary mode bytesRead holds
     * the bytes still unread before each facet; in ASCII mode it holds an estimate of bytes
     * consumed.
     */
    private static int totalBytes , bytesRead;
    private PositionCallback modelListener;
    private ProgressCallback progressListener;
    private static float sizeX ,sizeY,sizeZ;//长宽高

    private static List<Float> vertexBuffer = new ArrayList<Float>();
    private static List<Float> normalBuffer = new ArrayList<Float>();//定义法向量数组
    private static StlModel instance;


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the StlModel, so
     * callbacks run there and not on the loader thread. Message what 1 carries [vertices, normals]
     * and what 2 an int percentage; a null listener is skipped.
     */
    private Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    List<List<Float>> list = (List<List<Float>>) msg.obj;
                    if(modelListener != null){
                        modelListener.onPositionChanged(list.get(0), list.get(1));
                    }
                    break;
                case 2:
                    int process = (int)msg.obj;
                    if(progressListener != null){
                        progressListener.onProgress(process);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 清空缓冲区
     */
    public static void reset(){
        // Restores the buffers and sentinels for the next load. The sizes keep their old values
        // until updateSize runs again.
        StlModel.vertexBuffer.clear();
        StlModel.normalBuffer.clear();
        maxX = -999;
        minX = 999;
        maxY = -999;
        minY = 999;
        maxZ = -999;
        minZ = 999;
        centerX = 0;
        centerY = 0;
        centerZ = 0;
    }

    /**
     * coordinate 0, 1, 2 selects x, y, z; any other value is ignored.
     */
    public static void updateBounds(float value, int coordinate){
        switch (coordinate) {
            case 0:
                if(value>maxX)
                    maxX=value;
                if(value<minX)
                    minX=value;
                break;
            case 1:
                if(value>maxY)
                    maxY=value;
                if(value<minY)
                    minY=value;
                break;
            case 2:
                if(value>maxZ)
                    maxZ=value;
                if(value<minZ)
                    minZ=value;
                break;
            default:
                break;
        }

    }

    /**
     * Returns the shift that moves the midpoint of [min, max] to zero, i.e. -(max+min)/2, split
     * into sign cases. Examples: max 10, min 2 gives -(4+2) = -6; max 10, min -4 gives 7-10 = -3;
     * max -2, min -10 gives 4+2 = 6. When max < 0 and min >= 0, as with untouched sentinels, no
     * branch matches and the result is 0.
     */
    private static float computeCenterOffset(float max,float min){
        float offset = 0;
        if (max >= 0 && min > 0) {
            offset = -(((max - min) / 2) + min);

        } else if (max >= 0 && min <= 0) {
            offset = Math.abs((max - min) / 2) - max;
        } else if(max <= 0 && min < 0){
            offset =  ((max - min) / 2) - max;
        }
        return offset;
    }

    /**
     * Copies the list into an array, adding centerX, centerY and centerZ to components 0, 1 and 2
     * of each xyz triple, so updateSize must run first. With centres (-6, -3, 6), [10, 4, -2]
     * becomes [4, 1, 4]. The input list is cleared afterwards.
     */
    public static float[] toCenteredArray(List<Float> arrayList) {
        float [] array = new float[arrayList.size()];
        int index = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            // Resetting at every third element keeps index cycling 0, 1, 2 in step with x, y, z.
            if((i % 3) == 0&&i!=0)
                index = 0;
            float offset = 0;
            switch(index){
                case 0:
                    offset = centerX;
                    break;
                case 1:
                    offset = centerY;
                    break;
                case 2:
                    offset = centerZ;
                    break;
            }
            array[i] = arrayList.get(i)+offset;
            index++;
        }
        arrayList.clear();
        return array;
    }

    /**
     * Writes each xyz triple three times in a row, so [a, b, c] becomes [a, b, c, a, b, c, a, b,
     * c]. At each triple start index jumps to 3*i, and the +3 and +6 writes fill the second and
     * third copies. The input list is cleared afterwards.
     */
    public static float[] toTriangleArray(List<Float> arrayList){
        float[] array = new float[3*arrayList.size()];
        int index = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            if((i % 3) == 0&&i!=0)
                index = 3*i;
                array[index]=arrayList.get(i);
                array[index+3]=arrayList.get(i);
                array[index+6]=arrayList.get(i);
                index++;
        }
        arrayList.clear();
        return array;

    }

    public static float getSizeX() {
        return sizeX;
    }

    public static float getSizeY() {
        return sizeY;
    }

    public static float getSizeZ() {
        return sizeZ;
    }

    /**
     * The instance's messageHandler binds to the thread of whichever caller first creates it here.
     */
    public static StlModel getInstance(){
        if(instance == null){
            instance = new StlModel();
        }
        return instance; 
    }

    /**
     * Must run after every vertex has passed through updateBounds. For example, x bounds -4..10
     * give sizeX 14 and centerX -3.
     */
    public  static void updateSize(){
        centerX = computeCenterOffset(maxX, minX);
        centerY = computeCenterOffset(maxY, minY);
        centerZ = computeCenterOffset(maxZ, minZ);
        sizeX = maxX - minX;
        sizeY = maxY - minY;
        sizeZ = maxZ - minZ;
        Log.i("长宽高", "x:" + sizeX + "y:" + sizeY + "z:" + sizeZ);
    }
    /**
     * 为STL模型设置进度监听器
     */
    public void setProgressListener(ProgressCallback listener){
        this.progressListener = listener;
    }
    /**
     * 为STL模型设置监听器
     */
    public void setModelListener(PositionCallback listener) {
        this.modelListener = listener;
    }
    /**
     * StlLoadThread is an inner class so it can post to the enclosing instance's messageHandler,
     * which means it must be created through an StlModel instance. The vertices and normals lists
     * are filled in place and are the same objects sent back in the what 1 message.
     */
    public class StlLoadThread extends Thread {
        public List<Float> vertices = null;
        public List<Float> normals = null;
        public String filePath = null;

        public StlLoadThread(InputStream stream, List<Float> vertices, List<Float> normals, String filePath) {
            this.vertices = vertices;
            this.normals = normals;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            // Only the lists are cleared here; the static bounds are not, which is why reset is
            // needed before starting.
            vertices.clear();
            normals.clear();
            InputStream fis2 = null;
            InputStream fis = null;
            try {
                // Two streams open the same file. fis2 only supplies the 80-byte header for format
                // detection, so reading it does not move fis, which is the stream actually parsed.
                fis2 = new FileInputStream(filePath);
                fis = new FileInputStream(filePath);
                byte [] buffName = new byte[4];
                // fis is now four bytes in, so the binary path reads 76 more to finish the 80-byte
                // header, and the ASCII reader starts four characters into the first line.
                fis.read(buffName);
                byte[] buff = new byte[80];// 定义缓冲区
                fis2.read(buff);
                String name = new String(buff);// 将字节数组转换为字符串
                Log.i("name",name);
                totalBytes = fis.available();
                // 判断文件中是否包含字符串“solid”和“facet
                // normal”，如果包含则说明文件是ASCII格式，否则是二进制格式
                if (!name.contains("solid") || !name.contains("facet normal")) {
                    fis.read(new byte[76]);
                    byte [] buffModel = new byte[4];
                    // Consumes the 4-byte triangle count field; the loop below runs until
                    // available() reaches zero rather than counting facets.
                    fis.read(buffModel);
                    IntByteConverter.normalizeInt(ByteUtils.readIntBigEndian(buffModel));
                    // Each pass reads one 50-byte facet: 12 bytes of normal, 36 bytes for three
                    // vertices, 2 attribute bytes. Clearing AppContext.previewVisible stops the loop.
                    while (fis.available()>0&&AppContext.previewVisible) {

                        Log.i("读取的数量", fis.available()+"");
                        bytesRead = fis.available();
                        String msg = "";
                        for (int i = 0; i < 3; i++) {// 读取三个法向量值
                            byte[] buff3 = new byte[4];// 定义缓冲区
                            fis.read(buff3);

                            // Binary STL stores IEEE 754 floats in little-endian byte order.
                            float n = ByteUtils.readLittleEndianFloat(buff3, 0);
                            msg += n + " ";
                            normals.add(n);
                        }
                        for (int i = 0; i < 3; i++) {
                            byte[] buff3 = new byte[4];// 定义缓冲区
                            fis.read(buff3);
                            float v = ByteUtils.readLittleEndianFloat(buff3, 0);
                            // i maps the three floats of each corner to x, y and z, so every
                            // corner widens the bounds of its own axis.
                            updateBounds(v, i);
                            vertices.add(v);
                        }
                        for (int i = 0; i < 3; i++) {
                            byte[] buff3 = new byte[4];// 定义缓冲区
                            fis.read(buff3);
                            float v = ByteUtils.readLittleEndianFloat(buff3, 0);
                            updateBounds(v, i);
                            vertices.add(v);
                        }
                        for (int i = 0; i < 3; i++) {
                            byte[] buff3 = new byte[4];// 定义缓冲区
                            fis.read(buff3);
                            float v = ByteUtils.readLittleEndianFloat(buff3, 0);
                            updateBounds(v, i);
                            vertices.add(v);
                        }
                        // Skips the 2-byte attribute field that ends each 50-byte facet.
                        fis.read(new byte[2]);

                        Message msg2 = new Message();
                        // Multiplying by 100L widens the product to long before the division. With
                        // totalBytes 1000 and 916 bytes unread before a facet, the message carries
                        // 84*100/1000 = 8.
                        msg2.obj = (int) ((totalBytes - bytesRead) * 100L / totalBytes);
                        msg2.what = 2;
                        messageHandler.sendMessage(msg2);
                        Log.i("编译进度", "" + (totalBytes - bytesRead) * 100L / totalBytes);
                    }

                } else {// ASCII格式
                    // Reads fis, already four bytes in, as GB2312 text one line at a time.
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis, "GB2312"));
                    String msg = "";// 保存一行数据
                    String index = "";
                    int count = 1;
                    while ((msg = in.readLine()) != null&&AppContext.previewVisible) {
                        count++;
                        // Progress is estimated at 25 bytes per line, capped at totalBytes. At
                        // count 10 with totalBytes 1000 this gives 250, reported as 25.
                        bytesRead = count * 25 > totalBytes ?totalBytes:count * 25;
                        Message msg2 = new Message();
                        msg2.obj = (int) (bytesRead*100L/totalBytes);
                        msg2.what = 2;
                        messageHandler.sendMessage(msg2);
                        Log.i("编译进度",""+bytesRead*100L/totalBytes);
                        if (msg.contains("facet normal")) {
                            // The first 'l' on a facet line is the last letter of "normal", so +2
                            // skips it and one space, leaving the three numbers.
                            index = msg.substring(msg.indexOf("l") + 2);
                            String[] arr = index.split(" ");// 将数据用空格分割成字符串
                            // Splitting on single spaces leaves empty strings where spaces repeat,
                            // and the length check drops them.
                            List<String> mList = new ArrayList<String>();
                            for (String m : arr) {
                                m.replaceAll(" ", "");
                                if (m.length() > 0) {
                                    mList.add(m);
                                }
                            }
                            // A line that has numbers must carry at least three; otherwise get(i)
                            // throws, and the outer catch ends the load without a result.
                            for (int i = 0; i < 3; i++) {
                                if(mList.size()>0){
                                    String num = mList.get(i);
                                    float n = Float.parseFloat(num);
                                    normals.add(n);
                                }

                            }
                        } else if (msg.contains("vertex")) {
                            // indexOf("x") finds the end of "vertex", +2 steps past it and one
                            // separator, and trim removes any remaining padding.
                            index = msg.substring(msg.indexOf("x") + 2).trim();// 去除首尾的空格
                            Log.i("vertex",index);
                            String[] arr = index.split(" ");
                            List<String> mList = new ArrayList<String>();
                            for (String m : arr) {
                                m.replaceAll(" ", "");
                                if (m.length() > 0) {
                                    mList.add(m);
                                }
                            }
                            for (int i = 0; i < 3; i++) {
                                if(mList.size()>0){
                                    String num = mList.get(i);
                                    float v = Float.parseFloat(num);
                                    vertices.add(v);
                                    updateBounds(v, i);
                                }
                            }
                        }
                    }
                }
                // A load stopped by clearing previewVisible returns here without updating sizes or
                // posting vertices, and the finally block still closes both streams.
                if(!AppContext.previewVisible){
                    return;
                }
                updateSize();
                // Index 0 holds vertices and index 1 holds normals, matching the onPositionChanged
                // call in the handler.
                List<List<Float>> list = new ArrayList<List<Float>>();
                list.add(vertices);
                list.add(normals);
                Message msg = new Message();
                msg.obj = list;
                msg.what = 1;
                messageHandler.sendMessage(msg);
            } catch (Exception e) {
                // Any parse or I/O failure is only printed, and no result or error message reaches
                // the listeners.
                e.printStackTrace();
            } finally {
                if (fis2 != null) {
                    try {
                        fis2.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
