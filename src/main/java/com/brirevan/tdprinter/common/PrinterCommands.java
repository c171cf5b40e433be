package com.brirevan.tdprinter.common;

import com.brirevan.tdprinter.model.FileEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * G-code/M-code text sent to a LAN printer over TCP, and the parsers for its replies. Every
 * command carries its own line end, since the senders write the text as it is.
 */
public class PrinterCommands {

    private static final String END = "\r\n";

    /**
     * "T:25.0 /0.0", "T1:26.0 / 0.0", "B:24.8 /60.0": a heater label, the current and the target
     * value. "B@:" and "@:" (heater power) never match.
     */
    private static final Pattern HEATER = Pattern.compile(
            "(?<![A-Za-z@])(T\\d?|B):\\s*(-?\\d+(?:\\.\\d+)?)\\s*/\\s*(-?\\d+(?:\\.\\d+)?)");

    private static final Pattern AXIS = Pattern.compile("(?<![A-Za-z])([XYZE]):\\s*(-?\\d+(?:\\.\\d+)?)");

    // 打印机状态, 回复 "M997 IDLE" / "M997 PRINTING" / "M997 PAUSE"
    public static String queryStatus() {
        return "M997" + END;
    }

    // 正在打印的文件, 回复 "M994 <路径>/<文件名>;<大小>"
    public static String queryPrintingFile() {
        return "M994" + END;
    }

    // 温度, 回复 "ok T:25.0 /0.0 B:24.8 /0.0 @:0 B@:0"
    public static String queryTemperature() {
        return "M105" + END;
    }

    // 打印进度, 回复 "M27 <0-100>"
    public static String querySdStatus() {
        return "M27" + END;
    }

    // 打印时间, 回复 "M992 <时间>"
    public static String queryPrintTime() {
        return "M992" + END;
    }

    // 坐标, 回复 "X:.. Y:.. Z:.. E:.."
    public static String queryPosition() {
        return "M114" + END;
    }

    public static String homeAll() {
        return "G28" + END;
    }

    // 停止并释放所有电机
    public static String stopAll() {
        return "M84" + END;
    }

    // 相对坐标
    public static String startMove() {
        return "G91" + END;
    }

    // 回到绝对坐标
    public static String finishMove() {
        return "G90" + END;
    }

    /**
     * Moves one axis by distance (mm, negative for the other way) at feedRate mm/min, in the
     * positioning the printer is in: the caller sends startMove() before it and finishMove() after.
     */
    public static String moveAxis(String axis, float distance, float feedRate) {
        return "G1 " + axis + distance + " F" + Math.round(feedRate) + END;
    }

    /**
     * The same move made relative on its own, for a caller that sends no startMove() first;
     * finishMove() returns to absolute positioning.
     */
    public static String moveAxisCommand(String axis, float distance, float feedRate) {
        return startMove() + moveAxis(axis, distance, feedRate);
    }

    /**
     * Pushes filament through extruder tool by distance (mm, negative retracts) at feedRate
     * mm/min, and leaves the printer in absolute positioning.
     */
    public static String extrude(int tool, float distance, float feedRate) {
        return "T" + tool + END + startMove() + "G1 E" + distance + " F" + Math.round(feedRate) + END + finishMove();
    }

    public static String setExtruderTemperature(int tool, int temperature) {
        return "M104 T" + tool + " S" + temperature + END;
    }

    public static String setBedTemperature(int temperature) {
        return "M140 S" + temperature + END;
    }

    // 风扇速度 0-255
    public static String setFanSpeed(int speed) {
        return "M106 S" + speed + END;
    }

    // 选择文件 (FileSelectFragment 给出的路径, 如 "SDCard/benchy.gcode"), 回复 "File selected" 或 "file.open failed"
    public static String selectFileCommand(String fileName) {
        return "M23 " + fileName + END;
    }

    // 开始或继续打印
    public static String startCommand() {
        return "M24" + END;
    }

    public static String pauseCommand() {
        return "M25" + END;
    }

    public static String stopCommand() {
        return "M26" + END;
    }

    /**
     * Lists a folder, given by its name as the printer listed it (e.g. "SDCard.dir"), or the
     * folder listed last when the name is empty. The reply runs from "Begin file list" to "End
     * file list".
     */
    public static String buildDirCommand(String dirName) {
        return dirName.length() == 0 ? "M20" + END : "M20 " + dirName + END;
    }

    // 开始写文件, 回复 "Writing to file: <文件名>"
    public static String getWriteFileCommand(String fileName) {
        return "M28 " + fileName + END;
    }

    // 写文件开始后复位行号, 回复 "M110 OK" 或 "ok"
    public static String getCommand() {
        return "M110 N0" + END;
    }

    /**
     * Reads a temperature report into {"cur / target" of tool 0, of tool 1, of the bed}, e.g.
     * "T:25.0 /0.0 B:24.8 /60.0" gives {"25.0 / 0.0", "0 / 0", "24.8 / 60.0"}. A heater the
     * report does not name reads "0 / 0". Tool 0 is "T0:" when given, else "T:".
     */
    public static String[] parseTemperatures(String response) {
        String[] result = {"0 / 0", "0 / 0", "0 / 0"};
        boolean hasT0 = false;
        Matcher matcher = HEATER.matcher(response);
        while (matcher.find()) {
            String value = matcher.group(2) + " / " + matcher.group(3);
            String heater = matcher.group(1);
            if (heater.equals("T0")) {
                result[0] = value;
                hasT0 = true;
            } else if (heater.equals("T") && !hasT0) {
                result[0] = value;
            } else if (heater.equals("T1")) {
                result[1] = value;
            } else if (heater.equals("B")) {
                result[2] = value;
            }
        }
        return result;
    }

    /**
     * "SD printing byte 1234/56789" gives "1234/56789"; "M27 45" gives "45". Any other reply
     * gives its first line.
     */
    public static String parseSdStatus(String response) {
        int start = response.indexOf("SD printing byte");
        String status = start >= 0 ? response.substring(start + "SD printing byte".length())
                : response.replaceFirst("^\\s*M27", "");
        int lineEnd = status.indexOf('\n');
        return (lineEnd >= 0 ? status.substring(0, lineEnd) : status).trim();
    }

    /**
     * "X:10.00 Y:20.00 Z:0.30 E:0.00 Count X:..." gives {"10.00", "20.00", "0.30", "0.00"}. An
     * axis the reply does not name reads "".
     */
    public static String[] parsePosition(String response) {
        String[] position = {"", "", "", ""};
        Matcher matcher = AXIS.matcher(response);
        while (matcher.find()) {
            int index = "XYZE".indexOf(matcher.group(1));
            if (position[index].length() == 0) {
                position[index] = matcher.group(2);
            }
        }
        return position;
    }

    /**
     * Reads the lines between "Begin file list" and "End file list". A line is a name, optionally
     * followed by its size in bytes; folders end in ".DIR" or ".dir" and have no size.
     */
    public static List<FileEntry> parseFileList(String response) {
        List<FileEntry> files = new ArrayList<>();
        int begin = response.indexOf("Begin file list");
        if (begin < 0) {
            return files;
        }
        int end = response.indexOf("End file list", begin);
        String list = response.substring(begin + "Begin file list".length(), end < 0 ? response.length() : end);
        for (String line : list.split("\n")) {
            line = line.trim();
            if (line.length() == 0 || line.equals("ok") || line.startsWith("ok ")) {
                continue;
            }
            String size = "";
            int space = line.lastIndexOf(' ');
            if (space > 0 && line.substring(space + 1).matches("\\d+")) {
                size = line.substring(space + 1);
                line = line.substring(0, space).trim();
            }
            String name = line.substring(line.lastIndexOf('/') + 1);
            files.add(new FileEntry(name, size, name));
        }
        return files;
    }
}
